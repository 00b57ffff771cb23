/*
 * Holds two shared text styles in AppColors.gray900: title2 uses textSize18 at semibold weight,
 * and body uses textSize14 at normal weight.
 */
package flipboard.cn.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight

/**
 * 应用文字样式集合
 */
object AppTypography {
    val title2 = TextStyle(
        fontSize = AppDimens.textSize18,
        fontWeight = FontWeight.SemiBold,
        color = AppColors.gray900
    )
    val body = TextStyle(
        fontSize = AppDimens.textSize14,
        fontWeight = FontWeight.Normal,
        color = AppColors.gray900
    )
}
