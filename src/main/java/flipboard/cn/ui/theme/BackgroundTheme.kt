/*
 * Holds a background color and tonal elevation, defaulting to white with an unspecified elevation.
 */
package flipboard.cn.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

data class BackgroundTheme(
    val color: Color = AppColors.white,
    val tonalElevation: Dp = Dp.Unspecified
)
