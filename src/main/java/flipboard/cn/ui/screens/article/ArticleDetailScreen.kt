/*
 * Shows one article in a WebView between a custom top bar and a bottom action bar, using six
 * injected view models. Changes to articleId or fallbackUrl start ArticleDetailViewModel.load, and
 * its state supplies the page URL, title, section and the like, collect and follow flags. The
 * follow, like and collect view models report toggle results, which are passed back through the
 * main view model's update methods, so the bar reads every flag from a single state. The WebView
 * is created once and kept in the layout but hidden by alpha until a page finishes, while a
 * flipping logo animates in its place. Non-web links go to onOpenDeepLink first, and otherwise
 * wait for a confirmation dialog; reading history is committed on pause and when the screen leaves
 * composition.
 */
package flipboard.cn.ui.screens.article

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowCompat
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import coil.compose.AsyncImage
import flipboard.cn.R
import flipboard.cn.data.remote.dto.FollowResponse
import flipboard.cn.data.remote.dto.InteractionCollectResponse
import flipboard.cn.data.remote.dto.InteractionLikeResponse
import flipboard.cn.data.remote.dto.ShareResponse
import flipboard.cn.extension.noRippleClickable
import flipboard.cn.model.SectionMeta
import flipboard.cn.ui.base.UiState
import flipboard.cn.ui.components.AppDivider
import flipboard.cn.ui.components.AppIcon
import flipboard.cn.ui.components.AppText
import flipboard.cn.ui.screens.follow.FollowViewModel
import flipboard.cn.ui.screens.interaction.InteractionCollectViewModel
import flipboard.cn.ui.screens.interaction.InteractionLikeViewModel
import flipboard.cn.ui.screens.interaction.InteractionReportViewModel
import flipboard.cn.ui.screens.share.ShareViewModel
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens
import kotlinx.coroutines.delay

/**
 * Follows the baseContext chain one wrapper at a time until it reaches an Activity, because a
 * view's context can be a ContextWrapper around the Activity rather than the Activity itself.
 */
private fun Context.getActivity(): Activity? {
    var context = this
    while (context is ContextWrapper) {
        if (context is Activity) {
            return context
        }
        // A base context that is not a ContextWrapper ends the loop, and the function then returns
        // null instead of an Activity.
        context = context.baseContext
    }
    return null
}

/**
 * onOpenDeepLink returns true when the caller handled a non-web link itself; on false, the screen
 * asks the user before handing the link to the system. The comment, like and collect actions and
 * the follow button call onNavigateToLogin instead of acting when no user is logged in.
 */
