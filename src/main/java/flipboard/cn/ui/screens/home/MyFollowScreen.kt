/*
 * Renders a two-page list of the user's follows: a top bar with a back button, two tabs with
 * counts, and a horizontal pager where page 0 shows followed sections and page 1 shows followed
 * topics. Both paging flows from the view model are collected up front, so the tab counts and the
 * pages read the same LazyPagingItems. A swipe or a tab tap changes the pager's current page,
 * which reruns an effect that tells the view model which follow type is active. Each page picks a
 * loading, error, empty or list state from its refresh load state, and the list adds a footer
 * driven by the append state.
 */
package flipboard.cn.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import flipboard.cn.R
import flipboard.cn.extension.noRippleClickable
import flipboard.cn.model.FeedResponse
import flipboard.cn.model.FollowType
import flipboard.cn.model.SectionMeta
import flipboard.cn.ui.components.AppDivider
import flipboard.cn.ui.components.AppIcon
import flipboard.cn.ui.components.AppImage
import flipboard.cn.ui.components.AppText
import flipboard.cn.ui.components.SpacerHorizontal
import flipboard.cn.ui.components.SpacerVertical
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens
import kotlinx.coroutines.launch

/**
 * Hosts the pager and the tabs, and passes onSourceClick down to both pages unchanged. Page
 * indices 0 and 1 must mean the same follow type in the effect, the pager and the tabs, because
 * each of them hard-codes that mapping.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MyFollowScreen(
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier,
    onSearchClick: () -> Unit = {},
    onSourceClick: (String, SectionMeta) -> Unit = { _, _ -> },
    viewModel: MyFollowViewModel = hiltViewModel()
) {
    // Both flows are collected even when their page is off screen, so each tab's count is
    // available without visiting it.
    val sectionItems = viewModel.sectionFollows.collectAsLazyPagingItems()
    val topicItems = viewModel.topicFollows.collectAsLazyPagingItems()
    // The page count is fixed at 2, so pages are always 0 (sections) or 1 (topics).
    val pagerState = rememberPagerState { 2 }

    // Sync tab with pager and switch data type
    LaunchedEffect(pagerState.currentPage) {
        // Runs on first composition and again whenever currentPage changes, so the view model
        // hears SECTION when the screen opens. Any page other than 0 maps to TOPIC.
        val type = if (pagerState.currentPage == 0) FollowType.SECTION else FollowType.TOPIC
        viewModel.switchTab(type)
    }

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            CenterAlignedTopAppBar(
                navigationIcon = {
                    Box(
                        modifier = Modifier.size(AppDimens.iconSize48).noRippleClickable(onBackClick),
                        contentAlignment = Alignment.Center
                    ) {
                        AppIcon(
                            resId = R.drawable.ic_chevron_left_24,
                            tint = AppColors.gray900
                        )
                    }
                },
                title = { },
                actions = { },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = AppColors.white)
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).background(AppColors.white)
        ) {
            // itemCount counts loaded paging entries, each a FeedResponse. One entry can render
            // several section rows, so a count shows loaded entries rather than rows.
            FollowCompactTabs(
                pagerState = pagerState,
                sectionCount = sectionItems.itemCount,
                topicCount = topicItems.itemCount,
                modifier = Modifier.padding(horizontal = AppDimens.padding16).wrapContentHeight()
            )
            // Pages are composed lazily by the pager, and the when covers exactly the two indices
            // the fixed page count allows.
            HorizontalPager(
                modifier = Modifier.fillMaxSize(),
                state = pagerState
            ) { page ->
                when (page) {
                    0 -> {
                        FollowListContent(
                            follows = sectionItems,
                            type = FollowType.SECTION,
                            onSourceClick = onSourceClick
                        )
                    }
                    1 -> {
                        FollowListContent(
                            follows = topicItems,
                            type = FollowType.TOPIC,
                            onSourceClick = onSourceClick
                        )
                    }
                }
            }
        }
    }
}

/**
 * Chooses one of four states from the refresh load state and the loaded item count. The branches
 * are checked in order, so the first match wins.
 */
