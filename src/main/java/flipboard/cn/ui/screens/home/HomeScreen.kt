/*
 * Builds the home screen: a horizontal pager of feed tabs read from HomeViewModel, with a
 * transparent tab row and a search icon laid over its top edge. Page 0 shows the follow feed, a
 * tab whose id is "videos" or whose name is "视频" shows the video feed, and each other tab gets a
 * HomeFeedViewModel keyed by its feed id. A page reports upward only while it is the pager's
 * current page: whether its content is light, which switches the tab text between black and white,
 * and whether a full-page ad is showing, which stops swiping and hides the tab row. A change of
 * page also tells HomeViewModel which tab is now selected.
 */
package flipboard.cn.ui.screens.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.compose.runtime.collectAsState
import flipboard.cn.R
import flipboard.cn.extension.noRippleClickable
import flipboard.cn.model.Article
import flipboard.cn.ui.components.AppIcon
import flipboard.cn.ui.components.CustomTabRow
import flipboard.cn.ui.screens.video.VideoFeedScreen
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens

@Composable
fun HomeScreen(
    onArticleClick: (Article) -> Unit,
    modifier: Modifier = Modifier,
    onMyFollowClick: () -> Unit = {},
    onSourceClick: (String) -> Unit = { _ -> },
    onWebViewClick: (String, String) -> Unit = { _, _ -> },
    onVideoClick: (String) -> Unit = {},
    onCoverDeeplinkClick: (String) -> Unit = {},
    onSearchClick: () -> Unit = {},
    viewModel: HomeViewModel = hiltViewModel()
    ) {

    // 动态的标签列表
    val tabs by viewModel.allFeeds.collectAsState()
    val fullPageAds by viewModel.fullPageAds.collectAsStateWithLifecycle()
    val coverStoryItems by viewModel.coverStoryItems.collectAsStateWithLifecycle()

    // 基于标签索引而不是ID创建Saveable状态以保持选择
    val savedTopPageIndex = rememberSaveable { mutableIntStateOf(minOf(1, tabs.size)) } // 默认选中索引1（如果存在）

    // 创建一个基于保存索引的PagerState
    val pagerState = rememberPagerState(
        initialPage = savedTopPageIndex.intValue,
        pageCount = { tabs.size }
    )
    // Reading currentPage here makes this composable recompose on each page change, and it is the
    // key that restarts the two effects below.
    val currentPage = pagerState.currentPage
    // 当页面更改时更新保存的索引
    LaunchedEffect(currentPage) {
        // savedTopPageIndex starts at minOf(1, tabs.size), so it is 0 when the tab list is still
        // empty and 1 once there are tabs. Writing the current page back lets rememberSaveable
        // restore the last selected page when the screen is recreated.
        savedTopPageIndex.intValue = pagerState.currentPage
    }
    // 获取状态栏高度作为顶部填充区域
    val topPadding = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()

    // 当前页是否为浅色
    var currentIsLightColor by remember { mutableStateOf(false) }

    // Tab文字颜色状态 - 默认为黑色，当前页为浅色时变为白色
    var tabTextColor by remember { mutableStateOf(AppColors.black) }
    // Starts at 0, so if the pager opens on page 0 the effect below sees no change and does not
    // call setCurrentTab for that first page. If it opens on page 1, the call is made.
    var currentPageIndex = remember { mutableIntStateOf(0) }


    // 监听全屏广告相关状态
    val isShowingFullPageAd by viewModel.isShowingFullPageAd.collectAsStateWithLifecycle()

    // The bounds check protects against the tab list being empty or shorter than the pager's
    // current index, for example while the tab list is being replaced.
    LaunchedEffect(currentPage) {
        val currentIndex = pagerState.currentPage
        if (tabs.isNotEmpty() && currentIndex < tabs.size) {
            // 只有在真正切换到不同标签时才执行加载逻辑
            if (currentPageIndex.intValue != currentIndex) {
                currentPageIndex.intValue = currentIndex

                // 获取新选中标签的数据
                val config = tabs[currentIndex]
                // setCurrentTab receives the whole tab entry, while setCurrentTopTabId receives
                // only its id. The two calls always run together, in this order.
                viewModel.setCurrentTab(config)

                // 同时更新当前顶部标签的ID
                viewModel.setCurrentTopTabId(config.id)
                println("切换到标签: $config, 加载数据中...")
            }
        }
    }
    // Tab text turns white over light-flagged content and black otherwise. Every page writes
    // currentIsLightColor: follow gives false, video gives true, and a feed tab uses its view
    // model's value.
    LaunchedEffect(currentIsLightColor) {
        tabTextColor = if (currentIsLightColor) AppColors.white else AppColors.black
    }

    // The pager is drawn first and the tab row second, so the tab row sits on top of the page
    // content.
    Box(
        modifier = modifier
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // 主容器
        Surface(
            color = AppColors.white
        ) {
            // 底部：内容
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxSize(),
                beyondViewportPageCount = 2,
                // 显示全屏广告时禁用页面滚动
                userScrollEnabled = true && !isShowingFullPageAd
            ) { page ->
                if (page == 0) {
                    // When the follow page becomes current, it clears the ad flag and sets dark
                    // tab text. This matters because neighbouring pages (beyondViewportPageCount =
                    // 2) stay composed and may have left either value set.
                    LaunchedEffect(page, pagerState.currentPage) {
                        if (pagerState.currentPage == page) {
                            viewModel.setIsShowingFullPageAd(false)
                            currentIsLightColor = false
                        }
                    }
                    FollowFeedScreen(
                        onArticleClick = onArticleClick,
                        modifier = Modifier.fillMaxSize(),
                        onSourceClick = onSourceClick,
                        onWebViewClick = onWebViewClick,
                    )
                } else if (tabs[page].id == "videos" || tabs[page].displayName=="视频") {
                    // 视频标签
                    LaunchedEffect(page, pagerState.currentPage) {
                        if (pagerState.currentPage == page) {
                            currentIsLightColor = true
                            viewModel.setIsShowingFullPageAd(false)
                        }
                    }
                    VideoFeedScreen(
                        modifier = Modifier.fillMaxSize(),
                        onVideoClick = onVideoClick
                    )
                } else {
                    val feedId = tabs[page].id

                    // Passing feedId as the key gives each feed its own view model instance.
                    // Without the key, every feed page would share one instance.
                    val tabViewModel: HomeFeedViewModel = hiltViewModel(key = feedId)
                    // Keyed on feedId, so this runs again whenever the slot's feed changes. The view model itself
                    // is keyed by feedId, so each feed keeps its own instance and does not share
                    // one across pages.
                    LaunchedEffect(feedId) {
                        tabViewModel.updateFeedId(feedId)
                    }
                    // Despite its name, this holds the feed's light-colour flag, not whether the
                    // tab is current.
                    val isCurrentTab by tabViewModel.isLightColor.collectAsState()
                    // The key includes isCurrentTab, so if the feed changes its colour while it is
                    // on screen, the tab text follows.
                    LaunchedEffect(page, isCurrentTab, pagerState.currentPage) {
                        if (pagerState.currentPage == page) {
                            currentIsLightColor = isCurrentTab
                        }
                    }

                    // 监听当前页面变化
                    val pageIndex by tabViewModel.currentPageIndex.collectAsStateWithLifecycle()
                    // 封面故事存在时，全屏广告的位置后移一位
                    val startFullNum = if (feedId == "coverstories" && coverStoryItems.isNotEmpty()) 1 else 0
                    // The ad map's keys are item positions. For keys {3, 8} on the "coverstories"
                    // feed with cover stories present, this gives [4, 9]; on any other feed it
                    // gives [3, 8].
                    val fullScreenAdIndices = remember(fullPageAds, startFullNum) {
                        fullPageAds.keys.map { it + startFullNum }.sorted()
                    }

                    // 当前页面是否是全屏广告页
                    val isCurrentPageFullAd = fullScreenAdIndices.contains(pageIndex)

                    // 监听页面变化和是否显示全屏广告
                    LaunchedEffect(page, pagerState.currentPage, pageIndex, fullScreenAdIndices) {
                        // Only the current page writes the flag, so feeds kept composed off screen
                        // cannot switch the ad state or scrolling for the visible page.
                        if (pagerState.currentPage == page) {
                            viewModel.setIsShowingFullPageAd(isCurrentPageFullAd)
                        }
                    }

                    // 内容
                    HomeFeedScreen(
                        onArticleClick = onArticleClick,
                        viewModel = viewModel,
                        feedViewModel = tabViewModel,
                        adCacheManager = viewModel.adCacheManager,
                        onCoverDeeplinkClick = onCoverDeeplinkClick
                    )
                }
            }
            // 上层：透明TabRow在适当位置 - 仅在非全屏广告页或者是标签页时显示
        }
        // Page 0 always shows the tabs, even if a stale ad flag is still set. On other pages the
        // tab row is hidden while a full-page ad is showing.
        if (tabs.isNotEmpty() &&
            (pagerState.currentPage == 0 ||!isShowingFullPageAd)
        ) {
            Box(
                modifier = Modifier
                    .padding(top = topPadding)
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .align(Alignment.TopCenter)
            ) {
                CustomTabRow(
                    tabs = tabs.map { feed -> feed.displayName }, // 动态标签名
                    pagerState = pagerState,
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .onSizeChanged {
                            // The height is stored only while the saved value is 0. The first
                            // non-zero measurement is kept, and later size changes are ignored.
                            if (viewModel.tabHeight.value == 0) {
                                viewModel.setTabHeight(it.height)
                            }
                        },
                    selectedContentColor = tabTextColor
                )
                // The wrapper is rebuilt only when onSearchClick changes, so noRippleClickable
                // receives the same lambda across recompositions.
                val onSearchClick1 = remember(onSearchClick) { { onSearchClick() } } // 优化：避免lambda重新创建
                AppIcon(
                    resId = R.drawable.ic_search,
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .padding(end = AppDimens.padding16)
                        .size(AppDimens.iconSize24)
                        .noRippleClickable(onSearchClick1),
                )
            }
        }
    }
}
