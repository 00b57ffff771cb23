/*
 * Supplies text lambdas for settings dialogs: OK and cancel button labels in RowScope, and a
 * logout confirmation question.
 */
package flipboard.cn.ui.screens.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import flipboard.cn.ui.theme.AppColors

val settingsConfirmButtonText: @Composable (RowScope.() -> Unit) = {
    Text(text = "确定", color = AppColors.orangeRed)
}

/**
 * No color is given, so this label uses Material Text's default color, unlike the orange-red
 * confirm label.
 */
val settingsCancelButtonText: @Composable (RowScope.() -> Unit) = {
    Text(text = "取消")
}

val logoutConfirmText: @Composable (() -> Unit) = {
    Text("确认退出登录吗?")
}
