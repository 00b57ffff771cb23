/*
 * Wraps the Material 3 HorizontalDivider so dividers default to the app's AppDimens.divider
 * thickness and gray200 color.
 */
package flipboard.cn.ui.components

import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens

/**
 * App 统一分隔线
 */
@Composable
fun AppDivider(
    modifier: Modifier = Modifier,
    thickness: Dp = AppDimens.divider,
    color: Color = AppColors.gray200
) {
    // The caller's modifier, thickness and color pass through unchanged.
    HorizontalDivider(
        modifier = modifier,
        thickness = thickness,
        color = color
    )
}
