/*
 * Builds a full-screen share sheet in Compose: a blurred preview of the shared image fills the
 * space above a white row of five share targets and a black cancel bar. ShareScreen reads a
 * ShareResponse and hands its link, its imageUrl or the whole object to the matching callback. The
 * option callbacks default to doing nothing, so a target without a handler ignores taps.
 * ShareOptionItem draws each target as an icon over a one-line label, and ShareContentPreview
 * stacks a background image, a gradient and the main image. No state is kept; every recomposition
 * redraws from shareData.
 */
package flipboard.cn.ui.screens.share

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import flipboard.cn.R
import flipboard.cn.data.remote.dto.ShareResponse
import flipboard.cn.extension.noRippleClickable
import flipboard.cn.ui.components.AppIcon
import flipboard.cn.ui.components.AppScaffold
import flipboard.cn.ui.components.SpacerHorizontal
import flipboard.cn.ui.components.AppText
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens

@Composable
fun ShareScreen(
    shareData: ShareResponse,
    onBackClick: () -> Unit,
    onShareLinkClick: (String) -> Unit = {},
    onSaveImageClick: (String) -> Unit = {},
    onWeChatFriendClick: (ShareResponse) -> Unit = {},
    onWeChatMomentsClick: (ShareResponse) -> Unit = {},
    onQQFriendClick: (ShareResponse) -> Unit = {}
) {
    // Keeps the cancel button above the navigation bar
    val bottomPadding = WindowInsets.navigationBars
        .asPaddingValues().calculateBottomPadding()

    // The scaffold's padding parameter is discarded, so content starts at the top under a
    // transparent app bar with no back button, which leaves the cancel bar as the on-screen way
    // back.
    AppScaffold(
        transparentAppBar = true, showBackButton = false,
    ) { _ ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.7f)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // weight(1f) gives the preview whatever height the option row and cancel bar leave, so
            // only the preview shrinks on short screens.
            ShareContentPreview(
                shareData = shareData,
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
            )
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(AppColors.white),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The fixed content is 5 × 60dp items plus 4 × 8dp spacers, or 332dp, inside 16dp
                // padding; SpaceEvenly spreads any leftover width around the items.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(AppDimens.padding16),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The link and save targets receive a single URL string, while the three
                    // social targets below receive the whole ShareResponse.
                    ShareOptionItem(
                        iconRes = R.drawable.ic_share_link,
                        label = "分享链接",
                        onClick = { onShareLinkClick(shareData.link) },
                    )
                    SpacerHorizontal(AppDimens.spacer8)
                    ShareOptionItem(
                        iconRes = R.drawable.ic_share_save,
                        label = "保存图片",
                        onClick = { onSaveImageClick(shareData.imageUrl) },
                    )
                    SpacerHorizontal(AppDimens.spacer8)
                    ShareOptionItem(
                        iconRes = R.drawable.ic_share_wechat,
                        label = "微信好友",
                        onClick = { onWeChatFriendClick(shareData) },
                    )
                    SpacerHorizontal(AppDimens.spacer8)
                    ShareOptionItem(
                        iconRes = R.drawable.ic_share_wechat_circle,
                        label = "朋友圈",
                        onClick = { onWeChatMomentsClick(shareData) },
                    )
                    SpacerHorizontal(AppDimens.spacer8)
                    ShareOptionItem(
                        iconRes = R.drawable.ic_share_qq,
                        label = "QQ好友",
                        onClick = { onQQFriendClick(shareData) },
                    )
                }
            }
            // The background comes before the bottom padding, so the black fill reaches under the
            // navigation bar, for a total height of 48dp plus the inset. The click handler comes
            // after the padding, so only the 48dp strip responds to taps.
            Box(
                modifier = Modifier
                    .background(AppColors.black)
                    .fillMaxWidth()
                    .padding(bottom = bottomPadding)
                    .height(AppDimens.height48)
                    .noRippleClickable(onBackClick),
                contentAlignment = Alignment.Center,
            ) {
                AppText(
                    text = "取消",
                    color = AppColors.white,
                    fontSize = AppDimens.textSize16,
                )
            }
        }
    }
}

@Composable
private fun ShareOptionItem(
    @DrawableRes iconRes: Int,
    label: String,
    onClick: () -> Unit,
) {
    // The click modifier sits before width(60.dp), so the tap area is exactly the 60dp column,
    // icon and label together.
    Column(
        modifier = Modifier
            .noRippleClickable(onClick)
            .width(60.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AppIcon(
            resId = iconRes,
            modifier = Modifier.size(AppDimens.iconSize48),
            contentDescription = label,
        )
        Spacer(modifier = Modifier.height(AppDimens.spacer8))
        // The label fills the 60dp width, is centred and is limited to one line, so every item
        // keeps the same height.
        AppText(
            text = label,
            modifier = Modifier.fillMaxWidth(),
            color = AppColors.gray900,
            fontSize = AppDimens.textSize12,
            textAlign = TextAlign.Center,
            maxLines = 1,
        )
    }
}

@Composable
private fun ShareContentPreview(
    shareData: ShareResponse,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        // If backgroundImageUrl is null, the main imageUrl is reused for the backdrop; Crop plus
        // the blur turn it into a full-bleed texture.
        AsyncImage(
            model = shareData.backgroundImageUrl ?: shareData.imageUrl,
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .blur(AppDimens.radius32),
            contentScale = ContentScale.Crop,
        )
        // The gradient runs from transparent at the top to 30% black at the bottom, darkening the
        // backdrop toward the option row.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            Color.Transparent,
                            Color.Black.copy(alpha = 0.3f),
                        )
                    )
                )
        )
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
        ) {
            // Fit keeps the whole image visible at full width. The 72dp vertical padding keeps it
            // off the preview's top and bottom edges, and the Column centres it vertically.
            AsyncImage(
                model = shareData.imageUrl,
                contentDescription = null,
                modifier = Modifier
                    .padding(horizontal = AppDimens.padding16, vertical = AppDimens.padding72)
                    .fillMaxWidth(),
                contentScale = ContentScale.Fit,
            )
        }
    }
}
