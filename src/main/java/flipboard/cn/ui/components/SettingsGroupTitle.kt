/*
 * Full-width section header for settings lists. It shows a string resource in small gray text on a
 * light gray band.
 */
package flipboard.cn.ui.components

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens

/**
 * 设置分组标题（灰底小字）
 */
@Composable
fun SettingsGroupTitle(
    @StringRes titleResId: Int,
    modifier: Modifier = Modifier
) {
    // Modifier order matters here. fillMaxWidth and background come before padding, so the gray
    // fills the whole padded width while the padding only insets the text.
    AppText(
        text = titleResId,
        modifier = modifier
            .fillMaxWidth()
            .background(AppColors.gray100)
            .padding(
                start = AppDimens.padding16,
                top = AppDimens.padding12,
                end = AppDimens.padding16,
                bottom = AppDimens.padding4
            ),
        color = AppColors.gray400,
        fontSize = AppDimens.textSize12
    )
}
