/*
 * Holds composable button-label lambdas for dialog buttons, each rendering a confirm or cancel
 * string resource through AppText inside a RowScope.
 */
package flipboard.cn.ui.components

import androidx.compose.runtime.Composable
import flipboard.cn.R

object AppDialogLambdas {
val confirmButton1: @Composable() (androidx.compose.foundation.layout.RowScope.() -> Unit) = { AppText(R.string.btn_confirm) }
val cancelButton1: @Composable() (androidx.compose.foundation.layout.RowScope.() -> Unit) = { AppText(R.string.btn_cancel) }
/**
 * Same label as confirmButton1, but a separate lambda instance.
 */
val confirmButton2: @Composable() (androidx.compose.foundation.layout.RowScope.() -> Unit) = { AppText(R.string.btn_confirm) }
val cancelButton2: @Composable() (androidx.compose.foundation.layout.RowScope.() -> Unit) = { AppText(R.string.btn_cancel) }
}
