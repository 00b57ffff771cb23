/*
 * Builds the settings screen: a column of settings entries and a login/logout button, with every
 * navigation step passed out through caller callbacks. The login state observed from the view
 * model decides whether editing the profile opens the editor or the login flow, whether the
 * account entry appears, and what the bottom button says and does. Two pieces of local state drive
 * side actions: one flag shows a logout confirmation dialog, and another triggers a cache-clearing
 * effect that resets the flag once it has shown its result.
 */
package flipboard.cn.ui.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import flipboard.cn.R
import flipboard.cn.extension.toastShort
import flipboard.cn.ui.components.AppButton
import flipboard.cn.ui.components.AppScaffold
import flipboard.cn.ui.components.SettingsListItem
import flipboard.cn.ui.config.LocalAppConfig
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens

/**
 * The caller owns all navigation through the click lambdas; the view model defaults to one
 * supplied by Hilt and is used only for login state, logout and cache clearing.
 */
@Composable
fun SettingsScreen(
    onBackClick: () -> Unit,
    onEditProfileClick: () -> Unit,
    onAccountSettingsClick: () -> Unit,
    onNotificationSettingsClick: () -> Unit,
    onStorageCleanupClick: () -> Unit,
    onLoginClick: () -> Unit,
    viewModel: SettingsViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    // A null login state is treated as logged out, so the screen then offers login instead of
    // logout or account settings. It is observed, so the screen follows a logout that ends later.
    val isLoggedIn = viewModel.isUserLoggedIn.collectAsStateWithLifecycle().value ?: false
    var showLogoutDialog by remember { mutableStateOf(false) }
    val config = LocalAppConfig.current
    // This is kept as a plain MutableState, not a delegate, so the effect below can use its value
    // as a key; it works as a one-shot trigger that goes from false to true and back again.
    val shouldClearCache = remember { mutableStateOf(false) }

    // 清理缓存并提示结果
    LaunchedEffect(shouldClearCache.value) {
        // Resetting the flag to false relaunches the effect with the new key, so this check keeps
        // that second run from clearing the cache again.
        if (shouldClearCache.value) {
            // The Boolean result chooses which of the two short toasts is shown.
            val isExist = viewModel.clearCache()
            if (isExist) {
                toastShort(context, "清理完成")
            } else {
                toastShort(context, "清理失败")
            }
            // Without this reset, the key would stay true and later taps would not restart the
            // effect; while a clear is still running, extra taps change nothing.
            shouldClearCache.value = false
        }
    }
    // The dialog exists only while the flag is true; a dismiss request or either button clears it.
    if (showLogoutDialog) {
        // On confirm, the dialog closes first, then logout is requested, then the caller's login
        // navigation runs.
        AlertDialog(
            onDismissRequest = { showLogoutDialog = false },
            title = { Text(stringResource(R.string.settings_logout_confirm)) },
            confirmButton = {
                TextButton(onClick = {
                    showLogoutDialog = false
                    viewModel.logout()
                    onLoginClick()
                }) {
                    Text(stringResource(R.string.btn_confirm))
                }
            },
            dismissButton = {
                TextButton(onClick = { showLogoutDialog = false }) {
                    Text(stringResource(R.string.btn_cancel))
                }
            }
        )
    }

    AppScaffold(
        title = stringResource(R.string.title_settings),
        showBackButton = true,
        onBackClick = onBackClick
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // 编辑资料
            SettingsListItem(
                titleResId = R.string.settings_edit_profile,
                showEndIcon = true,
                onClick = {
                    if (isLoggedIn) {
                        onEditProfileClick()
                    } else {
                        // A logged-out user who taps edit profile is sent to login instead.
                        onLoginClick()
                    }
                }
            )
            // 账号设置
            if (isLoggedIn) {
                // Account settings are shown only when logged in, so a null login state hides this
                // entry.
                SettingsListItem(
                    titleResId = R.string.settings_account_binding,
                    showEndIcon = true,
                    onClick = onAccountSettingsClick
                )
            }


            // 通知设置
            SettingsListItem(
                titleResId = R.string.settings_notifications,
                descRes = "您可能错过重要消息，点击设置",
                showEndIcon = true,
                onClick = onNotificationSettingsClick
            )

            // 存储空间清理
            SettingsListItem(
                titleResId = R.string.settings_storage_cleanup,
                showEndIcon = true,
                onClick = {
                    shouldClearCache.value = true
                }
            )

            // 分隔线
            HorizontalDivider(
                thickness = AppDimens.spacer8,
                color = AppColors.gray100
            )

            // 登录/登出按钮
            val buttonTextRes = if (isLoggedIn) R.string.btn_logout else R.string.btn_login


            // A logged-in user must confirm logout in the dialog, while a logged-out user goes
            // straight to login.
            AppButton(
                textResId = buttonTextRes,
                onClick = {
                    if (isLoggedIn) {
                        showLogoutDialog = true
                    } else {
                        onLoginClick()
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                containerColor = AppColors.white,
                contentColor = AppColors.orangeRed
            )
            // The weight of 1 fills the rest of the column's height, so the area below the button
            // takes the same gray as the divider.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .background(AppColors.gray100)
            )
        }

    }
}
