/*
 * Shows the view model's paged feed as a vertical flip pager with one FeedResponse per page, and
 * picks a card composable from each page's layout string. The Paging refresh state and item count
 * decide what fills the screen: a full-screen spinner, a text message, or the pager.
 * Pull-to-refresh calls refresh() on the same LazyPagingItems, so a retry reloads from the first
 * page. The top padding is applied only to the tri and quad layouts.
 */
package flipboard.cn.ui.screens.feed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems

import flipboard.cn.R
import flipboard.cn.model.Article
import flipboard.cn.model.FeedResponse
import flipboard.cn.ui.components.PullToRefreshBox
import flipboard.cn.ui.flip.FlipPager
import flipboard.cn.ui.flip.FlipPagerOrientation
import flipboard.cn.ui.screens.home.ArticleCardCover1Page
import flipboard.cn.ui.screens.home.ArticleCardCover2Page
import flipboard.cn.ui.screens.home.ArticleCardFullPage
import flipboard.cn.ui.screens.home.ArticleCardQuad
import flipboard.cn.ui.screens.home.ArticleCardTri

@Composable
fun FeedBaseScreen(
    onArticleClick: (Article) -> Unit,
    viewModel: FeedBaseViewModel,
    topPadding: Dp = 0.dp
) {
    // Collecting in composition means any change to loadState or itemCount recomposes this
    // function and re-runs the branch checks below.
    val articlePagingItems: LazyPagingItems<FeedResponse> =
        viewModel.articles.collectAsLazyPagingItems()

    val loadState = articlePagingItems.loadState

    // 冷启动初始加载
    if (loadState.refresh is LoadState.Loading
        && articlePagingItems.itemCount == 0
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator()
        }
        // Returning here skips PullToRefreshBox entirely, so no pull gesture is possible during
        // the first load.
        return
    }

    // The indicator needs items to be present, so it never appears together with the cold-start
    // spinner above.
    PullToRefreshBox(
        isRefreshing = loadState.refresh is LoadState.Loading && articlePagingItems.itemCount > 0,
        onRefresh = { articlePagingItems.refresh() },
        modifier = Modifier.fillMaxSize()
    ) {
        // 加载错误
        if (loadState.refresh is LoadState.Error) {
            // The error check comes before the empty check, so a failed refresh hides the pager
            // even when items are already loaded. It shows the same string as the empty case.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Text(stringResource(R.string.screen_empty))
            }
            // Leaving only the lambda keeps the pull-to-refresh wrapper in place, so the user can
            // pull to retry.
            return@PullToRefreshBox
        }

        // 空数据
        if (articlePagingItems.itemCount == 0) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Text(stringResource(R.string.screen_empty))
            }
            return@PullToRefreshBox
        }

        // pageCount is a lambda reading itemCount, so the page count grows as appended pages
        // arrive without recreating the state.
        val pagerState = rememberPagerState(pageCount = { articlePagingItems.itemCount })

        FlipPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize(),
            orientation = FlipPagerOrientation.Vertical,
            key = { index -> "article_$index" }
        ) { page ->
            val feed = articlePagingItems[page]
            // A null feed or null items gives an empty list. A null or unrecognised layout matches
            // no branch and draws nothing for that page.
            val items = feed?.items ?: emptyList()
            when (feed?.layout) {
                "cover1" -> {
                    ArticleCardCover1Page(
                        items = items,
                        extraData = feed.extra,
                        onArticleClick = onArticleClick
                    )
                }

                "cover2" -> {
                    ArticleCardCover2Page(
                        items = items,
                        data = feed.extra,
                        onArticleClick = onArticleClick
                    )
                }

                "triArticle" -> {
                    // Only the first item's image is checked. An 800x800 cover is square, so the
                    // card is immersive and gets a plain Modifier with no fill or padding. An
                    // 800x600 cover, or no image at all, gives fillMaxSize plus the top padding.
                    val cover = items.firstOrNull()?.image
                    val isSquare = cover != null && cover.width == cover.height
                    ArticleCardTri(
                        items = items,
                        isImmersiveImage = isSquare,
                        modifier = if (isSquare) Modifier else Modifier.fillMaxSize()
                            .then(if (topPadding > 0.dp) Modifier.padding(top = topPadding) else Modifier),
                        onArticleClick = onArticleClick
                    )
                }

                "quadArticle" -> {
                    // Unlike the tri layout, this one always fills the page and takes the top
                    // padding whenever it is greater than zero.
                    ArticleCardQuad(
                        items = items,
                        modifier = Modifier.fillMaxSize()
                            .then(if (topPadding > 0.dp) Modifier.padding(top = topPadding) else Modifier),
                        onArticleClick = onArticleClick
                    )
                }

                "fullPage" -> ArticleCardFullPage(
                    items = items,
                    onArticleClick = onArticleClick
                )
            }
        }
    }
}
