/*
 * Holds fixed Color constants that do not follow the light or dark theme, kept in one object so
 * every caller shares the same values.
 */
package flipboard.cn.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * 应用颜色集合
 *
 * 非主题感知颜色
 */
object AppColors {
    // 强调色
    val tomato = Color(0xFFE12828)
    val lipstick = Color(0xFFC02D31)
    val darkSkyBlue = Color(0xFF4A90E2)
    val blueberry = Color(0xFF4D4296)
    val orangeRed = Color(0xFFF52828)
    val pale = Color(0xFFE8E7E3)

    // 黑白透明度
    val black = Color(0xFF000000)
    /**
     * The leading byte is alpha: 0xD4 is 212 of 255, about 83%, just as 0x80 is about 50% and 0x19
     * about 10%.
     */
    val black83 = Color(0xD4000000)
    val black50 = Color(0x80000000)
    val black35 = Color(0x59000000)
    val black15 = Color(0x26000000)
    val black10 = Color(0x19000000)

    // 灰度
    val gray900 = Color(0xFF333333)
    val gray800 = Color(0xFF444444)
    val gray600 = Color(0xFF666666)
    val gray500 = Color(0xFF9B9B9B)
    val gray400 = Color(0xFF999999)
    val gray200 = Color(0xFFD8D8D8)
    val gray100 = Color(0xFFEEEEEE)
    val gray50 = Color(0xFFF0F0F0)
    val gray25 = Color(0xFFF6F5F2)
    val gray10 = Color(0xFFF7F7F7)

    val white = Color(0xFFFFFFFF)
    val transparent = Color(0x00000000)
}
