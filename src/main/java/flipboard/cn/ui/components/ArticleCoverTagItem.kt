/*
 * Draws an article cover card: a cropped thumbnail fills the box, and a centered column on top of
 * it shows a size-48 tag image, the source name and a follow label. Taps on the label go to the
 * caller's onFollowClick callback.
 */
package flipboard.cn.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.tooling.preview.Preview
import flipboard.cn.R
import flipboard.cn.extension.noRippleClickable
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens

@Composable
fun ArticleCoverTagItem(
    source: String,
    thumbnailUrl: String,
    tagImageUrl: String,
    modifier: Modifier = Modifier,
    onFollowClick: () -> Unit = {}
) {
    // The caller's modifier is extended with fillMaxSize, so the card takes all the space its
    // parent allows.
    Box(
        modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        // This image is declared first, so the column below is drawn over it.
        AppImage(thumbnailUrl, Modifier.fillMaxSize(), ContentScale.Crop)
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            AppImage(tagImageUrl, Modifier.size(AppDimens.imageSize48), ContentScale.Crop)
            AppText(
                source,
                Modifier.padding(top = AppDimens.padding8),
                AppColors.white,
                AppDimens.textSize16
            )
            // The modifier order matters here: the outer top padding stays outside the orange
            // background, and the inner padding enlarges the colored area around the text.
            AppText(
                R.string.btn_follow, Modifier
                    .padding(top = AppDimens.padding24)
                    .background(AppColors.orangeRed)
                    .padding(horizontal = AppDimens.padding8, vertical = AppDimens.padding2)
                    .noRippleClickable(onFollowClick), AppColors.white, AppDimens.textSize12
            )
        }

    }
}

@Preview
@Composable
fun ArticleCoverTagItemPreview() {
    ArticleCoverTagItem("第一座城", "", "")
}
