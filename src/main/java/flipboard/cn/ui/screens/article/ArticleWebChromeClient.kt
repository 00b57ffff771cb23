/*
 * Reveals the article WebView before the page finishes, by setting the shared visibility flag once
 * loading progress passes 88.
 */
package flipboard.cn.ui.screens.article

import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.compose.runtime.MutableState

/**
 * WebChromeClient that shows the WebView once loading is nearly complete.
 */
internal class ArticleWebChromeClient(
    private val isWebViewVisible: MutableState<Boolean>
) : WebChromeClient() {
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        // The check keeps later progress events from rewriting the state once it is already true.
        if (newProgress > 88 && !isWebViewVisible.value) {
            isWebViewVisible.value = true
        }
    }
}
