/*
 * Four composable lambdas, each rendering one AppText: a bold title at size 18, a gray body
 * question at size 16, and two labels at size 14 in the same blue. The last two take a RowScope
 * receiver, so they can only be invoked inside a Row scope.
 */
package flipboard.cn.ui.screens.webview

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import flipboard.cn.ui.components.AppText
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens

/**
 * 外部链接确认弹窗的文本内容
 */
internal val lambda_758503514: @Composable () -> Unit = {
    AppText(
        text = "提示",
        fontSize = AppDimens.textSize18,
        fontWeight = FontWeight.Bold,
    )
}

internal val lambda_1530972903: @Composable () -> Unit = {
    AppText(
        text = "您需要离开红板报前往其他应用吗？",
        fontSize = AppDimens.textSize16,
        color = AppColors.gray900,
    )
}

/**
 * Label for the leave action.
 */
internal val lambda_1732486239: @Composable RowScope.() -> Unit = {
    AppText(
        text = "离开",
        fontSize = AppDimens.textSize14,
        color = Color(0xFF2196F3),
    )
}

/**
 * Label for the cancel action.
 */
internal val lambda_2016471777: @Composable RowScope.() -> Unit = {
    AppText(
        text = "取消",
        fontSize = AppDimens.textSize14,
        color = Color(0xFF2196F3),
    )
}
