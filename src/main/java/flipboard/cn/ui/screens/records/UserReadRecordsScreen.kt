/*
 * Shows the read-records list from the view model and lets the user clear it after confirming in a
 * dialog. The records flow starts from an empty list, so the empty message shows until the first
 * emission arrives. While isLoading is true, a spinner is drawn over whichever content is showing.
 * The clear action only opens the dialog: confirming closes it and calls clearAllReadRecords,
 * while dismissing or cancelling only closes it. Tapping a row passes its Article to
 * onNavigateToArticleDetail.
 */
package flipboard.cn.ui.screens.records

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import flipboard.cn.R
import flipboard.cn.model.Article
import flipboard.cn.ui.components.AppDivider
import flipboard.cn.ui.components.AppScaffold
import flipboard.cn.ui.components.ArticleNormalItem
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens
import java.time.Instant

/**
 * 已读记录：按阅读时间列出文章，可一键清空
 */
@Composable
fun UserReadRecordsScreen(
    onNavigateToBack: () -> Unit,
    onNavigateToArticleDetail: (Article) -> Unit,
    viewModel: UserReadRecordsViewModel = hiltViewModel()
) {
    // Each element destructures into an article and its readTime in epoch milliseconds. Until the
    // flow emits, the empty initial value hides the clear button and shows the empty text.
    val records by viewModel.readArticlesWithTime.collectAsState(initial = emptyList())
    // collectAsState without an initial value reads the state flow's current value directly.
    val isLoading by viewModel.isLoading.collectAsState()
    // remember keeps this flag only across recompositions of this screen.
    var showClearDialog by remember { mutableStateOf(false) }

    AppScaffold(
        title = "已读记录",
        onBackClick = onNavigateToBack,
        actions = {
            // 没有记录时不显示清空按钮
            if (records.isNotEmpty()) {
                // Tapping only raises the dialog flag, so nothing is deleted until the dialog is
                // confirmed.
                TextButton(
                    onClick = { showClearDialog = true },
                    content = ComposableSingletonsUserReadRecordsScreen.lambda5
                )
            }
        }
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .padding(paddingValues)
                .fillMaxSize()
                .background(AppColors.white)
        ) {
            // The empty text and the list are exclusive, but the loading spinner below can still
            // appear over either of them.
            if (records.isEmpty()) {
                Text(
                    text = stringResource(R.string.screen_empty),
                    modifier = Modifier.align(Alignment.Center)
                )
            } else {
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // Rows have no key, so each row's state follows its position in the list. The
                    // read time is shown as an ISO-8601 UTC string built from the epoch
                    // milliseconds.
                    items(records) { (article, readTime) ->
                        // 时间一栏显示阅读时间（相对时间）
                        ArticleNormalItem(
                            article.title ?: "",
                            article.description ?: "",
                            article.section?.name ?: "",
                            Instant.ofEpochMilli(readTime).toString(),
                            0,
                            article.image?.url ?: "",
                            onClick = { onNavigateToArticleDetail(article) },
                        )
                        // A divider follows every row, including the last one.
                        AppDivider(modifier = Modifier.padding(horizontal = AppDimens.padding16))
                    }
                }
            }
            // The spinner is declared after the content inside the same Box, so it is drawn on top
            // of it, centred.
            if (isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center),
                    color = AppColors.tomato
                )
            }
        }
    }

    // The dialog is composed outside AppScaffold, so it sits above the whole screen.
    if (showClearDialog) {
        // Confirming closes the dialog before clearing. The emptied list then arrives through the
        // flow, which also removes the clear button.
        AlertDialog(
            onDismissRequest = { showClearDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showClearDialog = false
                        viewModel.clearAllReadRecords()
                    },
                    content = ComposableSingletonsUserReadRecordsScreen.lambda3
                )
            },
            dismissButton = {
                TextButton(
                    onClick = { showClearDialog = false },
                    content = ComposableSingletonsUserReadRecordsScreen.lambda4
                )
            },
            title = ComposableSingletonsUserReadRecordsScreen.lambda2,
            text = ComposableSingletonsUserReadRecordsScreen.lambda1
        )
    }
}