@Composable
fun ArticleDetailScreen(
    articleId: String,
    fallbackUrl: String,
    onBackClick: () -> Unit,
    onCommentClick: (String, String) -> Unit,
    onOpenDeepLink: (String) -> Boolean,
    onNavigateToShare: (ShareResponse) -> Unit,
    onNavigateToLogin: () -> Unit,
    onSectionClick: (SectionMeta) -> Unit,
    viewModel: ArticleDetailViewModel = hiltViewModel(),
    followViewModel: FollowViewModel = hiltViewModel(),
    likeViewModel: InteractionLikeViewModel = hiltViewModel(),
    collectViewModel: InteractionCollectViewModel = hiltViewModel(),
    reportViewModel: InteractionReportViewModel = hiltViewModel(),
    shareViewModel: ShareViewModel = hiltViewModel()
) {
    val uiState by viewModel.state.collectAsState()
    // An empty string stands for "no URL yet"; the isNotEmpty checks in the WebView factory and
    // update block skip loading until the state provides a real address.
    val actualUrl = uiState.actualUrl ?: ""
    val title = uiState.title ?: ""
    val sectionMeta = uiState.section
    val hasFollowed = uiState.hasFollowedSection
    val hasLiked = uiState.hasLiked
    val hasCollected = uiState.hasCollected
    // The id carried in the loaded state takes priority over the navigation argument, and every
    // comment, like, collect, share and report call uses this resolved id.
    val currentArticleId = uiState.articleId ?: articleId

    // Starts true, so the spinner shows from the first frame until onPageFinished clears it; being
    // saveable, it keeps its value across configuration changes.
    var isLoading by rememberSaveable { mutableStateOf(true) }
    var showMenu by remember { mutableStateOf(false) }
    // WebView textZoom is a percentage of the default text size, so 100 leaves page text at its
    // normal size.
    val textZoom by rememberSaveable { mutableStateOf(100f) }

    val context = LocalContext.current

    // These toggle results are watched by the LaunchedEffect blocks below, which copy successful
    // results into viewModel rather than reading them directly in the UI.
    val followUiState by followViewModel.uiState.collectAsState()
    val likeUiState by likeViewModel.uiState.collectAsState()
    val collectUiState by collectViewModel.uiState.collectAsState()
    val navigateToShareFlow = shareViewModel.navigateToShare

    // Keyed on actualUrl, so a new state seeded with the current URL is created each time
    // actualUrl changes; the WebView factory reads it for its first load, and the update block
    // writes it before loading.
    val currentFallbackUrl = remember(actualUrl) { mutableStateOf(actualUrl) }

    // WebView：始终存在以预加载内容，但仅在加载完成后显示
    var showWebView by rememberSaveable { mutableStateOf(false) }

    // 外部链接确认弹窗
    var showExternalLinkDialog by remember { mutableStateOf(false) }
    // Holds the link caught in shouldOverrideUrlLoading until the dialog is confirmed or
    // dismissed; every way of closing the dialog resets it to null.
    var pendingExternalUrl by remember { mutableStateOf<String?>(null) }

    // 监听 articleId 和 fallbackUrl 变化，重新加载
    LaunchedEffect(articleId, fallbackUrl) {
        // An empty id skips loading. Because both values are effect keys, a change to either
        // cancels the previous run and calls load again.
        if (articleId.isNotEmpty()) {
            viewModel.load(articleId, fallbackUrl)
        }
    }

    // 监听关注状态
    LaunchedEffect(followUiState) {
        // Each effect runs again whenever a new state value arrives. A Success whose hasFollowed
        // is null is ignored, which leaves the current follow flag as it is, and errors are only
        // logged.
        when (val state = followUiState) {
            is UiState.Success -> {
                val hasFollowedSection = state.data.hasFollowed
                if (hasFollowedSection != null) {
                    viewModel.updateFollowStatus(hasFollowedSection)
                }
            }
            is UiState.Error -> Log.e("ArticleDetailScreen", "Failed to toggle follow: ${state.message}")
            else -> {}
        }
    }

    // 监听点赞状态
    LaunchedEffect(likeUiState) {
        // The like and collect results carry a plain flag, so each Success is copied straight into
        // the main state.
        when (val state = likeUiState) {
            is UiState.Success -> viewModel.updateLikeStatus(state.data.isLiked)
            is UiState.Error -> Log.e("ArticleDetailScreen", "Failed to toggle like: ${state.message}")
            else -> {}
        }
    }

    // 监听收藏状态
    LaunchedEffect(collectUiState) {
        when (val state = collectUiState) {
            is UiState.Success -> viewModel.updateCollectStatus(state.data.isCollected)
            is UiState.Error -> Log.e("ArticleDetailScreen", "Failed to toggle collect: ${state.message}")
            else -> {}
        }
    }

    // 处理跳转分享页面
    LaunchedEffect(Unit) {
        // Keyed on Unit, this collection runs for as long as the screen is composed, and every
        // share response it emits opens the share screen.
        navigateToShareFlow.collect { shareResponse ->
            onNavigateToShare(shareResponse)
        }
    }

    // The WebView factory and update lambdas read these holders, so they always see the latest URL
    // and zoom without the view being rebuilt.
    val currentActualUrl by rememberUpdatedState(actualUrl)
    val currentTextZoom by rememberUpdatedState(textZoom)

    // 在 Screen 销毁时提交浏览记录
    DisposableEffect(Unit) {
        onDispose {
            // Both this disposal and the ON_PAUSE observer below call the commit, so one visit can
            // trigger it on pause and again on exit.
            viewModel.commitReadingHistoryOnExit()
        }
    }

    // 监听生命周期变化
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner, so the observer moves to a new owner if one appears; removing
    // it in onDispose keeps it from outliving the screen.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_PAUSE) {
                viewModel.commitReadingHistoryOnExit()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // topOffset below adds the 40dp bar to this inset. For example, a 24dp status bar gives a 64dp
    // offset, and the content starts below that plus padding16.
    val statusBarTop = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    val topBarHeight = 40.dp
    val density = LocalDensity.current
    val view = LocalView.current
    // Null when no Activity is found in the context chain, and in that case the status bar styling
    // below is skipped.
    val window = view.context.getActivity()?.window

    // 透明状态栏 + 深色状态栏图标
    DisposableEffect(Unit) {
        if (window != null) {
            window.statusBarColor = Color.Transparent.toArgb()
            // Light status-bar appearance makes the system draw dark icons, which suits the white
            // top bar drawn behind them.
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = true
        }
        onDispose {}
    }

    Box(
        modifier = Modifier.fillMaxSize()
    ) {
        val topOffset = statusBarTop + topBarHeight

        // 内容区域向下排布，避开顶部栏
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = topOffset + AppDimens.padding16)
        ) {
            // 使用 graphicsLayer 的 alpha 来控制可见性，避免重新创建 WebView
            AndroidView(
                factory = { ctx ->
                    WebView(ctx).apply {
                        // The factory runs once per WebView, so later zoom values are applied
                        // through the update block.
                        settings.textZoom = currentTextZoom.toInt()
                        webViewClient = object : WebViewClient() {
                            override fun shouldOverrideUrlLoading(
                                view: WebView,
                                request: WebResourceRequest
                            ): Boolean {
                                // http and https links return false, which lets the WebView load
                                // them in place; any other scheme is consumed by the true returned
                                // at the end.
                                val url = request.url.toString()
                                if (url.startsWith("http://") || url.startsWith("https://")) {
                                    return false
                                }
                                // 无法在应用内处理的链接先确认再打开
                                if (!onOpenDeepLink(url)) {
                                    // Storing the URL and raising the flag shows the confirmation
                                    // dialog on the next composition; returning true stops the
                                    // WebView from trying the scheme itself in both branches.
                                    pendingExternalUrl = url
                                    showExternalLinkDialog = true
                                }
                                return true
                            }

                            override fun onPageFinished(view: WebView, url: String?) {
                                // Runs after every finished page, including links followed inside
                                // the WebView, and both reveals the view and removes the spinner.
                                isLoading = false
                                showWebView = true
                            }
                        }
                        // If the state has no URL yet when the view is created, nothing loads
                        // here, and the update block loads the page later.
                        if (currentFallbackUrl.value.isNotEmpty()) {
                            loadUrl(currentFallbackUrl.value)
                        }
                    }
                },
                modifier = Modifier
                    .matchParentSize()
                    .graphicsLayer {
                        // An alpha of zero keeps the WebView in the layout and loading while
                        // hidden, unlike removing it from composition.
                        alpha = if (showWebView) 1f else 0f
                    },
                update = { webView ->
                    webView.settings.textZoom = currentTextZoom.toInt()
                    if (currentActualUrl.isNotEmpty() && webView.url == null) {
                        // Loads only while the WebView reports no URL. For example, a view created
                        // before the state had a URL gets its page here once the URL arrives,
                        // while a view already showing a page is not reloaded when actualUrl
                        // changes.
                        isLoading = true
                        showWebView = false
                        currentFallbackUrl.value = currentActualUrl
                        webView.loadUrl(currentActualUrl)
                    }
                }
            )

            // 自定义旋转加载动画
            if (isLoading) {
                // These are remembered inside the if block, so they are discarded when loading
                // ends and start again from 0 the next time the spinner appears.
                val rotY = remember { Animatable(0f) }
                val rotX = remember { Animatable(0f) }
                val animationDuration = 1200L
                val pauseDuration = 100L
                // isLoading is checked only between full cycles. One cycle takes 1200ms around Y,
                // a 100ms pause, 1200ms around X and another pause, 2600ms in all. When loading
                // ends, this block leaves composition and the effect is cancelled mid-animation.
                LaunchedEffect(isLoading) {
                    // 先绕 Y 轴再绕 X 轴旋转，循环直到加载完成
                    while (isLoading) {
                        rotY.animateTo(
                            targetValue = 360f,
                            animationSpec = tween(
                                durationMillis = animationDuration.toInt(),
                                easing = LinearEasing
                            )
                        )
                        delay(pauseDuration)
                        // 360 and 0 degrees look the same, so snapping back is invisible and lets
                        // the next cycle animate from 0 again.
                        rotY.snapTo(0f)
                        rotX.animateTo(
                            targetValue = 360f,
                            animationSpec = tween(
                                durationMillis = animationDuration.toInt(),
                                easing = LinearEasing
                            )
                        )
                        delay(pauseDuration)
                        rotX.snapTo(0f)
                    }
                }
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(bottom = 24.dp),
                    contentAlignment = Alignment.Center
                ) {
                    val painter = painterResource(id = R.drawable.ic_app)
                    // cameraDistance is given in pixels, so the multiplier is scaled by screen
                    // density: a density of 3 gives 24000px. A larger distance gives a flatter
                    // perspective during the 3D flip.
                    val cameraDistancePx = LocalResources.current.displayMetrics.density * 8000
                    Image(
                        painter = painter,
                        contentDescription = "loading",
                        modifier = Modifier
                            .size(AppDimens.imageSize48)
                            .graphicsLayer {
                                rotationY = rotY.value
                                rotationX = rotX.value
                                cameraDistance = cameraDistancePx
                            }
                    )
                }
            }
        }

        // 底部操作栏，叠加在 WebView 之上
        ArticleBottomActionBar(
            modifier = Modifier.align(Alignment.BottomCenter),
            hasLiked = hasLiked,
            hasCollected = hasCollected,
            onCommentClick = {
                if (viewModel.isUserLoggedIn()) {
                    // The second argument tells the comment route that the target is an article.
                    onCommentClick(currentArticleId, "article")
                } else {
                    // 跳转登录页面
                    onNavigateToLogin()
                }
            },
            onLikeClick = {
                if (viewModel.isUserLoggedIn()) {
                    // The current flag is passed so the view model knows which way to toggle; the
                    // result comes back through likeUiState and the effect above.
                    likeViewModel.toggleArticleLike(currentArticleId, hasLiked)
                } else {
                    // 跳转登录页面
                    onNavigateToLogin()
                }
            },
            onCollectClick = {
                if (viewModel.isUserLoggedIn()) {
                    // As with likes, the current flag sets the direction, and collectUiState
                    // carries the result back.
                    collectViewModel.toggleArticleCollect(currentArticleId, hasCollected)
                } else {
                    // 跳转登录页面
                    onNavigateToLogin()
                }
            },
            onShareClick = {
                // 获取文章分享信息
                shareViewModel.getArticleShareInfo(currentArticleId)
            }
        )

        // 顶部渐变层
        val topOffsetPx = with(density) { topOffset.toPx() }
        // endY is in pixels, so the dp offset is converted with the current density to make the
        // gradient span exactly the offset height.
        Box(
            modifier = Modifier
                .align(Alignment.TopStart)
                .fillMaxWidth()
                .height(topOffset)
                .background(
                    Brush.verticalGradient(
                        colors = listOf(
                            Color.Black.copy(alpha = 0.5f),
                            Color.Black.copy(alpha = 0.2f),
                            Color.Transparent
                        ),
                        startY = 0f,
                        endY = topOffsetPx
                    )
                )
        )

        // 顶部栏
        Row(
            modifier = Modifier
                .background(Color.White)
                .align(Alignment.TopStart)
                .fillMaxWidth()
                .padding(
                    start = AppDimens.padding8,
                    top = statusBarTop + AppDimens.padding16,
                    end = AppDimens.padding16
                )
                .height(topBarHeight),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // 左侧：返回按钮、频道信息和关注按钮
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The circle is clipped before the background and click, so both the drawn fill
                // and the touch area are round.
                Box(
                    modifier = Modifier
                        .size(AppDimens.iconSize40)
                        .clip(CircleShape)
                        .background(Color.White.copy(alpha = 0.9f))
                        .noRippleClickable { onBackClick() },
                    contentAlignment = Alignment.Center
                ) {
                    AppIcon(
                        resId = R.drawable.ic_chevron_left_24,
                        modifier = Modifier.size(AppDimens.iconSize24),
                        tint = AppColors.gray900,
                        contentDescription = "返回"
                    )
                }

                Spacer(
                    modifier = Modifier.width(AppDimens.padding4)
                )

                // 频道头像和标题 - 有频道时可点击跳转到频道详情
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .let { base ->
                            if (sectionMeta != null) {
                                // The channel row is clickable only when section data exists;
                                // without it, the title is plain text.
                                base.noRippleClickable { onSectionClick(sectionMeta) }
                            } else {
                                base
                            }
                        },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The logo and its spacer appear only when the section has a logo URL, and the
                    // smart cast lets the fields below be read without null checks.
                    if (sectionMeta?.logoUrl != null) {
                        AsyncImage(
                            model = sectionMeta.logoUrl,
                            contentDescription = sectionMeta.name,
                            modifier = Modifier
                                .size(24.dp)
                                .clip(CircleShape)
                        )

                        Spacer(modifier = Modifier.width(AppDimens.padding8))
                    }

                    AppText(
                        text = title,
                        color = AppColors.gray900,
                        fontSize = AppDimens.textSize16,
                        fontWeight = FontWeight.SemiBold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }

                if (sectionMeta != null) {
                    Spacer(modifier = Modifier.width(AppDimens.spacer8))
                    // The button label switches between unfollow and follow according to the flag
                    // in the main state, which changes only after the follow view model reports
                    // success.
                    AppText(
                        if (hasFollowed) R.string.btn_cancel_follow else R.string.btn_follow,
                        fontSize = AppDimens.textSize12,
                        color = AppColors.white,
                        modifier = Modifier
                            .noRippleClickable {
                                if (viewModel.isUserLoggedIn()) {
                                    // A section with a null id does nothing for a logged-in user;
                                    // the new follow state arrives through followUiState.
                                    sectionMeta.id?.let { followViewModel.toggleSectionFollow(it) }
                                } else {
                                    onNavigateToLogin()
                                }
                            }
                            .background(AppColors.orangeRed)
                            .padding(horizontal = AppDimens.padding8)
                    )
                }
            }

            // 右侧：菜单按钮
            Box {
                // Clicking only opens the menu; each menu item closes it again after it acts.
                Box(
                    modifier = Modifier
                        .size(AppDimens.iconSize40)
                        .clip(CircleShape)
                        .background(Color.White.copy(alpha = 0.9f))
                        .noRippleClickable { showMenu = true },
                    contentAlignment = Alignment.Center
                ) {
                    AppIcon(
                        resId = R.drawable.ic_more,
                        modifier = Modifier.size(AppDimens.iconSize24),
                        tint = AppColors.gray900,
                        contentDescription = "更多"
                    )
                }

                DropdownMenu(
                    expanded = showMenu,
                    onDismissRequest = { showMenu = false }
                ) {
                    DropdownMenuItem(
                        text = { AppText(text = "在浏览器中打开") },
                        onClick = {
                            try {
                                // actualUrl may still be empty here. Any failure, such as no app
                                // being able to handle the intent, is caught and logged, and the
                                // menu closes either way.
                                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(actualUrl))
                                context.startActivity(intent)
                            } catch (e: Exception) {
                                Log.e("ArticleDetailScreen", "Failed to open URL: $actualUrl", e)
                            }
                            showMenu = false
                        }
                    )
                    // The report is sent with a fixed source tag, and the menu closes without
                    // waiting for the result.
                    DropdownMenuItem(
                        text = { AppText(text = "举报") },
                        onClick = {
                            reportViewModel.reportArticle(currentArticleId, "article_detail_report")
                            showMenu = false
                        }
                    )
                }
            }
        }

        // 打开外部链接前的确认弹窗
        if (showExternalLinkDialog) {
            // Shown only after onOpenDeepLink declined a non-web link; the dialog closes and the
            // pending URL is cleared whether the user confirms, cancels or dismisses.
            AlertDialog(
                onDismissRequest = {
                    showExternalLinkDialog = false
                    pendingExternalUrl = null
                },
                confirmButton = {
                    TextButton(
                        onClick = {
                            val url = pendingExternalUrl
                            if (url != null) {
                                try {
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                    // FLAG_ACTIVITY_NEW_TASK allows startActivity to work even if
                                    // the context here is not an Activity; failures are logged and
                                    // the dialog still closes.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    context.startActivity(intent)
                                } catch (e: Exception) {
                                    Log.e("ArticleDetailScreen", "Failed to open URL: $url", e)
                                }
                            }
                            showExternalLinkDialog = false
                            pendingExternalUrl = null
                        },
                        colors = ButtonDefaults.textButtonColors(contentColor = Color(0xFF2196F3))
                    ) {
                        AppText(text = "打开")
                    }
                },
                dismissButton = {
                    TextButton(
                        onClick = {
                            showExternalLinkDialog = false
                            pendingExternalUrl = null
                        },
                        colors = ButtonDefaults.textButtonColors(contentColor = Color(0xFF2196F3))
                    ) {
                        AppText(text = "取消")
                    }
                },
                title = { AppText(text = "提示") },
                text = { AppText(text = "即将打开外部链接，是否继续？") }
            )
        }
    }
}

