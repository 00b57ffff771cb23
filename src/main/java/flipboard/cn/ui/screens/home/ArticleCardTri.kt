/*
 * Draws a vertical card from a list of articles. The first row uses a large layout with weight 2,
 * and each later row uses a compact layout with weight 1; a divider follows every row. An optional
 * ad takes the place of an article: slot "column1" replaces the first row, and slot "column2"
 * replaces the row at a remembered random index of 1 or 2. The same slot test decides whether the
 * ad counts as drawn, which drives the one-time shown callback.
 */
package flipboard.cn.ui.screens.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import flipboard.cn.data.remote.dto.ad.AdItem
import flipboard.cn.extension.toRelativeTime
import flipboard.cn.model.Article
import flipboard.cn.ui.components.AppDivider
import flipboard.cn.ui.components.ArticleFullPageItem
import flipboard.cn.ui.components.ArticleNormalItem
import flipboard.cn.ui.components.ArticleTopImageItem
import flipboard.cn.ui.theme.AppDimens

import kotlin.random.Random

@Composable
fun ArticleCardTri(
    items: List<Article>,
    isImmersiveImage: Boolean,
    modifier: Modifier = Modifier,
    adItem: AdItem? = null,
    onMoreClick: (Article) -> Unit = {},
    onArticleClick: (Article) -> Unit = {},
    onAdDeeplinkClick: (String) -> Unit = {},
    onAdShown: () -> Unit = {}
) {
    // Random.nextInt(1, 3) excludes its upper bound, so the value is 1 or 2. rememberSaveable
    // keeps the same position across recompositions and saved-state restore, so the ad does not
    // jump between rows.
    val randomAdIndex = rememberSaveable { Random.nextInt(1, 3) }
    // Keyed on the ad id, so onAdShown fires once per distinct ad rather than on every
    // recomposition; a null ad, or one that no slot draws, never reports.
    val isAdDrawn = when (adItem?.slot) {
        "column1" -> items.isNotEmpty()
        "column2" -> items.size > randomAdIndex
        else -> false
    }
    // isAdDrawn is also a key, so a list that grows can start reporting. For example, a "column2"
    // ad at index 2 is not drawn while items.size is 2; once the size reaches 3, the effect
    // restarts and fires onAdShown.
    LaunchedEffect(adItem?.id, isAdDrawn) { if (isAdDrawn) onAdShown() }
    // Weights split the Column's height in proportion. With three rows, the first gets 2 of 4
    // parts (half) and each other row a quarter. Spacing is zero, so dividers sit flush against
    // the rows.
    Column(
        modifier = modifier, verticalArrangement = Arrangement.spacedBy(0.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // With an empty list nothing is drawn, not even the ad, and onAdShown does not fire. If
        // the list has fewer items than randomAdIndex + 1, a "column2" ad is never drawn.
        items.forEachIndexed { index, item ->
            if (index == 0) {
                // 大图卡
                if (adItem != null && adItem.slot == "column1") {
                    // The ad is drawn instead of the first article, so items[0] is not shown at
                    // all while a "column1" ad is present.
                    FeedAdCard(
                        adItem = adItem,
                        modifier = Modifier.weight(2f),
                        onDeeplinkClick = onAdDeeplinkClick
                    )
                } else {
                    // isImmersiveImage only affects the first row; later rows always use the
                    // normal item layout.
                    if (isImmersiveImage)
                        ArticleFullPageItem(
                            title = item.title ?: "",
                            AppDimens.textSize16,
                            description = item.description ?: "",
                            source = item.section?.name ?: "",
                            timeText = item.postedAt?.toRelativeTime() ?: "",
                            0,
                            thumbnailUrl = item.image?.url ?: "",
                            modifier = Modifier.weight(2f),
                            onClick = { onArticleClick(item) }
                        )
                    else {
                        ArticleTopImageItem(
                            timeText = item.postedAt?.toRelativeTime() ?: "",
                            modifier = Modifier.weight(2f),
                            description = item.description ?: "",
                            thumbnailUrl = item.image?.url ?: "",
                            source = item.section?.name ?: "",
                            likes = 0,
                            title = item.title ?: "",
                            onMoreClick = { onMoreClick(item) },
                            onClick = { onArticleClick(item) }
                        )
                    }
                }
            } else {
                // 流量广告随机投放在第 1 或第 2 位置
                if (adItem != null && adItem.slot == "column2" && index == randomAdIndex) {
                    // As with the first slot, the article at randomAdIndex is dropped rather than
                    // pushed down, so the card still has exactly items.size rows.
                    FeedAdCard(
                        adItem = adItem,
                        modifier = Modifier.weight(1f),
                        onDeeplinkClick = onAdDeeplinkClick
                    )
                } else {
                    ArticleNormalItem(
                        timeText = item.postedAt ?: "",
                        modifier = Modifier.weight(1f),
                        description = item.description ?: "",
                        thumbnailUrl = item.image?.url ?: "",
                        sectionName = item.section?.name ?: "",
                        likes = 0,
                        title = item.title ?: "",
                        onMoreClick = { onMoreClick(item) },
                        onClick = { onArticleClick(item) }
                    )
                }
            }
            // The divider is added after every row, including the last one and any ad row.
            AppDivider(
                Modifier.padding(
                    horizontal = AppDimens.padding16
                )
            )
        }
    }
}
