/*
 * Holds fixed composable lambdas for an account-deactivation dialog. The confirm and cancel labels
 * take a RowScope receiver, so they can be passed as button content. The title and message take no
 * receiver. Each is a top-level val, so one lambda instance is shared.
 */
package flipboard.cn.ui.screens.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import flipboard.cn.ui.components.AppText
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens

val confirmButtonText: @Composable (RowScope.() -> Unit) = {
    AppText(
        text = "确认",
        color = AppColors.orangeRed,
        fontSize = AppDimens.textSize14
    )
}

val cancelButtonText: @Composable (RowScope.() -> Unit) = {
    AppText(
        text = "取消",
        color = AppColors.gray600,
        fontSize = AppDimens.textSize14
    )
}

val dialogTitle: @Composable (() -> Unit) = {
    AppText(
        text = "注销您的帐户",
        color = AppColors.gray900,
        fontSize = AppDimens.textSize18,
        fontWeight = FontWeight.SemiBold
    )
}

/**
 * The message says the account is kept for 30 days after deactivation. The 30 appears only in this
 * text and is not computed here.
 */
val dialogMessage: @Composable (() -> Unit) = {
    AppText(
        text = "您的帐户在注销后会保留30天, 30天后系统会完成注销。",
        color = AppColors.gray600,
        fontSize = AppDimens.textSize14
    )
}
