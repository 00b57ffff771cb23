/*
 * Wraps composable content in Material 3 theming with the brand light color scheme and the shared
 * typography.
 */
package flipboard.cn.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme

// Brand colors; every other role keeps the Material 3 default.
private val LightColorScheme = lightColorScheme(
    primary              = AppColors.orangeRed,
    secondary            = AppColors.tomato,
    tertiary             = AppColors.lipstick,
    onSurfaceVariant     = AppColors.orangeRed,
    surfaceContainerHigh = AppColors.white,
)

@Composable
fun FbTheme(
    content: @Composable () -> Unit,
) {
    // Only the light scheme is ever passed, so the theme does not follow system dark mode.
    MaterialTheme(
        colorScheme = LightColorScheme,
        typography = typography,
        content = content,
    )
}
