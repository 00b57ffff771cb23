/*
 * Renders one cover-story page with three parts: a large tappable lead slot that fills most of the
 * height, an optional row of two square tiles, and a centered hint line. Before layout, each slot
 * gets an image path and a deeplink, taken from either an ad or a feed item, and an ad always wins
 * over an item. For ads, the optional AdCacheManager is asked first, and the ad's own creative URL
 * and deeplink are the fallback. Tapping a slot passes its deeplink to onItemClick, and a slot
 * with no deeplink ignores taps.
 */
package flipboard.cn.ui.screens.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import flipboard.cn.R
import flipboard.cn.data.remote.dto.AppCoverItem
import flipboard.cn.data.remote.dto.ad.AdItem
import flipboard.cn.extension.noRippleClickable
import flipboard.cn.ui.components.AdIcon
import flipboard.cn.ui.components.AppImage
import flipboard.cn.ui.components.AppText
import flipboard.cn.ui.components.SpacerHorizontal
import flipboard.cn.ui.components.SpacerVertical
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens
import flipboard.cn.util.AdCacheManager

/**
 * Each slot picks its source in this order. The cover uses coverStoryAd, else items[0].
 * Bottom-left uses bottomLeftAd, else bottomLeftItem, else items[1]. Bottom-right uses
 * bottomRightAd, else bottomRightItem, else items[2]. When coverStoryAd is set, items[0] is not
 * shown in any slot. With an empty list and only a cover ad, the cover is drawn and the bottom row
 * is not.
 */
