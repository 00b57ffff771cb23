/*
 * Builds the About screen in Compose: a scrollable column inside AppScaffold that shows the app
 * icon, name and filing text, followed by rows for version, user ID, contact, privacy policy and
 * terms. Login state comes only from AboutViewModel.userData, collected as state, and the version
 * text is read straight from viewModel.versionName. The screen handles one action itself, copying
 * the user ID to the clipboard; every other tap is handed to a callback passed in by the caller.
 */
package flipboard.cn.ui.screens.profile

import android.content.ClipData

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel

import flipboard.cn.R
import flipboard.cn.extension.toastShort
import flipboard.cn.ui.components.AppImage
import flipboard.cn.ui.components.AppScaffold
import flipboard.cn.ui.components.AppText
import flipboard.cn.ui.components.SettingsListItem
import flipboard.cn.ui.components.SpacerVertical
import flipboard.cn.ui.components.SpacerVerticalWeight
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens

import kotlinx.coroutines.launch

/**
 * 关于页面
 * 显示应用版本号、公司信息、隐私政策、服务条款等
 * @param onNavigateBack 返回回调
 * @param onPrivacyPolicyClick 隐私政策点击回调
 * @param onTermsOfServiceClick 服务条款点击回调
 */
@Composable
fun AboutScreen(
    onNavigateBack: () -> Unit = {},
    onContactUsClick: () -> Unit = {},
    onPrivacyPolicyClick: () -> Unit = {},
    onTermsOfServiceClick: () -> Unit = {},
    onLoginClick: () -> Unit = {},
    viewModel: AboutViewModel = hiltViewModel()
) {
    // The initial value is null, so the first frames show the logged-out text and a tap on the
    // user ID row calls onLoginClick until the flow emits a user.
    val userData by viewModel.userData.collectAsState(null)
    // Clipboard and context are read here during composition because CompositionLocal values can't
    // be read inside the click lambda or the coroutine it launches.
    val clipboard = LocalClipboard.current
    val context = LocalContext.current

    // CoroutineScope 用于在非挂起函数中启动协程
    val snackbarScope = rememberCoroutineScope()

    // The padding values passed to the content are applied before background and verticalScroll,
    // so the white background and the scrolling area both start inside the scaffold's padding.
    AppScaffold(
        titleRes = R.string.about,
        onBackClick = { onNavigateBack() }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .background(AppColors.white)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            SpacerVertical(AppDimens.spacer24)

            // 应用图标
            AppImage(
                url = R.mipmap.ic_launcher,
                modifier = Modifier.size(AppDimens.imageSize80)
            )

            // 应用名
            AppText(
                R.string.app_name,
                modifier = Modifier.padding(top = AppDimens.padding8),
                fontSize = AppDimens.textSize18,
                color = AppColors.gray900
            )

            // 公司备案信息
            AppText(
                R.string.about_icp,
                modifier = Modifier.padding(vertical = AppDimens.padding16),
                color = AppColors.gray400,
                fontSize = AppDimens.textSize12,
                textAlign = TextAlign.Center
            )

            // 分隔线
            SpacerVertical(AppDimens.spacer8, AppColors.gray100)

            // 当前版本
            SettingsListItem(
                titleResId = R.string.about_current_version,
                modifier = Modifier.background(AppColors.white),
                descRes = viewModel.versionName,
                showEndIcon = true,
                onClick = { }
            )

            // 用户ID
            val userId = userData?.id ?: "请登录"
            // The click branch tests userData, not the displayed text. For example, with no user
            // the row shows "请登录" and a tap calls onLoginClick, while with id "123" a tap copies
            // "123". If userData exists but its id is null, the row shows "请登录" but the tap does
            // nothing, because the let block is skipped.
            SettingsListItem(
                titleResId = R.string.about_user_id,
                modifier = Modifier.background(AppColors.white),
                descRes = userId,
                showEndIcon = true,
                onClick = {
                    if (userData == null) {
                        // Login is delegated to the caller; the screen expects userData to update
                        // through the flow afterwards.
                        onLoginClick()
                    } else {
                        // 使用协程复制到剪贴板
                        userData?.id?.let { id ->
                            snackbarScope.launch {
                                // "userId" is only the clip's label; the copied text is the id.
                                val clipData = ClipData.newPlainText("userId", id)
                                // setClipEntry is a suspend call, so it must run in the launched
                                // coroutine; the scope comes from rememberCoroutineScope and is
                                // cancelled when this screen leaves composition.
                                clipboard.setClipEntry(ClipEntry(clipData))
                                // The toast runs only after setClipEntry returns, so it doesn't
                                // appear if that call throws or the coroutine is cancelled first.
                                context.toastShort("已复制到剪贴板")
                            }
                        }
                    }
                }
            )

            // Unlike the rows above, this row sets no description text and passes the caller's
            // callback straight through.
            SettingsListItem(
                titleResId = R.string.about_contact_us,
                modifier = Modifier.background(AppColors.white),
                showEndIcon = true,
                onClick = onContactUsClick
            )

            // 分隔线
            SpacerVertical(AppDimens.spacer8, AppColors.gray100)

            // 隐私政策
            SettingsListItem(
                titleResId = R.string.about_privacy_policy,
                modifier = Modifier.background(AppColors.white),
                showEndIcon = true,
                onClick = onPrivacyPolicyClick
            )

            // 服务条款
            SettingsListItem(
                titleResId = R.string.about_terms_of_service,
                modifier = Modifier.background(AppColors.white),
                showEndIcon = true,
                onClick = onTermsOfServiceClick
            )

            SpacerVerticalWeight(color = AppColors.gray100)
        }
    }
}

@Preview(showBackground = true)
@Composable
fun AboutScreenPreview() {
    // The preview relies on every default argument, so all callbacks are no-ops and the view model
    // comes from hiltViewModel().
    AboutScreen()
}