/**
 * 底部操作栏：评论、点赞、收藏、分享（操作后按钮高亮显示）
 */
@Composable
private fun ArticleBottomActionBar(
    modifier: Modifier = Modifier,
    hasLiked: Boolean,
    hasCollected: Boolean,
    onCommentClick: () -> Unit,
    onLikeClick: () -> Unit,
    onCollectClick: () -> Unit,
    onShareClick: () -> Unit
) {
    // The white background extends under the navigation bar, while this extra bottom padding keeps
    // the icons above it.
    val bottomPadding = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()

    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(AppColors.white),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        AppDivider()
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = AppDimens.padding24,
                    top = AppDimens.padding8,
                    end = AppDimens.padding24,
                    bottom = AppDimens.padding8 + bottomPadding
                ),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Each item takes weight 1f, so all four get equal width. Comment and share pass false
            // and are therefore never highlighted.
            ArticleBottomActionItem(
                modifier = Modifier.weight(1f),
                iconRes = R.drawable.ic_comment,
                label = "评论",
                isSelected = false,
                onClick = onCommentClick
            )
            ArticleBottomActionItem(
                modifier = Modifier.weight(1f),
                iconRes = R.drawable.ic_like,
                label = "点赞",
                isSelected = hasLiked,
                onClick = onLikeClick
            )
            ArticleBottomActionItem(
                modifier = Modifier.weight(1f),
                iconRes = R.drawable.ic_collect,
                label = "收藏",
                isSelected = hasCollected,
                onClick = onCollectClick
            )
            ArticleBottomActionItem(
                modifier = Modifier.weight(1f),
                iconRes = R.drawable.ic_share,
                label = "分享",
                isSelected = false,
                onClick = onShareClick
            )
        }
    }
}

