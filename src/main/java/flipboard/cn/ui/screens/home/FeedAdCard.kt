/*
 * Renders one advertisement inside the home feed and reports its impression and click tracking.
 * FeedAdCard works out the click target and the first creative's image, fires the impression
 * tracking once per ad id, and builds a single click handler. It then passes these to one of three
 * private layouts, chosen by the ad's slot string. Two of the layouts accept clicks only when a
 * target exists. AdColumn2 always accepts clicks and leaves the target check to the handler.
 */
package flipboard.cn.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import flipboard.cn.data.remote.dto.ad.AdItem
import flipboard.cn.extension.noRippleClickable
import flipboard.cn.ui.components.AdIcon
import flipboard.cn.ui.components.AppImage
import flipboard.cn.ui.components.AppText
import flipboard.cn.ui.components.SpacerHorizontal
import flipboard.cn.ui.components.SpacerHorizontalWeight
import flipboard.cn.ui.components.SpacerVertical
import flipboard.cn.ui.components.SpacerVerticalWeight
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens
import flipboard.cn.util.AdTracker

import kotlinx.coroutines.launch

@Composable
fun FeedAdCard(
    adItem: AdItem,
    modifier: Modifier = Modifier,
    onDeeplinkClick: (String) -> Unit = {},
) {
    val scope = rememberCoroutineScope()
    val target = adItem.getTarget()
    // This is the first creative's url. It is null when creatives is null or empty.
    val imageUrl = adItem.creatives?.firstOrNull()?.url
    
    // Keyed on the ad id, so recomposing with the same id does not fire the impression tracking
    // again. A new id starts the effect over and fires it for the new ad.
    LaunchedEffect(adItem.id) { AdTracker.fire(adItem.impressionTracking) }
    
    // Kept across recompositions and rebuilt only when the scope, the ad, the target or the
    // callback changes, so each layout receives a stable lambda.
    val handleClick: () -> Unit = remember(scope, adItem, target, onDeeplinkClick) {
        {
            // Launched in the composition's coroutine scope, so the click returns without waiting
            // for tracking, and the job is cancelled if the card leaves composition.
            scope.launch { AdTracker.fire(adItem.clickTracking) }
            // With a null target the click tracking still runs, but the deeplink callback is not
            // invoked.
            target?.let { onDeeplinkClick(it) }
        }
    }
    
    // Only the exact strings "column1" and "column2" select those layouts. Any other value,
    // including null, falls through to AdOther.
    when (adItem.slot) {
        "column1" -> AdColumn1(
            item = adItem,
            imageUrl = imageUrl,
            target = target,
            onClick = handleClick,
            modifier = modifier,
        )

        "column2" -> AdColumn2(
            item = adItem,
            imageUrl = imageUrl,
            onClick = handleClick,
            modifier = modifier,
        )

        else -> AdOther(
            item = adItem,
            imageUrl = imageUrl,
            target = target,
            onClick = handleClick,
            modifier = modifier,
        )
    }
}

@Composable
private fun AdColumn1(
    item: AdItem,
    imageUrl: String?,
    target: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The whole card, filled to its bounds, is the click area. It is disabled when the target is
    // null or blank, so handleClick cannot run from this layout without a target.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = modifier
            .fillMaxSize()
            .clickable(enabled = !target.isNullOrBlank(), onClick = onClick),
    ) {
        // The weight makes the image take all the height the bottom row leaves over. The padding
        // is applied inside that weighted area.
        AppImage(
            url = imageUrl.orEmpty(),
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(AppDimens.padding16),
        )
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
            modifier = Modifier.padding(
                start = AppDimens.padding16,
                end = AppDimens.padding16,
                bottom = AppDimens.padding16,
            ),
        ) {
            AdIcon(
                adItem = item,
                modifier = Modifier.size(width = 26.dp, height = 18.dp),
            )
            SpacerHorizontal(8.dp)
            // The advertiser is always laid out, as empty text when it is null.
            AppText(
                text = item.advertiser.orEmpty(),
                color = AppColors.gray400,
                fontSize = AppDimens.textSize12,
                fontWeight = FontWeight.Light,
            )
            SpacerHorizontalWeight()
            // The bordered button label appears only when the title has non-whitespace text.
            item.buttonTitle?.takeIf { it.isNotBlank() }?.let {
                AppText(
                    text = it,
                    color = AppColors.gray600,
                    fontSize = AppDimens.textSize12,
                    modifier = Modifier
                        .border(0.5.dp, AppColors.gray600)
                        .padding(horizontal = AppDimens.padding8, vertical = AppDimens.padding2),
                )
            }
        }
    }
}

