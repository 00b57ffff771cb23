/*
 * Renders a scrollable privacy screen that explains how likes, browsing history and follows are
 * used and whether each has been collected for the current user. The screen reads the login flag
 * and three counts from the view model's state flow. It turns each count into a status line with
 * formatStatus and hands the texts plus a click handler to the private UsageInfoCard. Each card's
 * click goes to its own detail callback when the user is logged in, or to onLoginRequired
 * otherwise. A new uiState emission recomposes the screen, so the status lines and click routing
 * follow the latest state.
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
fun UsageProcessInformationScreen(
    onNavigateBack: () -> Unit,
    onLikesClick: () -> Unit,
    onHistoryClick: () -> Unit,
    onFollowClick: () -> Unit,
    onLoginRequired: () -> Unit,
    viewModel: UsageProcessInformationViewModel = hiltViewModel()
) {
    // collectAsState recomposes on every emission. The click lambdas below capture the isLoggedIn
    // value from the most recent composition, not a value read again at tap time.
    val uiState by viewModel.uiState.collectAsState()
    val isLoggedIn = uiState.isLoggedIn

    val collectionStatusPrefix = stringResource(R.string.privacy_collection_status_prefix)
    val notCollectedText = stringResource(R.string.privacy_collection_not_collected)
    val notLoggedInText = stringResource(R.string.privacy_collection_not_logged_in)

    // 点赞状态
    val likesStatus = when {
        // Login is tested first, so a logged-out user sees the not-logged-in text even when a
        // leftover count is above zero. Example: logged in with likesCount 3 gives the prefix, a
        // space, then the collected-count string formatted with 3. A likesCount of 0, or any
        // negative value, gives the not-collected text.
        !isLoggedIn -> formatStatus(collectionStatusPrefix, notLoggedInText)
        uiState.likesCount > 0 -> formatStatus(collectionStatusPrefix, stringResource(R.string.privacy_collection_collected_count, uiState.likesCount))
        else -> formatStatus(collectionStatusPrefix, notCollectedText)
    }

    // 浏览历史状态
    val historyStatus = when {
        !isLoggedIn -> formatStatus(collectionStatusPrefix, notLoggedInText)
        // Same three-way choice as likes, driven by historyCount: not logged in wins, then a
        // positive count, then not collected.
        uiState.historyCount > 0 -> formatStatus(collectionStatusPrefix, stringResource(R.string.privacy_collection_collected_count, uiState.historyCount))
        else -> formatStatus(collectionStatusPrefix, notCollectedText)
    }

    // 关注订阅状态
    val followStatus = when {
        !isLoggedIn -> formatStatus(collectionStatusPrefix, notLoggedInText)
        // Same choice again for followCount, so all three cards always share one prefix and one
        // set of fallback texts.
        uiState.followCount > 0 -> formatStatus(collectionStatusPrefix, stringResource(R.string.privacy_collection_collected_count, uiState.followCount))
        else -> formatStatus(collectionStatusPrefix, notCollectedText)
    }

    // The scaffold's padding is applied before the background and scroll, so the gray area starts
    // inside the scaffold's bounds. The later horizontal and vertical padding insets the cards
    // within the scrolled content.
    AppScaffold(
        titleRes = R.string.title_usage_process_information,
        onBackClick = onNavigateBack
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .background(AppColors.gray100)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = AppDimens.padding16, vertical = AppDimens.padding12),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            AppText(
                text = R.string.privacy_data_update_notice,
                color = AppColors.gray600,
                fontSize = AppDimens.textSize12
            )

            SpacerVertical(height = AppDimens.spacer12)

            // The three cards differ only in their string resources, status and target callback.
            // Each onClick sends a logged-out tap to onLoginRequired instead of opening the list.
            UsageInfoCard(
                title = stringResource(R.string.privacy_usage_likes_title),
                purpose = stringResource(R.string.privacy_usage_likes_purpose),
                scene = stringResource(R.string.privacy_usage_likes_scene),
                status = likesStatus,
                infoDetail = stringResource(R.string.privacy_information_likes_detail),
                onClick = {
                    if (isLoggedIn) {
                        onLikesClick()
                    } else {
                        onLoginRequired()
                    }
                }
            )

            SpacerVertical(height = AppDimens.spacer12)

            UsageInfoCard(
                title = stringResource(R.string.privacy_usage_history_title),
                purpose = stringResource(R.string.privacy_usage_history_purpose),
                scene = stringResource(R.string.privacy_usage_history_scene),
                status = historyStatus,
                infoDetail = stringResource(R.string.privacy_information_history_detail),
                onClick = {
                    if (isLoggedIn) {
                        onHistoryClick()
                    } else {
                        onLoginRequired()
                    }
                }
            )

            SpacerVertical(height = AppDimens.spacer12)

            UsageInfoCard(
                title = stringResource(R.string.privacy_usage_follow_title),
                purpose = stringResource(R.string.privacy_usage_follow_purpose),
                scene = stringResource(R.string.privacy_usage_follow_scene),
                status = followStatus,
                infoDetail = stringResource(R.string.privacy_information_follow_detail),
                onClick = {
                    if (isLoggedIn) {
                        onFollowClick()
                    } else {
                        onLoginRequired()
                    }
                }
            )

            SpacerVertical(height = AppDimens.spacer24)
        }
    }
}

/**
 * Draws one white, rounded, optionally tappable card holding a title and four 12-size lines:
 * purpose, scene, collection status and a highlighted detail line.
 */
