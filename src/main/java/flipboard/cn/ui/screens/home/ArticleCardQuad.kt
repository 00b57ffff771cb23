/*
 * Renders a vertical column of four equally weighted rows with dividers between them, taking
 * articles from the list by index. When an ad with slot "column2" is present, it replaces one row
 * at a random index from 1 to 3, and an impression callback runs once per ad id.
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
import flipboard.cn.model.Article
import flipboard.cn.ui.components.AppDivider
import flipboard.cn.ui.components.SpacerVerticalWeight
import flipboard.cn.ui.components.ArticleNormalItem
import flipboard.cn.ui.theme.AppDimens
import kotlin.random.Random

/**
 * Sets both the number of rows and the divider count, which is three.
 */
private const val QUAD_COUNT = 4

/**
 * 竖排 4 条新闻卡：item 之间以分割线区隔。
 * adItem 的 slot 为 "column2" 时，随机替换第 2~4 项中的一项。
 */
@Composable
fun ArticleCardQuad(
    items: List<Article>,
    modifier: Modifier = Modifier,
    adItem: AdItem? = null,
    onArticleClick: (Article) -> Unit = {},
    onAdDeeplinkClick: (String) -> Unit = {},
    onAdShown: () -> Unit = {},
) {
    // 广告所在位置随机生成，并在重组与状态恢复后保持不变
    val adPositionInColumn = rememberSaveable { Random.nextInt(1, 4) }

    // Keyed on the ad id, so onAdShown reruns only when the ad changes, not on every
    // recomposition. It runs for any non-null ad, whatever its slot.
    LaunchedEffect(adItem?.id) {
        if (adItem != null) onAdShown()
    }
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(0.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        repeat(QUAD_COUNT) { idx ->
            if (adItem != null && adItem.slot == "column2" && idx == adPositionInColumn) {
                // The ad takes the article's own index. If adPositionInColumn is 2, items[2] is
                // not shown, and the other articles keep their positions.
                FeedAdCard(
                    adItem = adItem,
                    modifier = Modifier.weight(1f),
                    onDeeplinkClick = onAdDeeplinkClick,
                )
            } else {
                val article = items.getOrNull(idx)
                // A row is drawn if its article has a non-blank id or title. Otherwise it gets a
                // spacer.
                if (article != null && (!article.id.isNullOrBlank() || !article.title.isNullOrBlank())) {
                    ArticleNormalItem(
                        article.title ?: "",
                        article.description ?: "",
                        article.section?.name ?: "",
                        article.postedAt ?: "",
                        0,
                        article.image?.url ?: "",
                        modifier = Modifier.weight(1f),
                        onClick = { onArticleClick(article) },
                    )
                } else {
                    // The spacer keeps weight 1, so an empty slot takes the same height and the
                    // other rows do not stretch.
                    SpacerVerticalWeight(1f)
                }
            }

            // 最后一项之后不加分割线
            if (idx < QUAD_COUNT - 1) {
                AppDivider(
                    modifier = Modifier.padding(
                        horizontal = AppDimens.padding16
                    ),
                )
            }
        }
    }
}
