/*
 * Shows a scrollable settings page with a camera row and an album row, each labelled granted or
 * not granted. The labels come from a runtime permission check stored in remembered state. That
 * check runs once when the composable enters composition. Until it finishes, both rows show not
 * granted because the state starts as false. The effect is keyed on Unit, so it does not run again
 * while the screen stays in composition, for example after the user returns from the system
 * settings page that either row opens.
 */
package flipboard.cn.ui.screens.privacy

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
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
import androidx.compose.ui.res.stringResource
import androidx.core.content.ContextCompat
import flipboard.cn.R
import flipboard.cn.ui.components.AppScaffold
import flipboard.cn.ui.components.SettingsListItem
import flipboard.cn.ui.components.SpacerVertical
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens

/**
 * 系统权限管理页面
 *
 * 显示并管理相机权限和相册权限。
 * 使用 ContextCompat 检查权限状态，
 * 点击权限条目跳转到应用系统设置进行权限管理。
 * 完全使用项目设计规范组件。
 */
@Composable
fun PermissionManagementScreen(
    onNavigateBack: () -> Unit
) {
    // Both local helpers below capture this context, for the permission check and for starting the
    // settings activity.
    val context = LocalContext.current

    // 相机权限状态
    var hasCameraPermission by remember { mutableStateOf(false) }

    // 相册权限状态（Android 13+ 需要 READ_MEDIA_IMAGES，低版本需要 READ_EXTERNAL_STORAGE）
    var hasAlbumPermission by remember { mutableStateOf(false) }

    // 检查权限的辅助函数
    fun checkPermission(permission: String): Boolean {
        // Only PERMISSION_GRANTED counts as true, so a denied result gives false.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    // 打开系统应用设置页面
    fun openAppPermissionSettings() {
        // The intent is built with an empty constructor and its action and data are set here, so
        // it names no component and the system resolves it from the action.
        val intent = Intent().apply {
            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // The package scheme with this app's own package name opens this app's details page
            // instead of a general settings list.
            data = Uri.parse("package:${context.packageName}")
        }
        context.startActivity(intent)
    }

    // 页面初始化时检查权限
    LaunchedEffect(Unit) {
        // 检查相机权限
        hasCameraPermission = checkPermission(Manifest.permission.CAMERA)

        // 检查相册权限：Android 13+ 使用 READ_MEDIA_IMAGES
        val albumPermission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 (TIRAMISU) and later, image access is checked through READ_MEDIA_IMAGES.
            Manifest.permission.READ_MEDIA_IMAGES
        } else {
            // Below API 33, the broader external storage read permission covers album access.
            Manifest.permission.READ_EXTERNAL_STORAGE
        }
        // Assigning the remembered state triggers recomposition, so the album row's label updates
        // without any other call.
        hasAlbumPermission = checkPermission(albumPermission)
    }

    // The title comes from a string resource, and the back arrow calls the caller's navigation
    // callback.
    AppScaffold(
        stringResource(R.string.title_system_permission_management),
        onBackClick = onNavigateBack
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .background(AppColors.white)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 顶部间距
            SpacerVertical(AppDimens.spacer8, AppColors.gray100)

            // 照相功能条目
            PermissionItem(
                title = stringResource(R.string.permission_camera_title),
                description = stringResource(R.string.permission_camera_desc),
                granted = hasCameraPermission,
                onClick = { openAppPermissionSettings() }
            )

            // Only the start edge is padded, so the divider is inset on the leading side and
            // reaches the trailing edge.
            HorizontalDivider(
                modifier = Modifier.padding(start = AppDimens.padding16),
                thickness = AppDimens.divider,
                color = AppColors.gray100
            )

            // 相册权限条目
            PermissionItem(
                title = "相册权限",
                description = "用于图片上传",
                granted = hasAlbumPermission,
                onClick = { openAppPermissionSettings() }
            )
        }
    }
}

/**
 * 单个权限管理条目组件
 * 完全使用 SettingsListItem 组件，显示标题和权限状态
 */
@Composable
private fun PermissionItem(
    title: String,
    description: String,
    granted: Boolean,
    onClick: () -> Unit
) {
    // The granted flag picks one of two string resources, so the row shows the current status
    // text.
    val statusText = if (granted) {
        stringResource(R.string.permission_granted)
    } else {
        stringResource(R.string.permission_not_granted)
    }

    // The click handler is passed through unchanged, and both rows supply the same settings
    // action, so either row opens the same page.
    SettingsListItem(
        title = title,
        descRes = statusText,
        showEndIcon = true,
        onClick = onClick
    )
}