@Composable
private fun UsageInfoCard(
    title: String,
    purpose: String,
    scene: String,
    status: String,
    infoDetail: String,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null
) {
    // The caller's modifier comes first, then full width. Clip precedes background so the white
    // fill follows the rounded corners.
    val baseModifier = modifier
        .fillMaxWidth()
        .clip(RoundedCornerShape(AppDimens.radius12))
        .background(AppColors.white)

    // A null onClick leaves the card without a click modifier. Every call in this screen passes a
    // handler, so all three cards respond to taps.
    val clickModifier = if (onClick != null) {
        baseModifier.noRippleClickable { onClick() }
    } else {
        baseModifier
    }

    // Padding is added after the click modifier, so taps on the padded margin also reach onClick.
    Column(
        modifier = clickModifier.padding(AppDimens.padding16),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 标题
        AppText(
            text = title,
            fontWeight = FontWeight.SemiBold,
            color = AppColors.gray900,
            fontSize = AppDimens.textSize16
        )


        SpacerVertical(height = AppDimens.spacer8)

        // 使用目的和场景
        val purposeScene = "${stringResource(R.string.privacy_usage_purpose_label)} $purpose"
        // The purpose label and value are joined with a plain space in code, while the detail line
        // below is built by the string resource's own format argument.
        AppText(
            text = purposeScene,
            color = AppColors.gray600,
            fontSize = AppDimens.textSize12
        )

        SpacerVertical(height = AppDimens.spacer4)

        val sceneText = "${stringResource(R.string.privacy_usage_scene_label)} $scene"
        AppText(
            text = sceneText,
            color = AppColors.gray600,
            fontSize = AppDimens.textSize12
        )


        SpacerVertical(height = AppDimens.spacer4)

        AppText(
            text = status,
            color = AppColors.gray600,
            fontSize = AppDimens.textSize12
        )

        SpacerVertical(height = AppDimens.spacer4)

        // infoDetail is passed as a format argument to the prefix resource, and the result is
        // drawn in the tomato colour to set it apart from the gray lines.
        val detailText = stringResource(R.string.privacy_information_detail_prefix, infoDetail)
        AppText(
            text = detailText,
            color = AppColors.tomato,
            fontSize = AppDimens.textSize12
        )
    }
}

/**
 * Joins prefix and status with one space and no trimming. It is shared by all three status lines
 * so their layout stays identical.
 */
private fun formatStatus(prefix: String, status: String): String {
    return "$prefix $status"
}
