/*
 * Dispose callback for an effect that registers nothing.
 */
package flipboard.cn.ui.screens.webview

import androidx.compose.runtime.DisposableEffectResult

class OnDispose18() : DisposableEffectResult {
    override fun dispose() {
        // 无需处理
    }
}
