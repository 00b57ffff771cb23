/*
 * Dispose callback that detaches the view model's WebView from its parent ViewGroup.
 */
package flipboard.cn.ui.screens.webview

import android.view.ViewGroup
import androidx.compose.runtime.DisposableEffectResult

class OnDispose16(
    private val viewModel: WebViewViewModel
) : DisposableEffectResult {
    override fun dispose() {
        // 离开页面时从父容器分离，但不销毁
        viewModel.webView?.let { wv ->
            (wv.parent as? ViewGroup)?.removeView(wv)
        }
    }

}
