/*
 * Shows a privacy screen with one card holding the device brand and how many times device
 * information has been accessed, both taken from DeviceInformationViewModel. The screen collects
 * the view model's access count as Compose state, formats it through a string resource, and passes
 * plain strings to the private card composable. The card only lays out text and knows nothing of
 * the view model.
 */
package flipboard.cn.ui.screens.privacy

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import flipboard.cn.R
import flipboard.cn.ui.components.AppScaffold
import flipboard.cn.ui.components.AppText
import flipboard.cn.ui.components.SpacerVertical
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens

@Composable
fun DeviceInformationScreen(
    onNavigateBack: () -> Unit,
    viewModel: DeviceInformationViewModel = hiltViewModel()
) {
    // collectAsState with no initial value needs a StateFlow, so the current count is there on the
    // first frame, and later emissions recompose the content that reads state.value.
    val state = viewModel.deviceInfoAccessCount.collectAsState()
    // The brand is a plain property read, not an observed flow, so a change to it alone does not
    // trigger recomposition.
    val deviceBrand = viewModel.deviceBrand

    // The scaffold supplies the title and back action, and its inner padding is applied before the
    // gray background.
    AppScaffold(
        titleRes = R.string.title_device_information,
        onBackClick = onNavigateBack
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .background(AppColors.gray100)
                .padding(horizontal = AppDimens.padding16, vertical = AppDimens.padding12),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            DeviceInfoCard(
                title = stringResource(id = R.string.privacy_device_info_title),
                brandLabel = stringResource(id = R.string.privacy_device_brand_label),
                brandValue = deviceBrand,
                accessCountLabel = stringResource(id = R.string.privacy_device_access_count_label),
                accessCountValue = stringResource(id = R.string.privacy_collection_collected_times, state.value)
            )
            SpacerVertical(AppDimens.spacer24)
        }
    }
}

@Composable
private fun DeviceInfoCard(
    title: String,
    brandLabel: String,
    brandValue: String,
    accessCountLabel: String,
    accessCountValue: String,
    modifier: Modifier = Modifier
) {
    // Clipping comes before the background so the white fill follows the rounded corners, and the
    // padding that follows keeps the text inside that fill.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(AppDimens.radius12))
            .background(AppColors.white)
            .padding(AppDimens.padding16),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        AppText(
            text = title,
            color = AppColors.gray900,
            fontSize = AppDimens.textSize16,
            fontWeight = FontWeight.SemiBold
        )
        SpacerVertical(AppDimens.spacer12)
        // Label and value share one text, separated by a single space.
        AppText(
            text = "$brandLabel $brandValue",
            color = AppColors.gray600,
            fontSize = AppDimens.textSize12
        )
        SpacerVertical(AppDimens.spacer8)
        AppText(
            text = "$accessCountLabel $accessCountValue",
            color = AppColors.gray600,
            fontSize = AppDimens.textSize12
        )
    }
}
