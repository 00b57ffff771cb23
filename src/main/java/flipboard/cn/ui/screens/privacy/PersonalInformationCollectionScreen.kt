/*
 * Renders a scrollable privacy screen with three tappable cards for basic, usage and device
 * information. Each card forwards its tap to a navigation callback supplied by the caller. The
 * screen reads the device-information access count from a Hilt-provided view model as Compose
 * state, so a new count recomposes the screen and can add or remove a tag on the third card.
 * PrivacyCard lays out a single card: a bold title, a description and, only when one is given, a
 * secondary line.
 */
package flipboard.cn.ui.screens.privacy

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import flipboard.cn.R
import flipboard.cn.extension.noRippleClickable
import flipboard.cn.ui.components.AppScaffold
import flipboard.cn.ui.components.AppText
import flipboard.cn.ui.components.SpacerVertical
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens

@Composable
fun PersonalInformationCollectionScreen(
    onNavigateBack: () -> Unit,
    onBasicInformationClick: () -> Unit,
    onUsageProcessClick: () -> Unit,
    onDeviceInformationClick: () -> Unit,
    viewModel: PersonalInformationCollectionViewModel = hiltViewModel(),
) {
    // The no-argument collectAsState reads the flow's current value at once, so the first frame
    // already has a count.
    val deviceInfoAccessCount by viewModel.deviceInfoAccessCount.collectAsState()

    AppScaffold(
        titleRes = R.string.title_personal_information_collection,
        onBackClick = onNavigateBack,
    ) {
        // The scaffold's inner padding goes before the background so the gray fill stays out of
        // the bar area. The second padding comes after verticalScroll, so the margins scroll with
        // the content instead of staying fixed.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(it)
                .background(AppColors.gray100)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = AppDimens.padding16, vertical = AppDimens.padding12),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            AppText(
                text = R.string.personal_information_collection_desc,
                color = AppColors.gray600,
                fontSize = AppDimens.textSize12,
            )
            SpacerVertical(AppDimens.spacer12)
            PrivacyCard(
                title = stringResource(R.string.privacy_basic_info_title),
                description = stringResource(R.string.personal_information_collection_basic_info_desc),
                onClick = onBasicInformationClick,
            )
            SpacerVertical(AppDimens.spacer12)
            PrivacyCard(
                title = stringResource(R.string.privacy_usage_info_title),
                description = stringResource(R.string.personal_information_collection_use_desc),
                onClick = onUsageProcessClick,
            )
            SpacerVertical(AppDimens.spacer12)
            val deviceInfoDesc = stringResource(R.string.personal_information_collection_device_desc)
            // The tag appears only when the count is above one. A count of 0 or 1 yields null and
            // no tag line, while a count of 3 yields a tag with 3 in it.
            val deviceInfoTag = if (deviceInfoAccessCount > 1) {
                "获取${deviceInfoAccessCount}次"
            } else {
                null
            }
            PrivacyCard(
                title = stringResource(R.string.privacy_device_info_title),
                description = deviceInfoDesc,
                secondary = deviceInfoTag,
                onClick = onDeviceInformationClick,
            )
            SpacerVertical(AppDimens.spacer24)
        }
    }
}

@Composable
private fun PrivacyCard(
    title: String,
    description: String,
    modifier: Modifier = Modifier,
    secondary: String? = null,
    onClick: () -> Unit,
) {
    // Clipping before the background gives the white fill rounded corners. The click modifier
    // comes before the inner padding, so the padded area also responds to taps.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(AppDimens.radius12))
            .background(AppColors.white)
            .noRippleClickable { onClick() }
            .padding(AppDimens.padding16),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        AppText(
            text = title,
            color = AppColors.gray900,
            fontSize = AppDimens.textSize16,
            fontWeight = FontWeight.SemiBold,
        )
        SpacerVertical(AppDimens.spacer8)
        AppText(
            text = description,
            fontSize = AppDimens.textSize12,
            color = AppColors.gray600,
        )
        // The spacer sits inside the check, so a card without a secondary line ends right after
        // its description with no extra gap.
        if (secondary != null) {
            SpacerVertical(AppDimens.spacer8)
            AppText(
                text = secondary,
                fontSize = AppDimens.textSize12,
                color = AppColors.gray600,
            )
        }
    }
}
