/*
 * Supplies a static composition local whose default is a default-valued BackgroundTheme.
 */
package flipboard.cn.ui.theme

import androidx.compose.runtime.staticCompositionLocalOf

val LocalBackgroundTheme =
    staticCompositionLocalOf { BackgroundTheme() }
