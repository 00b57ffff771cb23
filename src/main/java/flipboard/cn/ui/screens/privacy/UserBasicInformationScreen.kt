/*
 * Renders a scrollable privacy screen with four cards: basic profile, phone, email and third-party
 * bindings. Each card shows a purpose, a usage scene, a collection status and detail text. The
 * state comes from the uiState flow of a Hilt-provided view model. Each status string is built
 * from isLoggedIn plus a per-item flag or count, and login state decides which navigation callback
 * a card tap fires. PrivacyDetailCard lays out one card, and InfoLine joins a label and a value
 * with a space.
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import flipboard.cn.R
import flipboard.cn.extension.noRippleClickable
import flipboard.cn.ui.components.AppScaffold
import flipboard.cn.ui.components.AppText
import flipboard.cn.ui.components.SpacerVertical
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens

/**
 * 用户基础信息收集与使用情况
 */
@Composable
fun UserBasicInformationScreen(
    onNavigateBack: () -> Unit,
    onEditPersonalInfo: () -> Unit,
    onAccountBinding: () -> Unit,
    onLoginRequired: () -> Unit,
    viewModel: UserBasicInformationViewModel = hiltViewModel()
) {
    // collectAsState triggers recomposition on every new emission, so all derived status and
    // content strings below are rebuilt from the latest state.
    val state by viewModel.uiState.collectAsState()
    val isLoggedIn = state.isLoggedIn

    // These are resolved up front because statusText is a plain local function, not a composable,
    // and so cannot call stringResource itself.
    val statusPrefix = stringResource(R.string.privacy_collection_status_prefix)
    val statusNotCollected = stringResource(R.string.privacy_collection_not_collected)
    val statusNotLoggedIn = stringResource(R.string.privacy_collection_not_logged_in)
    val statusCollectedSingle = stringResource(R.string.privacy_collection_collected_single)

    // Always joins the prefix and the value with exactly one space.
    fun statusText(value: String) = "$statusPrefix $value"

    // Basic info has no per-field flag, so being logged in alone counts as collected.
    val basicInfoStatus = statusText(
        if (isLoggedIn) statusCollectedSingle else statusNotLoggedIn
    )
    val phoneStatus = statusText(
        when {
            // The logged-out branch is checked first, so the not-logged-in text wins even if
            // hasPhone is true.
            !isLoggedIn -> statusNotLoggedIn
            state.hasPhone -> statusCollectedSingle
            else -> statusNotCollected
        }
    )
    val emailStatus = statusText(
        when {
            !isLoggedIn -> statusNotLoggedIn
            state.hasEmail -> statusCollectedSingle
            else -> statusNotCollected
        }
    )
    val thirdPartyStatus = statusText(
        when {
            !isLoggedIn -> statusNotLoggedIn
            // The count goes into the resource's format argument, so three bindings format it with
            // 3. Zero, or any value not above zero, falls through to not collected.
            state.thirdPartyBindings > 0 -> stringResource(
                R.string.privacy_collection_collected_count,
                state.thirdPartyBindings
            )
            else -> statusNotCollected
        }
    )

    // A null maskedPhone leaves infoContent null, and the card then omits its extra line. This is
    // not gated on isLoggedIn.
    val phoneInfoContent = state.maskedPhone?.let {
        stringResource(R.string.privacy_information_content_prefix, it)
    }
    val emailInfoContent = state.maskedEmail?.let {
        stringResource(R.string.privacy_information_content_prefix, it)
    }

    // Modifier order matters here. Padding the scaffold insets before the background leaves the
    // insets unpainted. Applying verticalScroll before the inner padding makes that padding scroll
    // with the content instead of staying fixed.
    AppScaffold(titleRes = R.string.title_user_basic_information, onBackClick = onNavigateBack) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .background(AppColors.gray100)
                .verticalScroll(rememberScrollState())
                .padding(
                    horizontal = AppDimens.padding16,
                    vertical = AppDimens.padding12
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            AppText(
                text = R.string.privacy_data_update_notice,
                color = AppColors.gray600,
                fontSize = AppDimens.textSize12
            )

            SpacerVertical(AppDimens.spacer12)

            // A tap routes to profile editing only when logged in. Otherwise it asks for login.
            PrivacyDetailCard(
                title = stringResource(R.string.privacy_personal_info_title),
                purpose = stringResource(R.string.privacy_basic_info_purpose),
                scene = stringResource(R.string.privacy_basic_info_scene),
                status = basicInfoStatus,
                infoDetail = stringResource(R.string.privacy_information_basic_info_detail),
                onClick = {
                    if (isLoggedIn) {
                        onEditPersonalInfo()
                    } else {
                        onLoginRequired()
                    }
                }
            )

            SpacerVertical(AppDimens.spacer12)

            // Phone and email pass no onClick, so these two cards are not clickable.
            PrivacyDetailCard(
                title = stringResource(R.string.privacy_phone_title),
                purpose = stringResource(R.string.privacy_phone_purpose),
                scene = stringResource(R.string.privacy_phone_scene),
                status = phoneStatus,
                infoDetail = stringResource(R.string.privacy_information_phone_detail),
                infoContent = phoneInfoContent
            )

            SpacerVertical(AppDimens.spacer12)

            PrivacyDetailCard(
                title = stringResource(R.string.privacy_email_title),
                purpose = stringResource(R.string.privacy_email_purpose),
                scene = stringResource(R.string.privacy_email_scene),
                status = emailStatus,
                infoDetail = stringResource(R.string.privacy_information_email_detail),
                infoContent = emailInfoContent
            )

            SpacerVertical(AppDimens.spacer12)

            // This mirrors the basic info card, opening account binding when logged in and login
            // otherwise.
            PrivacyDetailCard(
                title = stringResource(R.string.privacy_third_party_title),
                purpose = stringResource(R.string.privacy_third_party_purpose),
                scene = stringResource(R.string.privacy_third_party_scene),
                status = thirdPartyStatus,
                infoDetail = stringResource(R.string.privacy_information_third_party_detail),
                onClick = {
                    if (isLoggedIn) {
                        onAccountBinding()
                    } else {
                        onLoginRequired()
                    }
                }
            )

            SpacerVertical(AppDimens.spacer24)
        }
    }
}

