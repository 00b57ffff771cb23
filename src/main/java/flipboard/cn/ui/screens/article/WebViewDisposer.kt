/*
 * dispose fetches the view model's WebView and removes it from its parent ViewGroup. Nothing
 * happens if there is no WebView or no such parent.
 */
package flipboard.cn.ui.screens.article

import android.view.ViewGroup
import androidx.compose.runtime.DisposableEffectResult

/**
 * DisposableEffectResult for WebView cleanup when composable leaves composition.
 */
internal class WebViewDisposer(
    private val viewModel: ArticleDetailViewModel
) : DisposableEffectResult {
    override fun dispose() {
        val wv = viewModel.getWebView()
        (wv?.parent as? ViewGroup)?.removeView(wv)
    }
}
