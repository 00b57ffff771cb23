/*
 * Shows the follow feed for the signed-in user, or a centred login prompt when there is no user
 * data. The paged list of followed sources comes from the view model's followSources flow and sits
 * inside a pull-to-refresh box, below a row of two action buttons and above a footer that reflects
 * append state. Refreshes come from the pull gesture and from every ON_RESUME of the lifecycle
 * owner. Only the pull gesture sets the isRefreshing flag; an effect keyed on refresh state and
 * item count clears it.
 */
package flipboard.cn.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import flipboard.cn.R
import flipboard.cn.extension.noRippleClickable
import flipboard.cn.model.Article
import flipboard.cn.ui.components.AppText
import flipboard.cn.ui.components.PullToRefreshBox
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens
import kotlinx.coroutines.delay

@Composable
fun FollowFeedScreen(
    onArticleClick: (Article) -> Unit,
    modifier: Modifier = Modifier,
    onLoginCallback: () -> Unit = {},
    onSourceClick: (String) -> Unit = {},
    onWebViewClick: (String, String) -> Unit = { _, _ -> },
    viewModel: FollowFeedViewModel = hiltViewModel()
) {
    // 获取用户登录状态
    val userData by viewModel.userData.collectAsState()

    // The paging flow is collected before the login check, so collection happens in both states,
    // but the items are only drawn once userData is non-null.
    val items = viewModel.followSources.collectAsLazyPagingItems()

    // 状态栏高度加顶部栏高度
    val topPadding = WindowInsets.statusBars.asPaddingValues().calculateTopPadding() + AppDimens.height48

    // 如果未登录，展示提示文本
    if (userData == null) {
        Box(
            modifier = modifier
                .fillMaxSize()
                .padding(top = topPadding),
            contentAlignment = Alignment.Center
        ) {
            AppText(
                text = stringResource(R.string.please_login_to_view_follow),
                fontSize = AppDimens.textSize16,
                color = AppColors.gray500
            )
        }
        // Because of this early return, the refresh flag, lifecycle observer and refresh effect
        // below exist only while logged in. If userData becomes null, they leave composition and
        // the observer is removed by onDispose.
        return
    }

    // 添加下拉刷新状态
    var isRefreshing by remember { mutableStateOf(false) }

    // This is read fresh on each recomposition. Since the effect below restarts whenever the
    // refresh state changes, it always tests the current value.
    val loadState = items.loadState

    // 监听生命周期事件，在页面重新进入可见状态时刷新数据
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner, so a new owner gets a new observer and the old one is removed.
    // Registering on an already resumed lifecycle delivers ON_RESUME at once, so entering the
    // screen also calls refresh. That refresh does not set isRefreshing, so no spinner is shown
    // for it.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // 页面重新可见时刷新数据
                items.refresh()
            }
        }

        lifecycleOwner.lifecycle.addObserver(observer)

        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // 监听刷新完成状态
    LaunchedEffect(items.loadState.refresh, items.itemCount) {
        // Keys are the refresh state and item count, so this reruns whenever either changes. The
        // spinner is only cleared once a refresh has stopped loading and a pull gesture set the
        // flag, also when it ended with no items or failed.
        if (loadState.refresh !is LoadState.Loading && isRefreshing) {
            // If the keys change during the delay, the coroutine is cancelled and the rerun
            // decides again. For example, a refresh ending NotLoading with 10 items hides the
            // spinner after 1 s, while one ending with 0 items or an Error hides it immediately.
            if (items.itemCount > 0) {
                delay(1000)  // 刷新完成1秒后延迟隐藏
            }
            isRefreshing = false
        }
    }

    // onRefresh sets the flag before calling refresh, so the effect sees isRefreshing true when
    // the refresh state later leaves Loading.
    PullToRefreshBox(
        isRefreshing = isRefreshing,
        onRefresh = {
            isRefreshing = true
            items.refresh()
        },
        modifier = modifier.fillMaxSize(),
        topPadding = topPadding
    ) {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .background(AppColors.gray100)
                .padding(top = topPadding),
        ) {
            // 添加操作按钮栏
            item {
                // Both buttons follow the same rule. A missing user or empty access token calls
                // onLoginCallback. Otherwise onWebViewClick gets a page address with the token
                // appended as a query parameter, plus a fixed title.
                FollowActionButtons(
                    onAddMediaClick = {
                        // 检查登录状态再跳转
                        val accessToken = userData?.accessToken ?: ""
                        if (accessToken.isEmpty()) {
                            onLoginCallback()
                        } else {
                            onWebViewClick("https://feed.example/categories/latest/sections?token=" + accessToken, "添加媒体")
                        }
                    },
                    onMyFollowClick = {
                        // 检查登录状态再跳转
                        val accessToken = userData?.accessToken ?: ""
                        if (accessToken.isEmpty()) {
                            onLoginCallback()
                        } else {
                            onWebViewClick("https://feed.example/users/0/follows?token=" + accessToken, "我的关注")
                        }
                    }
                )
            }

            // 列表内容
            items(items.itemCount) { index ->
                val source = items[index]
                // Null entries, such as placeholders not yet loaded, render nothing rather than an
                // empty card.
                if (source != null) {
                    // A section whose id is null is ignored. Otherwise the caller receives the id
                    // prefixed with "section:".
                    FollowSourceCard(
                        source = source,
                        onArticleClick = onArticleClick,
                        onSourceClick = { section ->
                            section.id?.let { sectionId ->
                                onSourceClick("section:$sectionId")
                            }
                        }
                    )
                }
            }

            // This footer item is always part of the list. It shows a spinner while appending, an
            // error text when append fails, and nothing for NotLoading, including the end of
            // pagination.
            item {
                when (loadState.append) {
                    is LoadState.Loading -> {
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(AppDimens.padding16),
                            contentAlignment = Alignment.Center
                        ) {
                            CircularProgressIndicator(
                                modifier = Modifier.padding(AppDimens.padding16),
                                color = AppColors.tomato
                            )
                        }
                    }

                    is LoadState.Error -> {
                        // 显示错误
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(AppDimens.padding16),
                            contentAlignment = Alignment.Center
                        ) {
                            AppText(
                                text = stringResource(R.string.load_more_failed),
                                fontSize = AppDimens.textSize14,
                                color = AppColors.gray500,
                            )
                        }
                    }

                    else -> {}
                }
            }
        }
    }
}