@Composable
private fun FollowListContent(
    follows: LazyPagingItems<FeedResponse>,
    type: FollowType,
    modifier: Modifier = Modifier,
    onSourceClick: (String, SectionMeta) -> Unit = { _, _ -> }
) {
    val loadState = follows.loadState

    when {
        // A full-screen spinner appears only when nothing is loaded yet. A refresh over existing
        // items fails this check and falls through to the list, which keeps the old rows visible.
        loadState.refresh is androidx.paging.LoadState.Loading && follows.itemCount == 0 -> {
            Box(
                modifier = modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(
                    color = AppColors.tomato
                )
            }
        }
        // A refresh error replaces the whole page, even if items were loaded before.
        loadState.refresh is androidx.paging.LoadState.Error -> {
            Box(
                modifier = modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                AppText(
                    text = "加载失败",
                    color = AppColors.gray500,
                    fontSize = AppDimens.textSize16
                )
            }
        }
        // Shown once loading has finished with zero entries. The message depends on type, so each
        // page can say which kind of follow is missing.
        loadState.refresh is androidx.paging.LoadState.NotLoading && follows.itemCount == 0 -> {
            Box(
                modifier = modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                AppText(
                    text = if (type == FollowType.SECTION) "暂无关注的媒体" else "暂无关注的话题",
                    color = AppColors.gray500,
                    fontSize = AppDimens.textSize16
                )
            }
        }
        else -> {
            // Reached when items exist, or when the refresh state matches none of the earlier
            // cases. Rows are followed by one footer item for the append state.
            LazyColumn(modifier = modifier.fillMaxSize()) {
                // Reading follows[index] through the paging library's get lets it fetch the next
                // page as the user scrolls toward the end.
                items(follows.itemCount) { index ->
                    val feed = follows[index]
                    // A null entry renders nothing, and so does an entry with no items. Each feed
                    // item that has a section becomes one row; items without a section are
                    // skipped. A row click passes the section's feedId and the section itself, and
                    // does nothing when feedId is null.
                    feed?.items?.forEach { feedItem ->
                        feedItem.section?.let { section ->
                            FollowListItem(
                                name = section.name ?: "",
                                logoUrl = section.logoUrl,
                                description = section.description,
                                onItemClick = { section.feedId?.let { onSourceClick(it, section) } },
                                onFollowClick = { }
                            )
                        }
                    }
                }

                // Load more indicator
                item {
                    // The footer is always present but stays empty unless append is loading or has
                    // failed, so a finished list adds no visible height.
                    when (loadState.append) {
                        is androidx.paging.LoadState.Loading -> {
                            Box(
                                modifier = Modifier.fillMaxWidth().padding(AppDimens.padding16),
                                contentAlignment = Alignment.Center
                            ) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(AppDimens.iconSize24),
                                    color = AppColors.tomato
                                )
                            }
                        }
                        is androidx.paging.LoadState.Error -> {
                            Box(
                                modifier = Modifier.fillMaxWidth().padding(AppDimens.padding16),
                                contentAlignment = Alignment.Center
                            ) {
                                AppText(
                                    text = "加载更多失败",
                                    color = AppColors.gray500,
                                    fontSize = AppDimens.textSize14
                                )
                            }
                        }
                        else -> {}
                    }
                }
            }
        }
    }
}

/**
 * Draws one follow row: a logo or an initial, the name with an optional one-line description, and
 * a fixed "followed" label, with a divider indented to start under the text column.
 */