@Composable
private fun AdColumn2(
    item: AdItem,
    imageUrl: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The padding comes before noRippleClickable, so taps on the 16-unit outer margin are not
    // caught. Clicks here are not gated on the target, so the click tracking runs even when no
    // deeplink exists.
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
        modifier = modifier
            .fillMaxWidth()
            .padding(AppDimens.padding16)
            .wrapContentHeight()
            .noRippleClickable(onClick),
    ) {
        // The weight gives the text column whatever width the optional image on the right does not
        // use.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .weight(1f)
                .wrapContentHeight()
        ) {
            // The title and the description are each capped at two lines with an ellipsis, so long
            // copy cannot push the advertiser row out of the card.
            AppText(
                text = item.title.orEmpty(),
                color = AppColors.gray800,
                fontSize = AppDimens.textSize18,
                fontWeight = FontWeight.Bold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            SpacerVertical(AppDimens.spacer4)
            item.desc?.takeIf { it.isNotBlank() }?.let {
                AppText(
                    text = it,
                    color = AppColors.gray400,
                    fontSize = AppDimens.textSize14,
                    fontWeight = FontWeight.Light,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            SpacerVerticalWeight()
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                AdIcon(
                    adItem = item,
                    modifier = Modifier.size(width = 28.dp, height = 15.dp),
                )
                SpacerHorizontal(8.dp)
                // The advertiser text is left out entirely when it is null or blank, leaving only
                // the icon in the row.
                item.advertiser?.takeIf { it.isNotBlank() }?.let {
                    AppText(
                        text = it,
                        color = AppColors.gray400,
                        fontSize = AppDimens.textSize12,
                        fontWeight = FontWeight.Normal,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                SpacerHorizontalWeight()
            }
        }
        // The thumbnail appears only for a non-blank url. Without it, the text column spans the
        // full width.
        imageUrl?.takeIf { it.isNotBlank() }?.let {
            // The aspectRatio gets width96 divided by height128 as width over height, so the
            // rendered height is width96 times height128 over width96, which equals height128.
            AppImage(
                url = it,
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .padding(start = AppDimens.padding16)
                    .width(AppDimens.width96)
                    .aspectRatio(AppDimens.width96 / AppDimens.height128),
            )
        }
    }
}

@Composable
private fun AdOther(
    item: AdItem,
    imageUrl: String?,
    target: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // This layout matches AdColumn1, including the click gating on the target. It differs only in
    // the bottom row: a fixed label replaces AdIcon, and the texts use different colors.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = modifier
            .fillMaxSize()
            .clickable(enabled = !target.isNullOrBlank(), onClick = onClick),
    ) {
        AppImage(
            url = imageUrl.orEmpty(),
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(AppDimens.padding16),
        )
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
            modifier = Modifier.padding(
                start = AppDimens.padding16,
                end = AppDimens.padding16,
                bottom = AppDimens.padding16,
            ),
        ) {
            // Modifier order matters here. The end padding before clip sits outside the black pill
            // as a gap. The horizontal padding after background sits inside the pill around the
            // text.
            AppText(
                text = "广告",
                color = AppColors.white,
                fontSize = AppDimens.textSize10,
                lineHeight = AppDimens.textSize14,
                modifier = Modifier
                    .padding(end = AppDimens.padding8)
                    .clip(RoundedCornerShape(AppDimens.radius16))
                    .background(AppColors.black)
                    .padding(horizontal = AppDimens.padding8),
            )
            // The advertiser uses AppText's defaults, unlike the styled advertiser text in the
            // other two layouts.
            AppText(text = item.advertiser.orEmpty())
            SpacerHorizontalWeight()
            // As in AdColumn1, the button appears only for a non-blank title, here with a black
            // border of borderWidth1.
            item.buttonTitle?.takeIf { it.isNotBlank() }?.let {
                AppText(
                    text = it,
                    color = AppColors.black,
                    fontSize = AppDimens.textSize12,
                    modifier = Modifier
                        .border(AppDimens.borderWidth1, AppColors.black)
                        .padding(horizontal = AppDimens.padding8, vertical = AppDimens.padding2),
                )
            }
        }
    }
}
