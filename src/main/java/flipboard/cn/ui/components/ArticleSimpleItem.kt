/*
 * Renders a compact article card: a title of up to three lines above a single-line source label,
 * padded and tappable without a ripple. The preview shows it at a fixed height with sample text,
 * while the real card takes its size from the caller's modifier.
 */
package flipboard.cn.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import flipboard.cn.extension.noRippleClickable
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens

@Preview
@Composable
fun ArticleSimpleItemPreview() {
    ArticleSimpleItem(
        modifier = Modifier.height(AppDimens.height128),
        title = "即时零售大战，快递行业慌了",
        source = "斑马消费"){

    }
}

@Composable
fun ArticleSimpleItem(
    title: String,
    source: String,
    modifier: Modifier = Modifier,
    isDarkText: Boolean = true,
    onClick: () -> Unit = {},
) {
    // When isDarkText is true, the title is gray800 and the source gray400 for light backgrounds;
    // otherwise both are white, with the source at 60% opacity.
    val (titleColor, sourceColor) = if (isDarkText) AppColors.gray800 to AppColors.gray400 else AppColors.white to AppColors.white.copy(
        alpha = 0.6f
    )
    Column(
        modifier = modifier.noRippleClickable(onClick).padding(AppDimens.padding16),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        AppText(
            text = title,
            fontSize = AppDimens.textSize18,
            fontWeight = FontWeight.Medium,
            color = titleColor,
            maxLines = 3,
            overflow = TextOverflow.Ellipsis,
        )
        SpacerVertical(AppDimens.spacer16)
        // The source is cut to one line, so long names never push the card taller.
        AppText(
            text = source,
            fontSize = AppDimens.textSize12,
            fontWeight = FontWeight.Normal,
            color = sourceColor,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}
