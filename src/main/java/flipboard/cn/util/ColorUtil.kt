/*
 * Converts a hex color string to a Compose Color. Null, empty, non-hex or wrong-length input
 * returns transparent.
 */
package flipboard.cn.util

import androidx.compose.ui.graphics.Color

/**
 * Parses "#RRGGBB" (opaque) or "#AARRGGBB"; anything else yields transparent.
 */
fun String?.toColor(): Color {
    if (isNullOrEmpty()) return Color.Transparent
    return try {
        var value = removePrefix("#").toLong(16)
        when (length) {
            // length counts the "#", so "#FF0000" has length 7 and gets full alpha added, becoming
            // 0xFFFF0000.
            7 -> value = value or 0xFF000000L
            9 -> Unit
            else -> throw IllegalArgumentException("Unsupported color format: $this")
        }
        Color(value)
    } catch (e: Exception) {
        Color.Transparent
    }
}
