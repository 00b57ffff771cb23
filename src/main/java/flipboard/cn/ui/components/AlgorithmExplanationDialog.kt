/*
 * Material 3 alert dialog showing an algorithm's name as title and its explanation as a scrollable
 * body. The confirm button and any dismiss request, such as a back press or a tap outside, both
 * call onDismiss. The caller hides the dialog by leaving it out of composition.
 */
package flipboard.cn.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import flipboard.cn.R
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens

/**
 * 算法说明弹窗：标题为算法名称，正文可滚动
 */
@Composable
fun AlgorithmExplanationDialog(
    algorithmName: String,
    explanation: String,
    onDismiss: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) {
                // Uses the string-resource overload of AppText for the button label.
                AppText(R.string.btn_confirm, color = AppColors.orangeRed)
            }
        },
        title = {
            AppText(
                text = algorithmName,
                color = AppColors.gray900,
                fontSize = AppDimens.textSize18,
                fontWeight = FontWeight.SemiBold
            )
        },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                // Wrapped in a vertically scrolling Column, so a long explanation scrolls inside
                // the dialog rather than running past it.
                AppText(
                    text = explanation,
                    color = AppColors.gray600,
                    fontSize = AppDimens.textSize14,
                    lineHeight = AppDimens.textSize20
                )
            }
        },
        containerColor = AppColors.white
    )
}
