/*
 * Draws one article list row: text on the left and an optional cropped thumbnail on the right,
 * with the whole row reporting taps through onClick. ArticleNormalItem builds the row and hands
 * the text to ArticleTextColumn. That column shows the title and description, then a metadata line
 * with the section, time and like count. isDarkText is passed from the row down to the column,
 * where it picks dark or white text. A preview fills the row with sample data at a fixed height.
 */
package flipboard.cn.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import flipboard.cn.R
import flipboard.cn.extension.noRippleClickable
import flipboard.cn.extension.toRelativeTime
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens

/**
 * Sets a fixed height through modifier, because the thumbnail fills the row height and needs a
 * bounded height to size against.
 */
@Composable
fun ArticleNormalItemPreview() {
    ArticleNormalItem(
        title = "即时零售大战，快递行业慌了",
        description = "在快递市场中。快递市场的增长危机。电商快递进入低增长阶段。快递行业真正的危机在2025年降临——在快递市场中。快递市场的增长危机。电商快递进入低增长阶段。快递行业真正的危机在2025年降临——",
        sectionName = "斑马消费",
        timeText = "12小时前",
        likes = 78,
        thumbnailUrl = "https://cdn.example/images/b7441ba265545b983be6b6c293b725ee.jpg",
        modifier = Modifier.height(AppDimens.height128),
        onMoreClick = {},
        onClick = {}
    )
}

/**
 * The caller's modifier is applied first, so a height it sets bounds the whole row, padding
 * included.
 */
@Composable
fun ArticleNormalItem(
    title: String,
    description: String,
    sectionName: String,
    timeText: String,
    likes: Int,
    thumbnailUrl: String,
    modifier: Modifier = Modifier,
    isDarkText: Boolean = true,
    onMoreClick: () -> Unit = {},
    onClick: () -> Unit = {},
) {
    // Padding comes before noRippleClickable, so the click target covers only the content inside
    // the 16 padding.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(AppDimens.padding16)
            .wrapContentHeight()
            .noRippleClickable(onClick),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text whatever width the thumbnail leaves, so long titles wrap or
        // ellipsize instead of pushing the image out.
        ArticleTextColumn(
            title,
            description,
            sectionName,
            timeText,
            likes,
            modifier = Modifier
                .weight(1f)
                .wrapContentHeight(),
            isDarkText = isDarkText,
            titleMaxLine = 2,
            descriptionMaxLine = 2,
            onMoreClick = onMoreClick
        )

        // A blank URL, such as an empty or whitespace-only string, drops the image entirely, and
        // the text column then takes the full row width.
        if (thumbnailUrl.isNotBlank()) {
            // fillMaxHeight plus aspectRatio(width96 / height128) fixes the width from the row
            // height, and Crop fills that box without distortion.
            AppImage(
                url = thumbnailUrl,
                modifier = Modifier
                    .padding(start = AppDimens.padding16)
                    .fillMaxHeight()
                    .aspectRatio(AppDimens.width96 / AppDimens.height128),
                contentScale = ContentScale.Crop
            )
        }
    }
}

@Composable
fun ArticleTextColumn(
    title: String,
    description: String,
    sectionName: String,
    timeText: String,
    likes: Int,
    modifier: Modifier = Modifier,
    isDarkText: Boolean = true,
    titleMaxLine: Int = 2,
    descriptionMaxLine: Int = 2,
    onMoreClick: () -> Unit,
) {
    // Dark mode uses gray800 for the title and gray400 for other text; otherwise the title is
    // white and the other text is white at 60% alpha.
    val titleColor = if (isDarkText) AppColors.gray800 else AppColors.white
    val descriptionColor = if (isDarkText) AppColors.gray400 else AppColors.white.copy(alpha = 0.6f)
    Column(modifier = modifier) {
        // 标题
        AppText(
            text = title,
            color = titleColor,
            fontSize = AppDimens.textSize16,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = titleMaxLine
        )
        // The description's weight(1f) lets it take the column's spare height, placing the
        // metadata row after it.
        SpacerVertical(height = AppDimens.spacer4)
        // 描述
        AppText(
            text = description,
            modifier = Modifier.weight(1f),
            color = descriptionColor,
            fontSize = AppDimens.textSize14,
            fontWeight = FontWeight.Light,
            overflow = TextOverflow.Ellipsis,
            maxLines = descriptionMaxLine
        )
        // 时间、点赞
        SpacerVertical(height = AppDimens.spacer16)
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The format string receives sectionName and the result of timeText.toRelativeTime(),
            // limited to one ellipsized line.
            AppText(
                text = stringResource(R.string.format_article_time, sectionName, timeText.toRelativeTime()),
                color = descriptionColor,
                fontSize = AppDimens.textSize12,
                fontWeight = FontWeight.Light,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            SpacerHorizontal(width = AppDimens.spacer8)
            // A likes value of 0 or below hides the like count, but the 8-wide spacer before it is
            // still added.
            if (likes > 0) {
                AppText(
                    text = stringResource(R.string.format_article_likes, likes),
                    color = titleColor,
                    fontSize = AppDimens.textSize12,
                    fontWeight = FontWeight.Normal,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            SpacerHorizontalWeight()
        }
    }
}
