package flipboard.cn.ui.screens.article

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

import flipboard.cn.ui.components.AppText
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens

/**
 * Held as a top-level value so the same lambda instance is reused on every recomposition. The
 * RowScope receiver lets it fill a button's content slot; it shows "Leave".
 */
private val leaveButtonLambda: @Composable RowScope.() -> Unit = {
    AppText(
        text = "离开",
        color = Color(0xFF2196F3),
        fontSize = AppDimens.textSize14
    )
}
/**
 * Shown as "Cancel", in the same blue and size as the leave button so the two actions match.
 */
private val cancelButtonLambda: @Composable RowScope.() -> Unit = {
    AppText(
        text = "取消",
        color = Color(0xFF2196F3),
        fontSize = AppDimens.textSize14
    )
}
private val titleLambda: @Composable () -> Unit = {
    AppText(
        text = "提示",
        fontSize = AppDimens.textSize18,
        fontWeight = FontWeight.Bold
    )
}
/**
 * Asks whether the user wants to leave for another app.
 */
private val messageLambda: @Composable () -> Unit = {
    AppText(
        text = "您需要离开红板报前往其他应用吗？",
        color = AppColors.gray900,
        fontSize = AppDimens.textSize16
    )
}
