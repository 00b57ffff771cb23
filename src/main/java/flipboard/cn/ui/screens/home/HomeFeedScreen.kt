/*
 * Renders one home feed tab from paged feed items plus cover-story and ad state held by two view
 * models. It picks one of three views: a spinner during the first load, an empty pull-to-refresh
 * area on error or no items, or a vertical FlipPager. The pager's page indices interleave an
 * optional cover-story page at 0, full-page ads at their map positions shifted by that page, and
 * article pages that map back to paging indices. Each page change pushes the index, the feed
 * position and a light-color flag to the view models. Column ads are tied to content pages through
 * a map kept across recreation, and pull-to-refresh or a scroll-to-top event reloads the paging
 * data.
 */
package flipboard.cn.ui.screens.home

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.mapSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import flipboard.cn.extension.toDp
import flipboard.cn.model.Article
import flipboard.cn.ui.components.PullToRefreshBox
import flipboard.cn.ui.flip.FlipPager
import flipboard.cn.ui.flip.FlipPagerOrientation
import flipboard.cn.util.AdCacheManager

/**
 * Both view models are read, but only feedViewModel supplies the paged articles;
 * onCoverDeeplinkClick also receives deeplinks from full-page and column ads, not just the cover
 * page.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
fun HomeFeedScreen(
    onArticleClick: (Article) -> Unit,
    viewModel: HomeViewModel,
    feedViewModel: HomeFeedViewModel,
    adCacheManager: AdCacheManager,
    onCoverDeeplinkClick: (url: String) -> Unit = {}
) {
    // 在外层收集 articles 状态
    val pagingItems = feedViewModel.articles.collectAsLazyPagingItems()
    // Read on every recomposition, so the branch below is re-chosen whenever the refresh state or
    // the item count changes.
    val loadState = pagingItems.loadState

    // 获取当前 feedId
    val feedId by feedViewModel.feedId.collectAsStateWithLifecycle()

    // 获取 tabHeight 用于计算顶部内边距
    val tabHeight by viewModel.tabHeight.collectAsStateWithLifecycle()
    // Top padding keeps page content clear of the status bar and the tab row; for example, a 24dp
    // status bar plus a tab height that toDp turns into 48dp gives 72dp.
    val statusBarHeight = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    val topPadding = statusBarHeight + tabHeight.toDp()

    // 获取封面故事和广告数据
    val coverStoryItems by viewModel.coverStoryItems.collectAsStateWithLifecycle()
    // The cover story itself and its two bottom slots each have a matching ad flow below; all six
    // go straight to AppCoverStoryPage.
    val coverBottomLeftItem by viewModel.coverBottomLeftItem.collectAsStateWithLifecycle()
    val coverBottomRightItem by viewModel.coverBottomRightItem.collectAsStateWithLifecycle()
    val coverStoryAd by viewModel.coverStoryAd.collectAsStateWithLifecycle()
    val coverBottomLeftAd by viewModel.coverBottomLeftAd.collectAsStateWithLifecycle()
    val coverBottomRightAd by viewModel.coverBottomRightAd.collectAsStateWithLifecycle()
    // fullPageAds keys are positions counted without the cover-story page, so they are shifted by
    // coverStoryOffset before being compared with pager indices.
    val fullPageAds by viewModel.fullPageAds.collectAsStateWithLifecycle()
    // columnAds keys are positions compared against article indices, and each value carries a slot
    // name used to filter quadArticle pages.
    val columnAds by viewModel.columnAds.collectAsStateWithLifecycle()

    // 使用 rememberSaveable 持久化列广告展示在哪个内容页上
    val assignedColumnAdsSaver = mapSaver(
        save = { map: SnapshotStateMap<Int, Int> ->
            map.mapKeys { it.key.toString() }
        },
        restore = { saved: Map<String, Any?> ->
            mutableStateMapOf<Int, Int>().apply {
                // Saved Bundle keys must be strings, so Int keys are stringified on save and
                // parsed back here; a value that is not an Int makes the cast throw.
                saved.forEach { (k, v) -> this[k.toInt()] = v as Int }
            }
        }
    )
    // Maps a columnAds position to the article index whose page showed that ad, so an ad keeps its
    // page after rotation or process recreation instead of moving again.
    val assignedColumnAds = rememberSaveable(saver = assignedColumnAdsSaver) { 
        mutableStateMapOf<Int, Int>() 
    }

    // 根据 loadState 处理不同状态
    when {
        // 初始加载状态 - 显示全屏 Loading
        loadState.refresh is LoadState.Loading && pagingItems.itemCount == 0 -> {
            // Only reached when a refresh is loading and nothing is cached; a refresh over
            // existing items falls through to the pager, so the current page stays visible.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
        }

        // 加载错误或无数据 - 显示空白
        loadState.refresh is LoadState.Error || pagingItems.itemCount == 0 -> {
            // 空白状态
            var isRefreshing by remember { mutableStateOf(false) }
            
            // 监听刷新状态
            LaunchedEffect(loadState.refresh, pagingItems.itemCount) {
                // As in the success branch, a finished refresh that returned items clears the
                // indicator a second later; one that failed or stayed empty clears it at once.
                if (loadState.refresh !is LoadState.Loading && isRefreshing) {
                    // The one-second delay only applies when items came back; in that case the
                    // next recomposition also switches to the pager branch, which has its own
                    // indicator state.
                    if (pagingItems.itemCount > 0) {
                        kotlinx.coroutines.delay(1000)
                    }
                    // A failed or empty refresh clears the indicator at once, so the user can pull
                    // again.
                    isRefreshing = false
                }
            }

            // Content is empty, but the box still allows pull-to-refresh as a retry from the error
            // or empty state.
            PullToRefreshBox(
                isRefreshing = isRefreshing,
                onRefresh = {
                    isRefreshing = true
                    viewModel.shuffleAppCover()
                    pagingItems.refresh()
                },
                modifier = Modifier.fillMaxSize(),
                topPadding = topPadding
            ) {
                // 空白内容
            }
        }

        // 加载成功 - 显示 FlipPager
        else -> {
            // 判断是否是推荐 Tab（coverstories）
            val isRecommendTab = feedId == "coverstories"
            
            // 推荐 Tab 有封面故事页，需要 +1 的偏移量
            val hasCoverStoryPage = isRecommendTab && coverStoryItems.isNotEmpty()
            // Example: with a cover page and fullPageAds keys {3, 7}, the adjusted positions below
            // become [4, 8]; without a cover page they stay [3, 7].
            val coverStoryOffset = if (hasCoverStoryPage) 1 else 0
            
            // 转换后的全屏广告位置索引（考虑 cover story 偏移）
            val adjustedFullPageAdPositions = fullPageAds.keys.map { it + coverStoryOffset }.sorted()
            
            // 位置1: 使用 rememberSaveable 持久化当前页面索引（用于旋转后恢复）
            var savedPageIndex by rememberSaveable { mutableIntStateOf(0) }
            
            // 初始化 PagerState，使用实际数据数量（包含封面故事页和全屏广告位）
            // 注意：在推荐 Tab 中，列广告使用的是原数据项占位符，所以不需要额外计算
            val pagerState = rememberPagerState(
                initialPage = savedPageIndex,
                pageCount = {
                    val baseCount = if (hasCoverStoryPage) pagingItems.itemCount + 1 else pagingItems.itemCount
                    baseCount + fullPageAds.size
                }
            )
            
            // 位置1: 监听页面变化并保存（用于旋转恢复）
            LaunchedEffect(pagerState.currentPage) {
                // Only used as initialPage when rememberPagerState is created again, so the
                // restored page may fall outside a shorter page count after recreation.
                savedPageIndex = pagerState.currentPage
            }
            
            // Separate from the empty branch's flag; leaving that branch drops its state, so a
            // refresh started there does not carry its indicator here.
            var isRefreshing by remember { mutableStateOf(false) }
            
            // 监听刷新状态
            LaunchedEffect(loadState.refresh, pagingItems.itemCount) {
                // Waits for the refresh to stop loading and then keeps the indicator for one
                // second before hiding it.
                if (loadState.refresh !is LoadState.Loading && isRefreshing) {
                    if (pagingItems.itemCount > 0) {
                        kotlinx.coroutines.delay(1000)
                        // The flag is only cleared when items exist; this branch is only shown
                        // with a non-zero item count unless the refresh state is an error.
                        isRefreshing = false
                    }
                }
            }
            
            // A one-shot request naming the feed that should jump to the top and reload; every tab
            // collects it, and only the matching tab acts.
            val scrollToTopFeedId by viewModel.scrollToTopFeedId.collectAsStateWithLifecycle()

            // 统一处理滚动到顶部和刷新
            LaunchedEffect(scrollToTopFeedId) {
                // The empty-string check ignores the cleared state; clearing the event at the end
                // resets the effect key, so a later request for the same feed changes the key
                // again and re-runs this block.
                if (scrollToTopFeedId == feedId && scrollToTopFeedId.isNotEmpty()) {
                    // 1. 先触发滚动
                    pagerState.scrollToPage(0)
                    // 2. 开启刷新动画
                    isRefreshing = true
                    // 3. 如果是推荐 Tab，先打散 App 封面三个位置的数据顺序
                    if (isRecommendTab) {
                        // Unlike pull-to-refresh, which always shuffles, this path only shuffles
                        // the cover slots on the recommend tab.
                        viewModel.shuffleAppCover()
                    }
                    // 4. 最后刷新数据
                    pagingItems.refresh()
                    // 5. 清除事件
                    viewModel.clearScrollToTop()
                }
            }
            // 监听页面变化，并更新当前索引到 ViewModel
            LaunchedEffect(pagerState.currentPage, hasCoverStoryPage, feedId, pagingItems.itemCount, adjustedFullPageAdPositions) {
                // 更新当前页面索引到 ViewModel
                feedViewModel.setCurrentPageIndex(pagerState.currentPage)
                
                // 更新页面位置到 ViewModel（用于记忆滚动位置）
                viewModel.setFeedPagePosition(feedId, pagerState.currentPage)

                // 处理封面故事页（0页）
                if (hasCoverStoryPage && pagerState.currentPage == 0) {
                    // The cover page always reports a non-light color and skips the article lookup
                    // below.
                    feedViewModel.setIsLightColor(false)
                    return@LaunchedEffect
                } else if (adjustedFullPageAdPositions.contains(pagerState.currentPage)) {
                    // 处理全屏广告页
                    feedViewModel.setIsLightColor(true)
                    // Full-page ad pages always report a light color.
                    return@LaunchedEffect
                } else {
                    // 处理普通文章页，需要考虑偏移量
                    val fullPageAdsBeforeCount = adjustedFullPageAdPositions.count { it < pagerState.currentPage }
                    // 如果有封面故事页，需要减去封面故事页的偏移，再算上之前的广告数
                    val actualIndex = if (hasCoverStoryPage) {
                        (pagerState.currentPage - 1) - fullPageAdsBeforeCount
                    } else {
                        // Example: with a cover page, ads at [4, 8] and currentPage 6, one ad lies
                        // before the page, so actualIndex = (6 - 1) - 1 = 4.
                        pagerState.currentPage - fullPageAdsBeforeCount
                    }
                    
                    if (pagingItems.itemCount > 0) {
                        // An out-of-range index falls back to item 0 rather than skipping the
                        // color update.
                        val safeIndex = if (actualIndex < 0 || actualIndex >= pagingItems.itemCount) 0 else actualIndex
                        // Reading through LazyPagingItems' index operator also counts as an
                        // access, which lets Paging decide to load nearby pages.
                        val item = pagingItems[safeIndex]
                        if (item != null) {
                            val articles = item.items ?: emptyList()
                            // The light flag depends on the layout: cover and full-page layouts
                            // are light, quad and unknown layouts are not, and triArticle is light
                            // only for a square first image.
                            when (item.layout) {
                                "triArticle" -> {
                                    val firstArticle = articles.firstOrNull()
                                    // 判断图片是否为正方形
                                    val isSquare = firstArticle?.image?.let { image ->
                                        image.width == image.height
                                    } ?: false
                                    // A missing first article or image counts as not square, so
                                    // the flag is false.
                                    feedViewModel.setIsLightColor(isSquare)
                                }
                                "cover1", "cover2", "fullPage" -> {
                                    feedViewModel.setIsLightColor(true)
                                }
                                "quadArticle" -> {
                                    feedViewModel.setIsLightColor(false)
                                }
                                else -> {
                                    feedViewModel.setIsLightColor(false)
                                }
                            }
                        }
                    }
                }
            }
            
            // Unlike the scroll-to-top path, a manual pull shuffles the cover slots on every tab
            // before reloading.
            PullToRefreshBox(
                isRefreshing = isRefreshing,
                onRefresh = {
                    isRefreshing = true
                    // 每次刷新数据，都打散一下 App 封面三个位置的数据顺序
                    viewModel.shuffleAppCover()
                    pagingItems.refresh()
                },
                modifier = Modifier.fillMaxSize(),
                topPadding = topPadding
            ) {
                // Page count comes from pagerState (items, plus one for the cover page, plus the
                // number of full-page ads); the key and content lambdas below use the same index
                // mapping as the color effect.
                FlipPager(
                    state = pagerState,
                    modifier = Modifier.fillMaxSize(),
                    orientation = FlipPagerOrientation.Vertical,
                    key = { index ->
                        when {
                            // A fixed key keeps the cover page's state when the article list
                            // changes.
                            hasCoverStoryPage && index == 0 -> "cover_page"
                            // Ad keys use the unshifted map position, so an ad keeps its key
                            // whether or not the cover page is present.
                            adjustedFullPageAdPositions.contains(index) -> "fullpage_ad_${index - coverStoryOffset}"
                            else -> {
                                // 计算原始数据索引的 key，以便在数据更新时保持唯一性
                                val fullPageAdsBeforeCount = adjustedFullPageAdPositions.count { it < index }
                                // Keying by data index, for example "article_4", keeps each
                                // article page's identity when ads before it shift its pager
                                // index.
                                val actualIndex = if (hasCoverStoryPage) (index - 1) - fullPageAdsBeforeCount else index - fullPageAdsBeforeCount
                                "article_${actualIndex}"
                            }
                        }
                    }
                ) { index ->
                    when {
                        // 处理推荐 Tab 的封面故事页（0页）
                        hasCoverStoryPage && index == 0 -> {
                            // Only the cover page takes the shared top padding from here; article
                            // layouts decide their own padding below.
                            AppCoverStoryPage(
                                items = coverStoryItems,
                                modifier = Modifier.padding(top = topPadding),
                                bottomLeftItem = coverBottomLeftItem,
                                bottomRightItem = coverBottomRightItem,
                                coverStoryAd = coverStoryAd,
                                bottomLeftAd = coverBottomLeftAd,
                                bottomRightAd = coverBottomRightAd,
                                adCacheManager = adCacheManager,
                                onItemClick = onCoverDeeplinkClick
                            )
                        }
                        // 全屏广告页
                        adjustedFullPageAdPositions.contains(index) -> {
                            // 计算在 fullPageAds Map 中的实际位置索引
                            val adIndex = index - coverStoryOffset
                            // Looked up with the unshifted position, matching the keys of
                            // fullPageAds.
                            val fullPageAd = fullPageAds[adIndex]
                            
                            // Without an ad, for example if the map changed between computing
                            // positions and composing, the page stays blank.
                            if (fullPageAd != null) {
                                // The scroll flag is passed through to FullPageAdScreen as is.
                                val isScrollInProgress = pagerState.isScrollInProgress
                                FullPageAdScreen(
                                    adItem = fullPageAd,
                                    adCacheManager = adCacheManager,
                                    isScrollInProgress = isScrollInProgress,
                                    onDeeplinkClick = onCoverDeeplinkClick,
                                    onDisplayed = { viewModel.onFullPageAdShown(adIndex) }
                                )
                            }
                        }
                        // 处理普通文章页
                        else -> {
                            // 计算实际数据索引（考虑封面故事页偏移和广告跳过）
                            val fullPageAdsBeforeCount = adjustedFullPageAdPositions.count { it < index }
                            // Same mapping as the color effect; example: no cover page, ads at [3,
                            // 7], index 5 gives articleIndex 5 - 1 = 4.
                            val articleIndex = if (hasCoverStoryPage) {
                                (index - 1) - fullPageAdsBeforeCount
                            } else {
                                index - fullPageAdsBeforeCount
                            }
                            
                            // 确保索引有效
                            if (articleIndex in 0 until pagingItems.itemCount) {
                                // Pages outside the range or with an unloaded (null) item compose
                                // nothing.
                                val item = pagingItems[articleIndex]
                                if (item != null) {
                                    // A null items list renders the layout with no articles
                                    // instead of failing.
                                    val articles = item.items ?: emptyList()

                                    // Layouts not listed here render an empty page.
                                    when (item.layout) {
                                        "cover1" -> {
                                            ArticleCardCover1Page(
                                                items = articles,
                                                extraData = item.extra,
                                                onArticleClick = onArticleClick
                                            )
                                        }
                                        "cover2" -> {
                                            ArticleCardCover2Page(
                                                items = articles,
                                                data = item.extra,
                                                onArticleClick = onArticleClick
                                            )
                                        }
                                        "triArticle" -> {
                                        // 查找已分配到当前内容页的 Column 广告
                                        val availableColumnAd = columnAds.entries.find { (pos, _) ->
                                            assignedColumnAds[pos] == articleIndex
                                        }
                                        // 查找可以前移过来、尚未分配且位置最靠前的广告
                                        val movableColumnAd = columnAds.entries.filter { (pos, _) ->
                                            pos <= articleIndex && !assignedColumnAds.containsKey(pos)
                                        }.minByOrNull { it.key }
                                        // 优先返回当前页的广告，如果没有则使用可以前移过来的广告
                                        val adForColumn = availableColumnAd?.value ?: movableColumnAd?.value

                                        // 记录广告被展示在哪个内容页上
                                        SideEffect {
                                            // The ad for this triArticle page is, first, any
                                            // column ad already assigned to it, else the earliest
                                            // unassigned ad whose position is at or before this
                                            // index, so an ad whose own position fell on a non-tri
                                            // page moves forward. Example: columnAds keys {2, 5},
                                            // page 3 is triArticle and nothing is assigned, so key
                                            // 2 is chosen and assigned to 3. Writing the map in
                                            // SideEffect runs after a successful composition, not
                                            // during it.
                                            if (availableColumnAd == null && movableColumnAd != null) {
                                                // Once assigned, later recompositions find the ad
                                                // through the first lookup, and other pages no
                                                // longer see it as movable.
                                                assignedColumnAds[movableColumnAd.key] = articleIndex
                                            }
                                        }

                                            // 判断图片是否为正方形（宽高相等）
                                            val firstArticle = articles.firstOrNull()
                                            // Equal width and height marks a square image; a
                                            // missing article or image is treated as not square.
                                            val isImageSquare = firstArticle?.image?.let { image ->
                                                image.width == image.height
                                            } ?: false

                                            // 如果图片是方图且没有广告，需要占满屏幕
                                            // 如果图片不是方图或者有广告，需要加上顶部边距
                                            val needsTopPadding = !isImageSquare || adForColumn != null
                                            // Padding applies when the image is not square or when
                                            // an ad is present.
                                            val triPageModifier = if (needsTopPadding) {
                                                Modifier
                                                    .fillMaxSize()
                                                    .padding(top = topPadding)
                                            } else {
                                                // A square image with no ad gets a bare Modifier, so
                                                // it can draw full screen under the bars, matching
                                                // isImmersiveImage below.
                                                Modifier
                                            }

                                            // onAdShown reports the article index of this page,
                                            // not the columnAds position of the ad.
                                            ArticleCardTri(
                                                items = articles,
                                                isImmersiveImage = isImageSquare && adForColumn == null,
                                                modifier = triPageModifier,
                                                adItem = adForColumn,
                                                onArticleClick = onArticleClick,
                                                onAdDeeplinkClick = onCoverDeeplinkClick,
                                                onAdShown = { viewModel.onColumnAdShown(articleIndex) }
                                            )
                                        }
                                        "quadArticle" -> {
                                            // 查找已分配到当前内容页的 Column2 广告
                                            val availableColumn2Ad = columnAds.entries.find { (pos, ad) ->
                                                ad.slot == "column2" && assignedColumnAds[pos] == articleIndex
                                            }
                                            // 查找可以前移过来、尚未分配且位置最靠前的 Column2 广告
                                            val movableColumn2Ad = columnAds.entries.filter { (pos, ad) ->
                                                ad.slot == "column2" && pos <= articleIndex && !assignedColumnAds.containsKey(pos)
                                            }.minByOrNull { it.key }
                                            // Same assign-or-move rule as triArticle, except that
                                            // only ads in the "column2" slot are considered;
                                            // triArticle pages accept any slot.
                                            val adForColumn2 = availableColumn2Ad?.value ?: movableColumn2Ad?.value

                                            // 为列广告添加顶部边距，使其不遮挡顶部导航栏
                                            val quadPageModifier = Modifier
                                                .fillMaxSize()
                                                .padding(top = topPadding)

                                            // 标记广告被展示在第几个内容页上
                                            SideEffect {
                                                // Records the moved ad against this page after
                                                // composition, so later visits reuse it.
                                                if (availableColumn2Ad == null && movableColumn2Ad != null) {
                                                    assignedColumnAds[movableColumn2Ad.key] = articleIndex
                                                }
                                            }

                                            // Quad pages always take the top padding, whether or
                                            // not an ad is present.
                                            ArticleCardQuad(
                                                items = articles,
                                                modifier = quadPageModifier,
                                                adItem = adForColumn2,
                                                onArticleClick = onArticleClick,
                                                onAdDeeplinkClick = onCoverDeeplinkClick,
                                                onAdShown = { viewModel.onColumnAdShown(articleIndex) }
                                            )
                                        }
                                        "fullPage" -> {
                                            // Full-page articles get no top padding and no column
                                            // ad.
                                            ArticleCardFullPage(
                                                items = articles,
                                                onArticleClick = onArticleClick,
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