@Composable
private fun FollowListItem(
    name: String,
    logoUrl: String?,
    description: String?,
    onItemClick: () -> Unit,
    onFollowClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(modifier = modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .noRippleClickable(onItemClick)
                .padding(horizontal = AppDimens.padding16, vertical = AppDimens.padding12),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Logo
            if (!logoUrl.isNullOrBlank()) {
                // Used only when logoUrl is neither null nor blank; otherwise the grey circle with
                // the initial below takes its place at the same size.
                AppImage(
                    url = logoUrl,
                    modifier = Modifier.size(AppDimens.imageSize48).clip(CircleShape)
                )
            } else {
                Box(
                    modifier = Modifier
                        .size(AppDimens.imageSize48)
                        .clip(CircleShape)
                        .background(AppColors.gray200),
                    contentAlignment = Alignment.Center
                ) {
                    // take(1) returns the first character. A name of "" (the caller's fallback for
                    // a missing section name) gives an empty circle without throwing.
                    AppText(
                        text = name.take(1),
                        color = AppColors.gray500,
                        fontSize = AppDimens.textSize20,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            // The same spacer width appears in the divider's start padding, along with the row's
            // horizontal padding and the logo size, so the divider lines up with the name.
            Spacer(modifier = Modifier.width(AppDimens.spacer12))

            // Name and description
            Column(modifier = Modifier.weight(1f)) {
                AppText(
                    text = name,
                    color = AppColors.gray900,
                    fontSize = AppDimens.textSize16,
                    fontWeight = FontWeight.Medium
                )
                // Only a null description is hidden. An empty or blank string still adds the
                // spacer and an empty line.
                if (description != null) {
                    SpacerVertical(AppDimens.spacer4)
                    AppText(
                        text = description,
                        color = AppColors.gray500,
                        fontSize = AppDimens.textSize14,
                        fontWeight = FontWeight.Normal,
                        maxLines = 1
                    )
                }
            }

            Spacer(modifier = Modifier.width(AppDimens.spacer12))

            // Follow button (already followed)
            Box(
                modifier = Modifier
                    .noRippleClickable(onFollowClick)
                    .background(AppColors.gray200, RoundedCornerShape(AppDimens.radius4))
                    .padding(horizontal = AppDimens.padding16, vertical = AppDimens.padding8),
                contentAlignment = Alignment.Center
            ) {
                // The label text is fixed, so every row shows the followed state whatever
                // onFollowClick does.
                AppText(
                    text = "已关注",
                    color = AppColors.gray500,
                    fontSize = AppDimens.textSize14,
                    fontWeight = FontWeight.Normal
                )
            }
        }

        // Bottom divider
        AppDivider(
            modifier = Modifier.padding(start = AppDimens.padding16 + AppDimens.imageSize48 + AppDimens.spacer12)
        )
    }
}

/**
 * Lays out the two tabs side by side. The selected tab comes from pagerState.currentPage, so
 * selection follows swipes as well as taps.
 */
@Composable
private fun FollowCompactTabs(
    pagerState: PagerState,
    sectionCount: Int,
    topicCount: Int,
    modifier: Modifier = Modifier,
    selectedColor: Color = AppColors.gray900,
    indicatorColor: Color = AppColors.black
) {
    // animateScrollToPage is a suspend function, so the click handlers launch it in a scope tied
    // to this composable.
    val scope = rememberCoroutineScope()
    val currentPage = pagerState.currentPage

    Row(
        modifier = modifier.wrapContentHeight().wrapContentWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Tab 0 pairs the sections page with its count, and its click scrolls the pager to page 0,
        // which in turn fires the screen's tab effect.
        TabItem(
            title = "媒体",
            count = sectionCount,
            selected = currentPage == 0,
            selectedColor = selectedColor,
            indicatorColor = indicatorColor,
            onClick = { scope.launch { pagerState.animateScrollToPage(0) } }
        )
        SpacerHorizontal(AppDimens.spacer16)
        TabItem(
            title = "话题",
            count = topicCount,
            selected = currentPage == 1,
            selectedColor = selectedColor,
            indicatorColor = indicatorColor,
            onClick = { scope.launch { pagerState.animateScrollToPage(1) } }
        )
    }
}

/**
 * Draws a title with a smaller "(count)" beside it, and either an indicator bar or an empty spacer
 * of the same height below.
 */
@Composable
private fun TabItem(
    title: String,
    count: Int,
    selected: Boolean,
    selectedColor: Color,
    indicatorColor: Color,
    onClick: () -> Unit
) {
    // Color.copy(alpha = …) sets alpha rather than multiplying it. An unselected title is drawn at
    // alpha 0.6, while a selected one keeps selectedColor's own alpha.
    val textColor = if (selected) selectedColor else selectedColor.copy(alpha = 0.6f)
    Column(
        modifier = Modifier.wrapContentWidth().noRippleClickable(onClick),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            verticalAlignment = Alignment.Bottom,
        ) {
            AppText(
                text = title,
                fontSize = AppDimens.textSize16,
                fontWeight = FontWeight.Medium,
                color = textColor
            )
            SpacerHorizontal(AppDimens.spacer4)
            // copy(0.6f) sets alpha positionally on textColor, so the count is always at alpha
            // 0.6. For example, selected gives a title at full alpha and a count at 0.6;
            // unselected gives 0.6 for both.
            AppText(
                text = "($count)",
                fontSize = AppDimens.textSize12,
                color = textColor.copy(0.6f)
            )
        }
        SpacerVertical(AppDimens.spacer4)
        // The indicator and the spacer in the else branch have the same height, spacer4, so both
        // tabs stay the same height and nothing shifts when the selection moves.
        if (selected) {
            Box(
                modifier = Modifier
                    .width(AppDimens.width24)
                    .height(AppDimens.spacer4)
                    .background(indicatorColor)
            )
        } else {
            SpacerVertical(AppDimens.spacer4)
        }
    }
}
