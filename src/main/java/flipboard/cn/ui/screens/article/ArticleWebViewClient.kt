/*
 * Steers link handling and load state for the article WebView. App-scheme links go to the
 * deep-link callback, while other non-web schemes are blocked and passed through shared Compose
 * state to a confirmation dialog. http(s) loads stay in the WebView, and both page callbacks end
 * loading and show the view.
 */
package flipboard.cn.ui.screens.article

import android.os.Handler
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.MutableState

/**
 * WebViewClient that updates the article screen's Compose state.
 */
internal class ArticleWebViewClient(
    private val isWebViewVisible: MutableState<Boolean>,
    private val isLoading: MutableState<Boolean>,
    private val onOpenDeepLink: (String) -> Boolean,
    private val pendingExternalUrl: MutableState<String?>,
    private val showExternalLinkDialog: MutableState<Boolean>
) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val url = request?.url?.toString() ?: return false
        if (url.startsWith("flipboardcn://") && onOpenDeepLink(url)) {
            return true
        }

        val isHttp = url.startsWith("http://") || url.startsWith("https://")
        if (!isHttp) {
            // The state update is posted to the main looper, while returning true cancels the load
            // right away.
            Handler(Looper.getMainLooper()).post {
                pendingExternalUrl.value = url
                showExternalLinkDialog.value = true
            }
            return true
        }
        return false
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        if (!isWebViewVisible.value) isWebViewVisible.value = true
        isLoading.value = false
    }

    override fun onPageCommitVisible(view: WebView?, url: String?) {
        super.onPageCommitVisible(view, url)
        if (!isWebViewVisible.value) isWebViewVisible.value = true
        isLoading.value = false
    }
}
