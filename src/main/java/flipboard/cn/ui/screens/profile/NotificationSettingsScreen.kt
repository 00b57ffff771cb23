/*
 * Renders the notification settings screen. Three switches read and write preferences held by
 * NotificationSettingsViewModel. The top switch shows both the system notification permission and
 * the view model's receive-push flag. The permission is read synchronously when the state is first
 * remembered, read again on Dispatchers.Default once the screen enters composition, and read on
 * every ON_RESUME, when the receive-push flag is also made to match it. The top switch never
 * writes the flag itself; tapping it opens the system's app details page, and the result is picked
 * up when the user returns. NotificationSwitchItem and SectionHeader lay out the rows and
 * headings.
 */
package flipboard.cn.ui.screens.profile

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import flipboard.cn.R
import flipboard.cn.extension.noRippleClickable
import flipboard.cn.ui.components.AppScaffold
import flipboard.cn.ui.components.AppSwitch
import flipboard.cn.ui.components.AppText
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens

@Composable
fun NotificationSettingsScreen(
    onBackClick: () -> Unit,
    viewModel: NotificationSettingsViewModel = hiltViewModel()
) {
    // The context is captured by the permission checks, the lifecycle observer and the settings
    // intent below.
    val context = LocalContext.current
    // 初始值同步读取（快速）
    var notificationPermissionEnabled by remember { mutableStateOf(checkNotificationPermissionSync(context)) }
    
    // Each preference is a StateFlow in the view model, since collectAsState is called without an
    // initial value. Collecting it here recomposes the matching switch whenever the view model
    // changes it.
    val receivePushNotifications by viewModel.receivePushNotifications.collectAsState()
    val personalizedPush by viewModel.personalizedPush.collectAsState()
    val editorsPicksPush by viewModel.editorsPicksPush.collectAsState()
    val systemNotification by viewModel.systemNotification.collectAsState()

    // ========== 异步检查系统通知权限状态 ==========
    LaunchedEffect(Unit) {
        // The result overwrites the value read inside remember, so a permission change between the
        // two reads still shows. It updates only the local state and leaves the view model flag
        // untouched.
        notificationPermissionEnabled = withContext(Dispatchers.Default) {
            checkNotificationPermissionSync(context)
        }
    }

    // 当从系统设置返回时，重新检查权限状态
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(Unit) {
        // Adding this observer while the screen is already resumed delivers ON_RESUME to it at
        // once. The flag sync below therefore also runs on first display, not only on return from
        // system settings.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // 重新检查权限
                val permissionEnabled = checkNotificationPermissionSync(context)
                notificationPermissionEnabled = permissionEnabled
                
                // 接收推送通知设置跟随系统权限状态（关闭时自动关闭，重新开启时自动开启）
                if (permissionEnabled != viewModel.receivePushNotifications.value) {
                    // For example, the user turns notifications off in system settings and comes
                    // back. permissionEnabled is false while the flag is true, so the flag is set
                    // to false. The comparison skips the write when both already agree.
                    viewModel.toggleReceivePushNotifications(permissionEnabled)
                }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer on dispose stops resume callbacks from changing state or the view
        // model after the screen leaves composition.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    /**
     * 打开应用权限设置页面
     */
    fun openAppPermissionSettings() {
        val intent = Intent().apply {
            action = android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // The package URI built from this app's package name opens this app's own details page
            // rather than a general settings list.
            data = Uri.parse("package:${context.packageName}")
        }
        context.startActivity(intent)
    }

    AppScaffold(
        titleRes = R.string.settings_notifications,
        onBackClick = onBackClick
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .background(AppColors.white)
                .verticalScroll(rememberScrollState())
        ) {
            // 接收推送通知：开关与点击均跳转到应用权限设置
            NotificationSwitchItem(
                title = "接收推送通知",
                checked = notificationPermissionEnabled && receivePushNotifications,
                onCheckedChange = { openAppPermissionSettings() },
                onClick = { openAppPermissionSettings() }
            )

            HorizontalDivider(
                modifier = Modifier.padding(start = AppDimens.padding16),
                thickness = AppDimens.divider,
                color = AppColors.gray100
            )

            // 为文章精选
            SectionHeader(title = "为文章精选")

            // 个性化推送
            NotificationSwitchItem(
                title = "个性化推送",
                checked = personalizedPush,
                onCheckedChange = { viewModel.togglePersonalizedPush(it) },
                onClick = { viewModel.togglePersonalizedPush(!personalizedPush) }
            )

            HorizontalDivider(
                modifier = Modifier.padding(start = AppDimens.padding16),
                thickness = AppDimens.divider,
                color = AppColors.gray100
            )

            // 编辑精选
            NotificationSwitchItem(
                title = "编辑精选",
                checked = editorsPicksPush,
                onCheckedChange = { viewModel.toggleEditorsPicksPush(it) },
                onClick = { viewModel.toggleEditorsPicksPush(!editorsPicksPush) }
            )

            // This thicker divider, with no start inset, separates the two sections. The thin
            // inset dividers separate rows within a section.
            HorizontalDivider(
                thickness = AppDimens.spacer8,
                color = AppColors.gray100
            )

            // 系统通知
            SectionHeader(title = "系统通知")

            // Unlike the top row, this row and the two above it write straight to the view model.
            // The switch passes its new value, and a row tap passes the negation of the currently
            // collected value.
            NotificationSwitchItem(
                title = "系统通知",
                checked = systemNotification,
                onCheckedChange = { viewModel.toggleSystemNotification(it) },
                onClick = { viewModel.toggleSystemNotification(!systemNotification) }
            )
        }
    }
}

/**
 * Lays out a title and a switch in one row. A tap anywhere on the row calls onClick without a
 * ripple, while the switch itself reports through onCheckedChange.
 */
@Composable
private fun NotificationSwitchItem(
    title: String,
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(AppColors.white)
            .noRippleClickable { onClick() }
            .padding(horizontal = AppDimens.padding16, vertical = AppDimens.padding8),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        AppText(
            text = title,
            color = AppColors.gray900,
            fontSize = AppDimens.textSize16,
            fontWeight = FontWeight.SemiBold
        )
        // A null onCheckedChange disables the switch. Every call in this file passes a lambda, so
        // each switch here is enabled.
        AppSwitch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            modifier = Modifier.padding(start = AppDimens.padding16),
            enabled = onCheckedChange != null
        )
    }
}

/**
 * Draws a smaller gray heading on a white background above a group of rows.
 */
@Composable
private fun SectionHeader(title: String) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(AppColors.white)
            .padding(horizontal = AppDimens.padding16, vertical = AppDimens.padding4)
    ) {
        AppText(
            text = title,
            color = AppColors.gray600,
            fontSize = AppDimens.textSize14
        )
    }
}

/**
 * 检查系统通知权限是否已开启（同步方法，用于初始化判断和监听）
 */
private fun checkNotificationPermissionSync(context: Context): Boolean {
    // Below API 24 this always returns true, so the push switch then depends only on
    // receivePushNotifications, and the ON_RESUME observer never turns it off.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // areNotificationsEnabled reflects the app-wide notification toggle in system settings,
        // which is the page the top switch sends the user to.
        notificationManager.areNotificationsEnabled()
    } else {
        true
    }
}