/**
 * Lays out the two feed actions spaced around a full-width row. Their labels are literal strings,
 * while the icons come from drawable resources.
 */
@Composable
private fun FollowActionButtons(
    onAddMediaClick: () -> Unit,
    onMyFollowClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(AppDimens.padding16),
        horizontalArrangement = Arrangement.SpaceAround
    ) {
        // 添加媒体按钮
        FollowActionButton(
            text = "添加媒体",
            icon = {
                Icon(
                    painter = painterResource(R.drawable.ic_follow_add),
                    contentDescription = null,
                    tint = Color.Unspecified,
                    modifier = Modifier.size(20.dp)
                )
            },
            onClick = onAddMediaClick
        )

        // 我的关注按钮
        FollowActionButton(
            text = "我的关注",
            icon = {
                Icon(
                    painter = painterResource(R.drawable.ic_layer_clone),
                    contentDescription = null,
                    tint = Color.Unspecified,
                    modifier = Modifier.size(20.dp)
                )
            },
            onClick = onMyFollowClick
        )
    }
}

/**
 * Draws an icon, a spacer8 gap and a small text label in one centred row. The whole row is the
 * click target through noRippleClickable.
 */
@Composable
private fun FollowActionButton(
    text: String,
    icon: @Composable () -> Unit,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier.noRippleClickable(onClick),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center
    ) {
        icon()
        Spacer(modifier = Modifier.width(AppDimens.spacer8))
        AppText(
            text = text,
            fontSize = AppDimens.textSize12,
            fontWeight = FontWeight.Normal,
            color = AppColors.gray900
        )
    }
}
