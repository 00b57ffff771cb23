/*
 * Renders a search page whose text field is local state; only pressing the search label hands that
 * text to the view model, and the screen reads back the last submitted query and a paged article
 * flow from it. The refresh load state, the item count and the submitted query together pick one
 * of five outcomes: spinner, error text, result list, empty-result text, or nothing at all. Each
 * loaded article becomes a clickable row whose time is turned into a minutes, hours or days label
 * by a local formatter that tries a millisecond UTC pattern before a plainer one.
 */
package flipboard.cn.ui.screens.search

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import flipboard.cn.R
import flipboard.cn.extension.noRippleClickable
import flipboard.cn.model.Article
import flipboard.cn.ui.components.AppIcon
import flipboard.cn.ui.components.AppScaffold
import flipboard.cn.ui.components.AppText
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens

/**
 * 搜索页。
 *
 * 输入框在点击“搜索”时触发 ViewModel.search，查询结果通过搜索文章列表展示。
 */
@Composable
fun SearchScreen(
    onBackClick: () -> Unit,
    onArticleClick: (Article) -> Unit = {},
    viewModel: SearchViewModel = hiltViewModel()
) {
    // State
    var searchText by remember { mutableStateOf(TextFieldValue("")) }

    // Last submitted search query
    val searchQuery by viewModel.searchQuery.collectAsState()

    // Articles state
    val articles = viewModel.searchResults.collectAsLazyPagingItems()
    // Read on each recomposition, and the branches below compare the refresh and append states
    // taken from this snapshot.
    val loadState = articles.loadState

    AppScaffold(
        title = "搜索",
        showBackButton = true,
        onBackClick = onBackClick
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
        ) {
            // Search input
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = AppDimens.padding16,
                        vertical = AppDimens.padding12
                    )
                    .clip(RoundedCornerShape(AppDimens.radius24))
                    .background(AppColors.white)
                    .padding(
                        horizontal = AppDimens.padding12,
                        vertical = AppDimens.padding8
                    )
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(AppDimens.padding8),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Search icon
                    AppIcon(
                        resId = R.drawable.ic_search,
                        modifier = Modifier.size(AppDimens.iconSize24),
                        tint = AppColors.gray600
                    )

                    // The weight makes the field take the width left after the icon and the search
                    // label. The Box stacks the hint under the field because BasicTextField draws
                    // no hint of its own.
                    Box(modifier = Modifier.weight(1f)) {
                        // Only a truly empty value shows the hint, so whitespace hides it even
                        // though such text can never be submitted.
                        if (searchText.text.isEmpty()) {
                            AppText(
                                text = "输入关键字",
                                color = AppColors.gray400,
                                fontSize = AppDimens.textSize14
                            )
                        }

                        BasicTextField(
                            value = searchText,
                            onValueChange = { searchText = it },
                            modifier = Modifier.fillMaxWidth(),
                            textStyle = TextStyle(
                                color = AppColors.gray900,
                                fontSize = AppDimens.textSize14
                            ),
                            singleLine = true
                        )
                    }

                    // Search button
                    Box(
                        modifier = Modifier
                            .noRippleClickable {
                                // Blank or whitespace-only input is ignored, so the submitted
                                // query that the content branches read stays as it was.
                                if (searchText.text.isNotBlank()) {
                                    viewModel.search(searchText.text)
                                }
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        AppText(
                            text = "搜索",
                            color = AppColors.tomato,
                            fontSize = AppDimens.textSize16,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }
            }

            // Content
            when {
                // The first-page spinner shows only when nothing is listed yet and a query has
                // been submitted. When earlier results are still held, the list branch below keeps
                // them visible during the reload.
                loadState.refresh is LoadState.Loading && articles.itemCount == 0 && searchQuery.isNotBlank() -> {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(AppDimens.padding32),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(color = AppColors.tomato)
                    }
                }
                // This branch comes before the list branch, so a failed refresh replaces the list
                // even when items are still held.
                loadState.refresh is LoadState.Error -> {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(AppDimens.padding32),
                        contentAlignment = Alignment.Center
                    ) {
                        AppText(
                            text = "加载失败，请重试",
                            color = AppColors.gray600,
                            fontSize = AppDimens.textSize14
                        )
                    }
                }
                articles.itemCount > 0 -> {
                    // Articles section header
                    Column(modifier = Modifier.fillMaxSize()) {
                        AppText(
                            text = "文章",
                            modifier = Modifier.padding(
                                horizontal = AppDimens.padding16,
                                vertical = AppDimens.padding8
                            ),
                            color = AppColors.gray900,
                            fontSize = AppDimens.textSize16,
                            fontWeight = FontWeight.SemiBold
                        )

                        // The section header sits outside this list, so it stays fixed while the
                        // rows scroll.
                        LazyColumn(
                            modifier = Modifier.fillMaxSize()
                        ) {
                            // Indexing the paging items also signals the pager to fetch further
                            // pages as the user nears the end. A null entry, a slot not loaded
                            // yet, draws nothing.
                            items(articles.itemCount) { index ->
                                articles[index]?.let { article ->
                                    SearchResultItem(
                                        title = article.title ?: "",
                                        sectionName = article.section?.name ?: "",
                                        timeText = formatTimeShort(article.postedAt ?: ""),
                                        onClick = { onArticleClick(article) }
                                    )

                                    // Dividers go only between rows. With 3 items, indices 0 and 1
                                    // get one and index 2 does not.
                                    if (index < articles.itemCount - 1) {
                                        HorizontalDivider(
                                            modifier = Modifier.padding(horizontal = AppDimens.padding16),
                                            thickness = AppDimens.divider,
                                            color = AppColors.gray100
                                        )
                                    }
                                }
                            }
                            // While the next page loads, a small spinner is added as one extra
                            // item after the rows.
                            if (loadState.append is LoadState.Loading) {
                                // Loading indicator for pagination
                                item {
                                    Box(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(AppDimens.padding16),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        CircularProgressIndicator(
                                            color = AppColors.tomato,
                                            modifier = Modifier.size(AppDimens.iconSize24),
                                            strokeWidth = 2.dp
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
                // This branch is reached with no items and no error after a submitted query, and
                // it shows the empty-result message. With a blank query and no items, no branch
                // matches and the content area stays empty.
                searchQuery.isNotBlank() -> {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(AppDimens.padding32),
                        contentAlignment = Alignment.Center
                    ) {
                        AppText(
                            text = "暂无搜索结果",
                            color = AppColors.gray600,
                            fontSize = AppDimens.textSize14
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws one result row. The click handler is set before the padding, so the whole padded area
 * responds. The dot separator is always drawn, even when the section name or the time text is
 * empty.
 */
@Composable
private fun SearchResultItem(
    title: String,
    sectionName: String,
    timeText: String,
    onClick: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .noRippleClickable { onClick() }
            .padding(
                horizontal = AppDimens.padding16,
                vertical = AppDimens.padding12
            )
    ) {
        // Title
        AppText(
            text = title,
            color = AppColors.gray900,
            fontSize = AppDimens.textSize16,
            fontWeight = FontWeight.Bold,
            maxLines = 2
        )

        // Source & time
        Row(
            modifier = Modifier.padding(top = AppDimens.padding4),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AppText(
                text = sectionName,
                color = AppColors.gray500,
                fontSize = AppDimens.textSize12
            )

            AppText(
                text = " · ",
                color = AppColors.gray500,
                fontSize = AppDimens.textSize12
            )

            AppText(
                text = timeText,
                color = AppColors.gray500,
                fontSize = AppDimens.textSize12
            )
        }
    }
}

/**
 * 格式化时间字符串为相对时间描述
 */
private fun formatTimeShort(timeString: String): String {
    // The formats are built on each call, so no SimpleDateFormat instance is shared between calls.
    // The first pattern needs a literal Z after three millisecond digits and reads the time as
    // UTC. Any parse failure, including the empty string passed for a missing postedAt, drops into
    // the fallback.
    return try {
        // Parse ISO 8601 format
        val format = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.getDefault())
        format.timeZone = java.util.TimeZone.getTimeZone("UTC")
        val outputFormat = java.text.SimpleDateFormat("HH小时前", java.util.Locale.getDefault())

        val date = format.parse(timeString)
        if (date != null) {
            val now = System.currentTimeMillis()
            // This is the number of milliseconds elapsed since the parsed moment.
            val diff = now - date.time

            // 3600000 ms is one hour and 86400000 ms is one day, and integer division rounds down.
            // For example, 30 seconds gives 0分钟前, 90 minutes (5400000) gives 1小时前, and 25 hours
            // (90000000) reaches the last branch as 1天前.
            when {
                diff < 3600000 -> "${diff / 60000}分钟前"  // Less than 1 hour
                diff < 86400000 -> "${diff / 3600000}小时前" // Less than 1 day
                else -> "${diff / 86400000}天前"
            }
        } else {
            timeString
        }
    } catch (e: Exception) {
        // Fallback: try simpler format
        try {
            // This fallback pattern has no milliseconds and no 'Z'. A trailing 'Z' or offset sets
            // its zone; without one it is read in the device default zone.
            val format2 = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.getDefault())
            // drop(19) keeps whatever follows the 19 characters matched by yyyy-MM-ddTHH:mm:ss,
            // such as Z or +08:00. If milliseconds come before the offset, the suffix starts with
            // a dot and none of the checks below match.
            val zone = timeString.drop(19)
            if (zone == "Z" || zone.startsWith("+") || zone.startsWith("-")) {
                // An offset such as +08:00 becomes the custom ID GMT+08:00. TimeZone.getTimeZone
                // returns GMT for an ID it cannot understand.
                format2.timeZone = java.util.TimeZone.getTimeZone(if (zone == "Z") "UTC" else "GMT$zone")
            }
            // DateFormat.parse(String) may stop before the end of the text, so anything after the
            // seconds is not read here. Only the zone chosen above takes effect.
            val date = format2.parse(timeString)
            if (date != null) {
                val now = System.currentTimeMillis()
                val diff = now - date.time
                // These are the same thresholds and the same rounding as in the first branch.
                when {
                    diff < 3600000 -> "${diff / 60000}分钟前"
                    diff < 86400000 -> "${diff / 3600000}小时前"
                    else -> "${diff / 86400000}天前"
                }
            } else {
                timeString
            }
        } catch (e2: Exception) {
            // Any string that neither pattern accepts is shown unchanged.
            timeString
        }
    }
}
