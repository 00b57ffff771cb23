/*
 * Shows a feed screen inside AppScaffold with a transparent app bar and hands the list itself to
 * FeedBaseScreen. The feed id is passed to the view model, and the same view model instance goes
 * to FeedBaseScreen.
 */
package flipboard.cn.ui.screens.feed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import flipboard.cn.model.Article
import flipboard.cn.ui.components.AppScaffold

@Composable
fun FeedScreen(
    title: String,
    feedId: String,
    onBackClick: () -> Unit,
    onArticleClick: (Article) -> Unit,
    viewModel: FeedBaseViewModel = hiltViewModel()
) {
    // 计算顶部 padding
    val sbTop = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    // Adds a fixed 64 dp to the status-bar inset, so a 24 dp inset gives 88 dp.
    val topPadding = sbTop + 64.dp
    // Keyed on feedId, so setFeedId runs on first composition and again only when the id changes,
    // not on every recomposition.
    LaunchedEffect(feedId) { viewModel.setFeedId(feedId) }
    AppScaffold(
        title = title,
        onBackClick = onBackClick,
        transparentAppBar = true,
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize()
        ) {
            FeedBaseScreen(
                onArticleClick = onArticleClick,
                viewModel = viewModel,
                topPadding = topPadding
            )
        }
    }
}