@Composable
fun AppCoverStoryPage(
    items: List<AppCoverItem>,
    modifier: Modifier = Modifier,
    bottomLeftItem: AppCoverItem? = null,
    bottomRightItem: AppCoverItem? = null,
    coverStoryAd: AdItem? = null,
    bottomLeftAd: AdItem? = null,
    bottomRightAd: AdItem? = null,
    adCacheManager: AdCacheManager? = null,
    onItemClick: (String) -> Unit = {},
) {
    // Need at least cover story item
    if (items.isEmpty() && coverStoryAd == null) return

    // Determine what to show at cover story position
    val coverItem = if (coverStoryAd != null) null else items.getOrNull(0)

    // For cover story ad, use the cached image path or the first creative URL
    val coverStoryImagePath = if (coverStoryAd != null) {
        // A cached path from the cache manager comes first. If the manager is absent or returns
        // null, the first creative's URL is used. An ad with no creatives leaves the path null.
        adCacheManager?.getAdImagePath(coverStoryAd) ?: coverStoryAd.creatives?.firstOrNull()?.url
    } else {
        // This is null when the item has no image, and then AppImage below gets an empty string as
        // its url.
        coverItem?.image?.url
    }

    // Title, brand and section are resolved from the same source as the image, so the text always
    // matches the picture in the cover slot.
    val coverStoryTitle = if (coverStoryAd != null) {
        coverStoryAd.title
    } else {
        coverItem?.title
    }

    val coverStoryDeeplink = if (coverStoryAd != null) {
        // This uses the same order as the image: the cache manager's click URL, then the ad's own
        // deeplink. A null result makes tapping the cover do nothing.
        adCacheManager?.getAdClickUrl(coverStoryAd) ?: coverStoryAd.deeplink
    } else {
        coverItem?.deeplink
    }

    // Advertiser for attribution (only when ad is at cover story position)
    val adBrandName = if (coverStoryAd != null) coverStoryAd.advertiser else null

    // Section name for non-ad cover story attribution
    val sectionName = if (coverStoryAd == null) coverItem?.section?.name else null

    // Determine what to show in bottom-left: ad or list item
    val bottomLeftImagePath = if (bottomLeftAd != null) {
        // This uses the same cache-then-creative order as the cover ad. A null result here hides
        // the whole bottom row, not just this tile.
        adCacheManager?.getAdImagePath(bottomLeftAd) ?: bottomLeftAd.creatives?.firstOrNull()?.url
    } else {
        (bottomLeftItem ?: items.getOrNull(1))?.image?.url
    }

    val bottomLeftDeeplink = if (bottomLeftAd != null) {
        // The deeplink is chosen by the same ad-versus-item test as the image, so a tile never
        // shows an ad image while opening an item's link.
        adCacheManager?.getAdClickUrl(bottomLeftAd) ?: bottomLeftAd.deeplink
    } else {
        (bottomLeftItem ?: items.getOrNull(1))?.deeplink
    }

    // Determine what to show in bottom-right: ad or list item
    val bottomRightImagePath = if (bottomRightAd != null) {
        // This mirrors the bottom-left logic, with bottomRightItem and then items[2] as the
        // fallbacks when there is no ad.
        adCacheManager?.getAdImagePath(bottomRightAd) ?: bottomRightAd.creatives?.firstOrNull()?.url
    } else {
        (bottomRightItem ?: items.getOrNull(2))?.image?.url
    }

    val bottomRightDeeplink = if (bottomRightAd != null) {
        // The cache manager's click URL comes first, then the ad's own deeplink. A null deeplink
        // makes the tile ignore taps, but the tile is still drawn.
        adCacheManager?.getAdClickUrl(bottomRightAd) ?: bottomRightAd.deeplink
    } else {
        (bottomRightItem ?: items.getOrNull(2))?.deeplink
    }

    // The Column fills the given space. The cover Box takes weight 1f, so its height is whatever
    // is left after the bottom row and the hint text are measured.
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(AppDimens.padding8),
    ) {
        // Main cover story image (large)
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(bottom = AppDimens.padding8)
                .noRippleClickable { coverStoryDeeplink?.let(onItemClick) }
        ) {
            // Cover image
            AppImage(
                url = coverStoryImagePath ?: "",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )

            // Bottom gradient overlay for text readability
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .height(200.dp)
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(
                                Color.Black.copy(alpha = 0f),
                                Color.Black.copy(alpha = 0.4f)
                            )
                        )
                    )
            )

            // Cover story label (top-left)
            Image(
                painter = painterResource(R.drawable.ic_feed_cover_story),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(top = AppDimens.padding24)
                    .size(width = 80.dp, height = 32.dp),
            )

            // App icon (top-right)
            Image(
                painter = painterResource(R.drawable.ic_app),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = AppDimens.padding16, end = AppDimens.padding16)
                    .size(48.dp),
                contentScale = ContentScale.Fit
            )

            // Title plus ad badge & advertiser, or section name, at bottom
            Column(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .fillMaxWidth()
                    .padding(horizontal = AppDimens.padding16, vertical = AppDimens.padding12)
            ) {
                // A null title skips the text, but the 8.dp spacer below is still emitted, which
                // leaves a gap above the attribution line.
                coverStoryTitle?.let {
                    AppText(
                        text = it,
                        color = AppColors.white,
                        fontSize = AppDimens.textSize18,
                        fontWeight = FontWeight.Bold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2
                    )
                }

                SpacerVertical(8.dp)

                // This branch checks coverStoryAd, not adBrandName, so an ad with no advertiser
                // still shows its AdIcon.
                if (coverStoryAd != null) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The badge has a fixed 28 by 16 dp size, and the brand text sits after an
                        // 8-unit gap.
                        AdIcon(adItem = coverStoryAd, modifier = Modifier.size(width = 28.dp, height = 16.dp))
                        SpacerHorizontal(AppDimens.padding8)
                        adBrandName?.let {
                            AppText(
                                text = it,
                                color = AppColors.white,
                                fontSize = AppDimens.textSize12,
                                fontWeight = FontWeight.Light,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 2
                            )
                        }
                    }
                } else {
                    // The section name exists only for a non-ad cover and is limited to one line,
                    // while the title allows two.
                    sectionName?.let {
                        AppText(
                            text = it,
                            color = AppColors.white.copy(alpha = 0.8f),
                            fontSize = AppDimens.textSize12,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                }
            }
        }

        // Bottom row with two smaller items (which may be ads)
        if (bottomLeftImagePath != null && bottomRightImagePath != null) {
            // The row is drawn only when both image paths resolve. For example, if items has two
            // entries and there is no right-side ad or item, items.getOrNull(2) is null, so the
            // left tile is hidden too. With IntrinsicSize.Min height, weight(1f) and
            // aspectRatio(1f), each tile is a square whose side is half of the row width minus the
            // 8-unit spacing.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.spacedBy(AppDimens.padding8),
                verticalAlignment = Alignment.Top
            ) {
                // Left smaller item
                AppImage(
                    url = bottomLeftImagePath,
                    modifier = Modifier
                        .weight(1f)
                        .aspectRatio(1f)
                        .noRippleClickable { bottomLeftDeeplink?.let(onItemClick) },
                    contentScale = ContentScale.Crop
                )

                // Right smaller item
                AppImage(
                    url = bottomRightImagePath,
                    modifier = Modifier
                        .weight(1f)
                        .aspectRatio(1f)
                        .noRippleClickable { bottomRightDeeplink?.let(onItemClick) },
                    contentScale = ContentScale.Crop
                )
            }
        }

        // Hint text
        AppText(
            text = "向上滑动翻页查看更多",
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = AppDimens.padding8),
            color = AppColors.gray600,
            fontSize = AppDimens.textSize12,
            textAlign = TextAlign.Center
        )
    }
}
