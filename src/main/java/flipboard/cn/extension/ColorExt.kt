/*
 * Treats a color as dark when its weighted 0–255 luminance is below 128.
 */
package flipboard.cn.extension

import androidx.compose.ui.graphics.Color

fun Color.isDark(): Boolean {
    return (this.red * 255 * 0.2126 +
            this.green * 255 * 0.7152 +
            this.blue * 255 * 0.0722) < 128
}
