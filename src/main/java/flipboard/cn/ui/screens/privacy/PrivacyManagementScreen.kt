/*
 * Builds the privacy management settings screen: a scrolling list of grouped rows, where each row
 * calls a navigation callback that the caller supplies, plus two personalization switches.
 * PrivacyManagementScreen reads three state flows from PrivacyManagementViewModel. Login state
 * decides whether the personal-info row appears, and the two flags drive the switches. A switch
 * change goes back to the view model through togglePersonalContent or togglePersonalAdvertise, and
 * the screen only shows the new value once the matching flow emits. SectionHeader draws the gray
 * group titles, and PersonalizationSettingItem lays out a title, a description with a tappable
 * link, and a switch.
 */
package flipboard.cn.ui.screens.privacy

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import flipboard.cn.R
import flipboard.cn.ui.components.AppScaffold
import flipboard.cn.ui.components.AppSwitch
import flipboard.cn.ui.components.AppText
import flipboard.cn.ui.components.SettingsListItem
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens

/**
 * 隐私管理页
 *   - 个人信息管理 (登录后显示)
 *   - 系统级权限管理
 *   - 隐私信息
 *   - 个性化设置 (接收个人化内容推送 / 接收个性化广告)
 */
@Composable
fun PrivacyManagementScreen(
    onNavigateBack: () -> Unit,
    onPersonalInfoClick: () -> Unit,
    onSystemPermissionClick: () -> Unit,
    onPrivacyPolicyClick: () -> Unit,
    onPermissionDescriptionClick: () -> Unit,
    onPersonalInformationCollectionClick: () -> Unit,
    onThirdPartySharedInfoClick: () -> Unit,
    onProtectionMinorsClick: () -> Unit,
    onShowAlgorithmExplanation: (String, String) -> Unit,
    viewModel: PrivacyManagementViewModel = hiltViewModel()
) {
    // collectAsState recomposes the screen whenever one of these flows emits, so the rows and
    // switches below always show the view model's latest values.
    val isLoggedIn by viewModel.isLoggedIn.collectAsState()
    val receivePersonalContent by viewModel.receivePersonalContent.collectAsState()
    val receivePersonalAdvertise by viewModel.receivePersonalAdvertise.collectAsState()

    // The scaffold's inner padding is applied before the background and scroll modifiers, so the
    // white scrolling area starts below the scaffold's bar.
    AppScaffold(
        title = stringResource(R.string.title_privacy_management),
        onBackClick = onNavigateBack
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .background(AppColors.white)
                .verticalScroll(rememberScrollState())
        ) {
            // ========== 个人信息管理 (登录后显示) ==========
            SectionHeader(stringResource(R.string.privacy_section_personal_info))

            // 登录后才显示个人信息管理
            if (isLoggedIn) {
                // The row and its divider share the same if-block, so a logged-out user sees no
                // leftover divider under the section header.
                SettingsListItem(
                    titleResId = R.string.privacy_personal_info_manage,
                    onClick = onPersonalInfoClick
                )
                HorizontalDivider(
                    modifier = Modifier.padding(start = AppDimens.padding16),
                    thickness = AppDimens.divider,
                    color = AppColors.gray100
                )
            }

            // 系统级权限管理
            SettingsListItem(
                titleResId = R.string.privacy_system_permission_manage,
                onClick = onSystemPermissionClick
            )

            // A full-width 8-unit gray divider marks the gap between groups. Rows inside a group
            // are split by thin dividers inset 16 units from the start.
            HorizontalDivider(thickness = AppDimens.spacer8, color = AppColors.gray100)

            // ========== 隐私信息 ==========
            SectionHeader(stringResource(R.string.privacy_section_privacy_info))

            // 隐私条款
            SettingsListItem(
                titleResId = R.string.about_privacy_policy,
                onClick = onPrivacyPolicyClick
            )
            HorizontalDivider(
                modifier = Modifier.padding(start = AppDimens.padding16),
                thickness = AppDimens.divider,
                color = AppColors.gray100
            )

            // 相关权限说明
            SettingsListItem(
                titleResId = R.string.privacy_permission_description,
                onClick = onPermissionDescriptionClick
            )
            HorizontalDivider(
                modifier = Modifier.padding(start = AppDimens.padding16),
                thickness = AppDimens.divider,
                color = AppColors.gray100
            )

            // 个人信息收集策略
            SettingsListItem(
                titleResId = R.string.title_personal_information_collection,
                onClick = onPersonalInformationCollectionClick
            )
            HorizontalDivider(
                modifier = Modifier.padding(start = AppDimens.padding16),
                thickness = AppDimens.divider,
                color = AppColors.gray100
            )

            // 第三方信息共享说明
            SettingsListItem(
                titleResId = R.string.privacy_third_party_shared_info,
                onClick = onThirdPartySharedInfoClick
            )
            HorizontalDivider(
                modifier = Modifier.padding(start = AppDimens.padding16),
                thickness = AppDimens.divider,
                color = AppColors.gray100
            )

            // 未成年人保护
            SettingsListItem(
                titleResId = R.string.privacy_protection_minors,
                onClick = onProtectionMinorsClick
            )

            HorizontalDivider(thickness = AppDimens.spacer8, color = AppColors.gray100)

            // ========== 个性化设置 ==========
            SectionHeader(stringResource(R.string.privacy_section_personalization))

            // 接收个人化内容推送
            val contentExplanationTitle = stringResource(R.string.privacy_content_algorithm_explanation)
            // stringResource is composable and cannot be called inside the click lambda. Both
            // strings are therefore read here during composition and captured by onLinkClick.
            val contentExplanationBody = stringResource(R.string.personal_desc_content)
            // The switch holds no state of its own. It shows receivePersonalContent, and onToggle
            // only passes the requested value to the view model, so the UI changes only when that
            // flow updates.
            PersonalizationSettingItem(
                title = stringResource(R.string.privacy_receive_personal_content_title),
                description = stringResource(R.string.privacy_receive_personal_content_desc),
                linkText = stringResource(R.string.privacy_content_algorithm_explanation),
                isChecked = receivePersonalContent,
                onToggle = { viewModel.togglePersonalContent(it) },
                onLinkClick = {
                    onShowAlgorithmExplanation(
                        contentExplanationTitle,
                        contentExplanationBody
                    )
                }
            )

            HorizontalDivider(
                modifier = Modifier.padding(start = AppDimens.padding16),
                thickness = AppDimens.divider,
                color = AppColors.gray100
            )

            // 接收个性化广告
            val adExplanationTitle = stringResource(R.string.privacy_ad_algorithm_explanation)
            // Same pattern as the content setting: the ad explanation title and body are resolved
            // during composition so the link callback can pass them to onShowAlgorithmExplanation.
            val adExplanationBody = stringResource(R.string.advertising_desc_content)
            // This item is wired to receivePersonalAdvertise and togglePersonalAdvertise, which
            // keeps the ad preference separate from the content preference.
            PersonalizationSettingItem(
                title = stringResource(R.string.privacy_receive_personal_ad_title),
                description = stringResource(R.string.privacy_receive_personal_ad_desc),
                linkText = stringResource(R.string.privacy_ad_algorithm_explanation),
                isChecked = receivePersonalAdvertise,
                onToggle = { viewModel.togglePersonalAdvertise(it) },
                onLinkClick = {
                    onShowAlgorithmExplanation(
                        adExplanationTitle,
                        adExplanationBody
                    )
                }
            )

            // This trailing thick divider closes the last group with the same gap used between
            // groups.
            HorizontalDivider(thickness = AppDimens.spacer8, color = AppColors.gray100)
        }
    }
}

