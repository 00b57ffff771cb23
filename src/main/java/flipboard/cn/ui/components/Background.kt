/*
 * Fills its space with a Surface styled by LocalBackgroundTheme and hosts the given content on it.
 */
package flipboard.cn.ui.components

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.LocalAbsoluteTonalElevation
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import flipboard.cn.ui.theme.LocalBackgroundTheme

@Composable
fun FbBackground(
    // 传给 Surface 的修饰符（会追加 fillMaxSize）
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    val theme = LocalBackgroundTheme.current
    // Unspecified theme values fall back to a transparent color and zero tonal elevation, so a
    // theme that sets neither leaves the background untinted.
    val color = if (theme.color == Color.Unspecified) Color.Transparent else theme.color
    val tonalElevation = if (theme.tonalElevation == Dp.Unspecified) 0.dp else theme.tonalElevation

    Surface(
        modifier = modifier
            .fillMaxSize(),
        color = color,
        tonalElevation = tonalElevation
    ) {
        // 将内容的 LocalAbsoluteTonalElevation 重置为 0
        CompositionLocalProvider(LocalAbsoluteTonalElevation provides 0.dp) {
            // Surface adds its tonalElevation to LocalAbsoluteTonalElevation for its content;
            // resetting it stops nested surfaces from tinting as if stacked on this background.
            content()
        }
    }
}
