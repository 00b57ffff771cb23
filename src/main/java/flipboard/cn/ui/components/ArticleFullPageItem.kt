/*
 * Renders a full-width article card. A cropped thumbnail fills the card, two translucent black
 * gradient bands are drawn over its top and bottom edges, and a text column sits at the bottom
 * with the title, an optional summary, a source/time line and an optional like count. Box children
 * are painted in call order, so the image must stay first and the text last for the gradients to
 * sit between them. ArticleFullPageItem builds the layers and hands its BoxScope to
 * ArticleTextColumn so the column can align itself inside the same box.
 */
package flipboard.cn.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import flipboard.cn.R
import flipboard.cn.extension.noRippleClickable
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens

/**
 * Uses a long summary so the three-line ellipsis shows, and a like count of 78 so the like label
 * appears.
 */
@Preview
@Composable
private fun ArticleFullPageItemPreview() {
    ArticleFullPageItem(
        "即时零售大战，快递行业慌了",
        AppDimens.textSize24,
        "在快递市场中。快递市场的增长危机。电商快递进入低增长阶段。快递行业真正的危机在2025年降临——在快递市场中。快递市场的增长危机。电商快递进入低增长阶段。快递行业真正的危机在2025年降临——",
        "斑马消费",
        "12小时前",
        78,
        "https://static.example/spoton/images/b7441ba265545b983be6b6c293b725ee.jpg",
        Modifier.wrapContentHeight()
    ) {
    }
}

@Composable
fun ArticleFullPageItem(
    title: String,
    titleFontSize: TextUnit,
    description: String,
    source: String,
    timeText: String,
    likes: Int,
    thumbnailUrl: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {}
) {
    // The caller's modifier comes first in the chain, so its settings are applied before
    // fillMaxWidth and wrapContentHeight. The whole card is the click target, because onClick is
    // attached here through noRippleClickable.
    Box(
        modifier.fillMaxWidth()
            .wrapContentHeight().noRippleClickable(onClick)
    ) {
        // Crop scales the image to cover the whole box and cuts off what overflows, so no empty
        // bars are left around it.
        AppImage(
            thumbnailUrl,
            Modifier.fillMaxSize(),
            ContentScale.Crop
        )
        // A 150dp band that fades from 40% black at the top edge to fully transparent, darkening
        // the top of the image.
        Box(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .fillMaxWidth()
                .height(150.dp)
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            Color.Black.copy(alpha = 0.4f),
                            Color.Black.copy(alpha = 0f)
                        )
                    )
                )
        )
        // The mirror band: 172dp tall, fading from transparent to 40% black at the bottom edge,
        // behind the text column.
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .height(172.dp)
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            Color.Black.copy(alpha = 0f),
                            Color.Black.copy(alpha = 0.4f)
                        )
                    )
                )
        )
        // this is the enclosing BoxScope; passing it lets ArticleTextColumn call align() on its
        // column.
        ArticleTextColumn(this, title,titleFontSize, description, source, timeText, likes)
    }

}

@Composable
private fun ArticleTextColumn(
    boxScope: BoxScope,
    title: String,
    titleFontSize: TextUnit = AppDimens.textSize16,
    summary: String,
    originalSiteName: String,
    time: String,
    like: Int
) {
    // align() is only callable with a BoxScope receiver, so run makes the passed scope the
    // receiver for the column below.
    boxScope.run {
        // The background is applied before padding, so it also covers the 16dp inset. An end
        // offset of positive infinity is resolved by Compose to the column's own height, so the
        // gradient runs from transparent at the column's top to black15 at its bottom.
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                // 背景色
                .background(
                    brush = Brush.linearGradient(
                        colors = listOf(AppColors.transparent, AppColors.black15),
                        start = androidx.compose.ui.geometry.Offset(0f, 0f),
                        end = androidx.compose.ui.geometry.Offset(
                            0f,
                            Float.POSITIVE_INFINITY
                        )
                    )
                )
                .fillMaxWidth()
                .wrapContentHeight()
                .padding(AppDimens.padding16),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The 56dp spacer sits inside the gradient, so the fade begins well above the title
            // instead of right at its first line.
            SpacerVertical(AppDimens.spacer56)
            AppText(
                text = title,
                color = AppColors.white,
                fontSize = titleFontSize,
                fontWeight = FontWeight.Bold,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis
            )
            SpacerVertical(AppDimens.spacer8)
            // An empty summary drops both the text and its trailing spacer, so the source line
            // follows directly after the spacer under the title.
            if (summary.isNotEmpty()) {
                AppText(
                    text = summary,
                    color = AppColors.white,
                    fontSize = AppDimens.textSize12,
                    fontWeight = FontWeight.Normal,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis
                )
                SpacerVertical(AppDimens.spacer8)
            }
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Source name and time are joined by the format_article_time string resource,
                // passed in the order originalSiteName, then time.
                AppText(
                    text = stringResource(R.string.format_article_time, originalSiteName, time),
                    color = AppColors.white,
                    fontSize = AppDimens.textSize12,
                    fontWeight = FontWeight.Normal,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                SpacerHorizontal(AppDimens.spacer8)
                // A like count of zero or below hides the label, but the 8dp spacer before it is
                // still laid out.
                if (like > 0) {
                    AppText(
                        text = stringResource(R.string.format_article_likes, like),
                        color = AppColors.white,
                        fontSize = AppDimens.textSize12,
                        fontWeight = FontWeight.Normal,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
                SpacerHorizontalWeight()
            }
            SpacerVertical(AppDimens.spacer8)
        }
    }
}