/**
 * 分组标题
 */
@Composable
private fun SectionHeader(title: String) {
    // The header is a full-width gray100 band with small gray600 text, which sets each group title
    // apart from the white rows.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(AppColors.gray100)
            .padding(horizontal = AppDimens.padding16, vertical = AppDimens.padding8),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        AppText(
            text = title,
            color = AppColors.gray600,
            fontSize = AppDimens.textSize12
        )
    }
}

/**
 * 个性化设置项: 标题、描述与可点击链接, 右侧为开关
 */
@Composable
private fun PersonalizationSettingItem(
    title: String,
    description: String,
    linkText: String,
    isChecked: Boolean,
    onToggle: (Boolean) -> Unit,
    onLinkClick: () -> Unit
) {
    // SpaceBetween with a weighted text column pushes the switch to the far end, and
    // CenterVertically keeps it centred against text of any height.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(AppColors.white)
            .padding(
                horizontal = AppDimens.padding16,
                vertical = AppDimens.padding12
            ),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text column all the width left after the switch, so long
        // descriptions wrap instead of pushing the switch off screen.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(AppDimens.spacer4),
            horizontalAlignment = Alignment.Start
        ) {
            // 标题
            AppText(
                text = title,
                color = AppColors.gray900,
                fontSize = AppDimens.textSize16,
                fontWeight = FontWeight.SemiBold
            )

            // 描述 + 可点击链接
            val annotatedText = buildAnnotatedString {
                // The description and the link form one annotated string, so the link text flows
                // inline right after the description.
                append(description)
                // The link colour and underline are pushed just before the link text is appended,
                // so they style only the link.
                pushStyle(
                    SpanStyle(
                        color = AppColors.darkSkyBlue,
                        textDecoration = TextDecoration.Underline
                    )
                )
                append(linkText)
                // pop ends the link style, so the span stops exactly at the end of linkText.
                pop()
            }

            // ClickableText reports the character offset of a tap. The handler compares it against
            // the link's position, which always starts at description.length. Example: with a
            // 10-character description and a 4-character link, offsets 10 through 14 pass the
            // check and offsets 0 to 9 are ignored.
            ClickableText(
                text = annotatedText,
                style = TextStyle(
                    color = AppColors.gray600,
                    fontSize = AppDimens.textSize12
                ),
                onClick = { offset ->
                    // 只有点击链接部分才触发回调
                    val linkStartOffset = description.length
                    val linkEndOffset = description.length + linkText.length
                    if (offset in linkStartOffset..linkEndOffset) {
                        // Taps that land on the description text fail the range check and do
                        // nothing.
                        onLinkClick()
                    }
                }
            )
        }

        // checked comes straight from the caller's state, and each change is forwarded through
        // onToggle. The start padding keeps the switch 16 units away from the wrapped text.
        AppSwitch(
            checked = isChecked,
            onCheckedChange = onToggle,
            modifier = Modifier.padding(start = AppDimens.padding16)
        )
    }
}