/**
 * The callers pass only onClick and infoContent as optional arguments. Neither the screen nor any
 * card overrides modifier.
 */
@Composable
private fun PrivacyDetailCard(
    title: String,
    purpose: String,
    scene: String,
    status: String,
    infoDetail: String,
    modifier: Modifier = Modifier,
    infoContent: String? = null,
    onClick: (() -> Unit)? = null
) {
    // Clipping and the background come before the click handler, so the tappable area follows the
    // rounded white card.
    var baseModifier = modifier
        .fillMaxWidth()
        .clip(RoundedCornerShape(AppDimens.radius12))
        .background(AppColors.white)

    // With a null onClick, no click modifier is attached, so the card has no click behavior at
    // all.
    if (onClick != null) {
        baseModifier = baseModifier.noRippleClickable(onClick = onClick)
    }

    // Padding is added after the clickable, so taps on the padded edge still count as card taps.
    baseModifier = baseModifier.padding(AppDimens.padding16)

    Column(
        modifier = baseModifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        AppText(
            text = title,
            color = AppColors.gray900,
            fontSize = AppDimens.textSize16,
            fontWeight = FontWeight.SemiBold
        )

        SpacerVertical(AppDimens.spacer8)

        InfoLine(label = stringResource(R.string.privacy_usage_purpose_label), value = purpose)

        SpacerVertical(AppDimens.spacer4)

        InfoLine(label = stringResource(R.string.privacy_usage_scene_label), value = scene)

        SpacerVertical(AppDimens.spacer4)

        AppText(
            text = status,
            color = AppColors.gray600,
            fontSize = AppDimens.textSize12
        )

        SpacerVertical(AppDimens.spacer4)

        // The detail text is wrapped in a prefix resource and capped at two lines, with an
        // ellipsis for any overflow.
        AppText(
            text = stringResource(R.string.privacy_information_detail_prefix, infoDetail),
            color = AppColors.tomato,
            fontSize = AppDimens.textSize12,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )

        // The spacer sits inside the let, so a null infoContent adds no trailing gap.
        infoContent?.let {
            SpacerVertical(AppDimens.spacer4)
            AppText(
                text = it,
                color = AppColors.gray600,
                fontSize = AppDimens.textSize12
            )
        }
    }
}

@Composable
private fun InfoLine(label: String, value: String) {
    // The label and value are concatenated with one space and styled like the status line.
    AppText(
        text = "$label $value",
        color = AppColors.gray600,
        fontSize = AppDimens.textSize12
    )
}
