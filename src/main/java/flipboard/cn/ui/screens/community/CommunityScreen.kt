/*
 * Builds a two-tab community screen with a bulletin page of banners and a capped image grid, and a
 * debate feed page that is selected on first display. One pager state is shared by the tab row and
 * the pager. Taps on bulletin content go to the caller's URL handler, unless shouldGoDebateTab
 * recognises debate content; in that case the pager jumps to the debate page and stamps refreshKey
 * with the current time, which is passed on to DebateFeedScreen. Banner and grid lists come from
 * view model flows collected as state, so the page recomposes when they emit. The banner carousel
 * simulates endless paging with a huge page count, and it auto-advances every three seconds only
 * while the screen is resumed and no scroll or tap has happened in the last three seconds.
 */
package flipboard.cn.ui.screens.community

import android.net.Uri
import android.util.Log
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import flipboard.cn.R
import flipboard.cn.data.remote.dto.BulletinBoardItem
import flipboard.cn.extension.noRippleClickable
import flipboard.cn.ui.components.AppImage
import flipboard.cn.ui.components.AppText
import flipboard.cn.ui.components.CustomTabRow
import flipboard.cn.ui.components.FbBackground
import flipboard.cn.ui.components.TabsPager
import flipboard.cn.ui.screens.debate.DebateFeedScreen
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun CommunityScreen(
    onDebateItemClick: (debateId: String) -> Unit,
    onAnnouncementItemClick: (url: String) -> Unit,
    modifier: Modifier = Modifier,
    viewModel: CommunityViewModel = hiltViewModel(),
) {
    // The order of this list fixes the page indices: 0 is the bulletin board and 1 is the
    // community feed. The pager's page count, its initial page and the when branches below all
    // rely on that order.
    val tabTitles = listOf(
        stringResource(R.string.tab_bulletin_board),
        stringResource(R.string.tab_community)
    )
    val pagerState = rememberPagerState(
        pageCount = { tabTitles.size },
        initialPage = 1,  // 默认显示第二个tab（社区）
    )
    val coroutineScope = rememberCoroutineScope()
    // Holds a millisecond timestamp that starts at 0 and is replaced each time a bulletin item
    // redirects to the debate tab. The new value reaches DebateFeedScreen on the next
    // recomposition.
    val refreshKey = remember { mutableLongStateOf(0L) }
    val bannerItems by viewModel.bannerItems.collectAsState()
    val gridItems by viewModel.gridItems.collectAsState()

    FbBackground {
        // Top padding equals the status bar inset, so the tab row starts below the system bar.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            CustomTabRow(
                tabs = tabTitles,
                pagerState = pagerState,
                modifier = Modifier.width(AppDimens.width180),  // 短一点
                AppColors.gray900,
            )

            TabsPager(
                pagerState = pagerState,
            ) { pageIndex ->
                when (pageIndex) {
                    0 -> {
                        val currentBanner = bannerItems
                        val currentGrid = gridItems
                        AnnouncementPage(
                            bannerItems = currentBanner,
                            gridItems = currentGrid,
                            onItemClick = onAnnouncementItemClick,
                            onGoDebateTab = {
                                coroutineScope.launch {
                                    // Both steps run in one coroutine. The jump finishes before
                                    // the key changes, so the debate page is already current when
                                    // it receives the new refreshKey.
                                    pagerState.scrollToPage(1)
                                    refreshKey.longValue = System.currentTimeMillis()
                                }
                            }
                        )
                    }
                    1 -> {
                        DebateFeedScreen(
                            onItemClick = onDebateItemClick,
                            refreshKey = refreshKey.longValue
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun AnnouncementPage(
    bannerItems: List<BulletinBoardItem>,
    gridItems: List<BulletinBoardItem>,
    onItemClick: (url: String) -> Unit,
    onGoDebateTab: () -> Unit
) {
    // Lays out the banner, a heading, up to three rows of grid cells and a footer note as separate
    // lazy items.
    LazyColumn(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxSize(),
    ) {
        // Banner轮播
        item {
            // Doubling the list means a single banner yields two pages, which turns on
            // auto-scrolling and shows the same image alternately. An empty list stays empty and
            // gets the placeholder. Banner taps pass no title, so only the deeplink can trigger
            // the debate redirect.
            BannerCarousel(
                list = bannerItems + bannerItems,
                onItemClick = { deeplink ->
                    if (shouldGoDebateTab(title = null, deeplink = deeplink)) {
                        onGoDebateTab()
                    } else {
                        onItemClick(deeplink)
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
            )
        }

        // 最新动态标题
        item {
            AppText(
                text = "最新动态",
                fontSize = AppDimens.textSize16,
                color = AppColors.black,
                fontWeight = FontWeight.Normal,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp, vertical = AppDimens.padding8)
            )
        }

        // 网格布局（3列）
        val totalItems = minOf(gridItems.size, 9)
        // The grid shows at most 9 items, and the rows are computed by ceiling division. For
        // example, 7 items give (7 + 2) / 3 = 3 rows, 9 items give 3 rows, and 0 items give 0
        // rows, so the grid section disappears.
        val rows = (totalItems + 2) / 3

        items(rows) { rowIndex ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = AppDimens.padding12),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Each row always has three weighted slots, and itemIndex maps a slot to the flat
                // list. For example, row 2, column 0 maps to index 6.
                repeat(3) { colIndex ->
                    val itemIndex = rowIndex * 3 + colIndex
                    // Slots past totalItems become spacers with the same weight and aspect ratio.
                    // With 7 items, the last row holds one image and two spacers, so that image
                    // keeps the width of a third of the row.
                    if (itemIndex < totalItems) {
                        val item = gridItems[itemIndex]
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .padding(AppDimens.padding4)
                                .aspectRatio(1f)
                                .background(AppColors.gray200)
                                .noRippleClickable {
                                    android.util.Log.d(
                                        "CommunityScreen",
                                        "网格项点击: ${item.title}, deeplink: ${item.deeplink}"
                                    )
                                    // Grid taps check the title as well as the deeplink, so a
                                    // titled item can redirect to the debate tab even when its
                                    // deeplink does not match.
                                    if (shouldGoDebateTab(title = item.title, deeplink = item.deeplink)) {
                                        onGoDebateTab()
                                    } else {
                                        onItemClick(item.deeplink)
                                    }
                                },
                            contentAlignment = Alignment.TopStart
                        ) {
                            // 图片
                            AppImage(
                                url = item.imageURL,
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Crop
                            )
                            // 标签（如果有）
                            if (item.title.isNotEmpty()) {
                                // The caption strip is drawn only for non-empty titles. It is
                                // anchored to the bottom of the square over the cropped image and
                                // truncated to one line.
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .background(AppColors.black.copy(alpha = 0.6f))
                                        .align(Alignment.BottomCenter)
                                        .padding(AppDimens.padding4)
                                ) {
                                    AppText(
                                        text = item.title,
                                        fontSize = AppDimens.textSize12,
                                        color = AppColors.white,
                                        modifier = Modifier.fillMaxWidth(),
                                        textAlign = TextAlign.Center,
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis,
                                    )
                                }
                            }
                        }
                    } else {
                        // 占位空格（保持网格对齐）
                        Spacer(
                            modifier = Modifier
                                .weight(1f)
                                .padding(AppDimens.padding4)
                                .aspectRatio(1f)
                        )
                    }
                }
            }
        }

        // 底部提示
        item {
            AppText(
                text = "\uD83D\uDD25 更多精彩内容每月更新，点击“最新”瞅瞅！",
                fontSize = AppDimens.textSize14,
                color = AppColors.gray500,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp, vertical = AppDimens.padding12)
            )
        }
    }
}

/**
 * Shows the banners in a looping horizontal pager that auto-advances and stops its automatic
 * movement around user scrolls and taps.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun BannerCarousel(
    list: List<BulletinBoardItem>,
    onItemClick: (url: String) -> Unit,
    modifier: Modifier = Modifier
) {
    // An empty list draws only a grey box using the caller's modifier and returns before any pager
    // state or effects are created.
    if (list.isEmpty()) {
        Box(
            modifier = modifier
                .background(AppColors.gray200)
        )
        return
    }

    // Starting at the middle of an Int.MAX_VALUE page count allows long swipes in both directions.
    // Pages map to items by index % list.size. With two banners doubled to four entries, the first
    // page is 1073741823 % 4 = 3, which shows bannerItems[1].
    val startPage = Int.MAX_VALUE / 2
    val pagerState = rememberPagerState(
        initialPage = startPage,
        pageCount = { Int.MAX_VALUE }
    )
    // Time of the last scroll start or banner tap, in milliseconds. Because it starts at 0, the
    // first auto-advance check passes.
    val interactionTime = remember { mutableLongStateOf(0L) }

    // 自动滚动 (每3秒滚动一次)
    if (list.size > 1) {
        LaunchedEffect(pagerState) {
            // Any scroll, whether the user drags or the auto-advance animates, stamps
            // interactionTime. The effect below reads that value to hold off auto-advance until
            // 3000 ms have passed since the last scroll.
            snapshotFlow { pagerState.isScrollInProgress }.collect { inProgress ->
                if (inProgress) {
                    // snapshotFlow emits only when the value changes, so the stamp is taken when a
                    // scroll begins, not when it ends.
                    interactionTime.longValue = System.currentTimeMillis()
                }
            }
        }

        // The lifecycle owner is captured during composition so the loop can check whether the
        // screen is resumed without recomposing.
        val lifecycleOwner = LocalLifecycleOwner.current
        // 自动轮播协程（按真实时间判断不打断用户滑动）
        LaunchedEffect(pagerState) {
            delay(3000L)
            while (true) {
                // While the screen is not resumed, the loop keeps ticking but does not move the
                // pager. Advancing resumes on the first tick after the screen returns to the
                // resumed state.
                if (lifecycleOwner.lifecycle.currentState.isAtLeast(
                        Lifecycle.State.RESUMED
                    )
                ) {
                    val now = System.currentTimeMillis()
                    // animateScrollToPage suspends until its animation ends, and the following
                    // delay adds another 3000 ms. The stamp made by the pager's own scroll is
                    // therefore always older than 3000 ms at the next check. For example, if a
                    // user drags at t = 5000 and a tick falls at t = 6000, the gap is 1000 and
                    // that tick is skipped. The next tick at 9000 sees a gap of 4000 and advances.
                    if (now - interactionTime.longValue >= 3000L) {
                        pagerState.animateScrollToPage(pagerState.currentPage + 1)
                    }
                }
                delay(3000L)
            }
        }
    }

    HorizontalPager(
        state = pagerState,
        modifier = modifier
    ) { index ->
        // 循环使用列表
        val item = list[index % list.size]

        AppImage(
            url = item.imageURL,
            modifier = Modifier
                .fillMaxSize()
                .noRippleClickable {
                    // A tap counts as interaction, so auto-advance waits at least 3000 ms after
                    // it.
                    interactionTime.longValue = System.currentTimeMillis()
                    android.util.Log.d(
                        "CommunityScreen",
                        "Banner点击: ${item.title}, deeplink: ${item.deeplink}"
                    )
                    // In AnnouncementPage, this callback routes the deeplink through
                    // shouldGoDebateTab before it opens a URL.
                    onItemClick(item.deeplink)
                },
            contentScale = ContentScale.Crop
        )
    }
}

/**
 * Decides whether bulletin content should switch to the debate tab. The title is checked first,
 * then a custom-scheme deeplink. Every non-matching, blank or unparsable input returns false.
 */
private fun shouldGoDebateTab(title: String?, deeplink: String?): Boolean {
    // A blank title is treated like a null one, so only deeplink rules can apply.
    val normalizedTitle = title?.takeIf { it.isNotBlank() }
    if (normalizedTitle != null &&
        (normalizedTitle.contains("不服来辩") || normalizedTitle.contains("来辩"))
    ) {
        return true
    }

    val normalizedDeeplink = deeplink?.takeIf { it.isNotBlank() } ?: return false
    // If parsing throws or yields null, the item is treated as not debate-related.
    val uri = runCatching { Uri.parse(normalizedDeeplink) }.getOrNull() ?: return false
    if (uri.scheme != "flipboardcn" || uri.host != "open") return false

    val path = uri.path?.removePrefix("/") ?: return false
    val id = uri.getQueryParameter("id")

    if (path == "hashtag") {
        val name = uri.getQueryParameter("name")
        // A hashtag link matches when its name parameter contains "来辩". A missing name gives
        // false.
        return name?.contains("来辩") == true || name?.contains("不服来辩") == true
    }

    if (path == "feed") {
        if (!id.isNullOrBlank()) {
            val lower = id.lowercase()
            // The comparison is case-insensitive. An id such as "Polls_2" becomes "polls_2", which
            // contains "poll" and matches.
            if (lower == "polls" || lower.contains("poll")) return true
        }
    }

    // Feed links without an id or without "poll" in the id, and all other paths, end here with
    // false.
    return false
}