/**
 * 底部操作项（图标+文字，选中时高亮）
 */
@Composable
private fun ArticleBottomActionItem(
    modifier: Modifier = Modifier,
    iconRes: Int,
    label: String,
    isSelected: Boolean = false,
    onClick: () -> Unit = {}
) {
    // The whole column, icon and label together, is the click target, with no ripple.
    Column(
        modifier = modifier
            .noRippleClickable(onClick)
            .padding(vertical = AppDimens.padding4),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // Selected items use orange-red for both icon and label; unselected icons pass
        // Color.Unspecified to AppIcon, and their labels use gray600.
        val iconColor = if (isSelected) AppColors.orangeRed else Color.Unspecified
        AppIcon(
            resId = iconRes,
            modifier = Modifier.size(AppDimens.iconSize16),
            tint = iconColor,
            contentDescription = label
        )
        AppText(
            text = label,
            color = if (isSelected) AppColors.orangeRed else AppColors.gray600,
            fontSize = AppDimens.textSize10
        )
    }
}

private fun readArticleDetailState(state: State<ArticleDetailState>): ArticleDetailState = state.value

private fun readFollowState(state: State<UiState<FollowResponse>>): UiState<FollowResponse> = state.value

private fun readLikeState(state: State<UiState<InteractionLikeResponse>>): UiState<InteractionLikeResponse> = state.value

private fun readCollectState(state: State<UiState<InteractionCollectResponse>>): UiState<InteractionCollectResponse> = state.value

private fun MutableState<String>.setTextState(value: String) {
    this.value = value
}

private val leaveButtonLambda: @Composable RowScope.() -> Unit = {
    AppText(
        text = "离开",
        color = Color(0xFF2196F3),
        fontSize = AppDimens.textSize14
    )
}
private val cancelButtonLambda: @Composable RowScope.() -> Unit = {
    AppText(
        text = "取消",
        color = Color(0xFF2196F3),
        fontSize = AppDimens.textSize14
    )
}
private val titleLambda: @Composable () -> Unit = {
    AppText(
        text = "提示",
        fontSize = AppDimens.textSize18,
        fontWeight = FontWeight.Bold
    )
}
private val messageLambda: @Composable () -> Unit = {
    AppText(
        text = "您需要离开红板报前往其他应用吗？",
        color = AppColors.gray900,
        fontSize = AppDimens.textSize16
    )
}
