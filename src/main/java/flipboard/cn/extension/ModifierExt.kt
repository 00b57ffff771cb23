/*
 * Makes a clickable modifier with no press feedback. composed gives each use site its own
 * remembered interaction source, and indication = null draws nothing on press.
 */
package flipboard.cn.extension

import androidx.compose.foundation.clickable
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.runtime.remember
import flipboard.cn.util.NoRippleInteractionSource

/**
 * 无波纹点击
 */
fun Modifier.noRippleClickable(onClick: () -> Unit): Modifier = composed {
    clickable(
        interactionSource = remember { NoRippleInteractionSource() },
        indication = null,
        onClick = onClick
    )
}
