/*
 * Renders the app's standard text button. It is a Material 3 Button with square corners, theme
 * colors for the enabled and disabled states, fixed padding and a label taken from a string
 * resource id. Callers pass the label and click handler, and may also pass colors, a modifier and
 * the enabled flag. A private preview shows the button with the app name.
 */
package flipboard.cn.ui.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import flipboard.cn.R
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens
import flipboard.cn.util.NoRippleInteractionSource

/**
 * Preview-only sample, stretched to full width, with a click that does nothing.
 */
@Preview
@Composable
private fun PreviewAppButton() {
    AppButton(
        textResId = R.string.app_name,
        modifier = Modifier.fillMaxWidth(),
        onClick = { },
    )
}

@Composable
fun AppButton(
    textResId: Int,
    modifier: Modifier = Modifier,
    containerColor: Color = AppColors.orangeRed,
    contentColor: Color = AppColors.white,
    disabledContainerColor: Color = AppColors.gray200,
    disabledContentColor: Color = AppColors.white,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    // remember keeps one NoRippleInteractionSource across recompositions, so the Button gets the
    // same instance each time rather than a new one per redraw.
    val interactionSource = remember { NoRippleInteractionSource() }
    // When enabled is false, Material 3 switches to the two disabled colors and ignores clicks.
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = RectangleShape,
        interactionSource = interactionSource,
        colors = ButtonDefaults.buttonColors(
            containerColor = containerColor,
            contentColor = contentColor,
            disabledContainerColor = disabledContainerColor,
            disabledContentColor = disabledContentColor,
        ),
        contentPadding = PaddingValues(horizontal = AppDimens.padding24, vertical = AppDimens.padding12),
    ) {
        // The label always uses size 16 and normal weight; only its resource id varies.
        AppText(text = textResId, fontSize = AppDimens.textSize16, fontWeight = FontWeight.Normal)
    }
}
