package flipboard.cn.ui.screens.webview

import android.os.Handler
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.MutableState

class WebViewScreenClient internal constructor(
    private val isWebViewVisibleDelegate: MutableState<Boolean>,
    private val isLoadingDelegate: MutableState<Boolean>,
    private val onOpenDeepLink: (String) -> Boolean,
    private val pendingExternalUrlDelegate: MutableState<String>,
    private val showExternalLinkDialogDelegate: MutableState<Boolean>
) : WebViewClient() {
    override fun onPageFinished(view: WebView?, urlStr: String?) {
        super.onPageFinished(view, urlStr)
        if (!isWebViewVisibleDelegate.value) {
            isWebViewVisibleDelegate.value = true
        }
        // Cleared on every finished page, even when the view was already visible.
        isLoadingDelegate.value = false
    }

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {
        // Without a request or URL, false lets the WebView handle it.
        val urlStr = request?.url?.toString() ?: return false
        if (urlStr.startsWith("flipboardcn://")) {
            if (onOpenDeepLink(urlStr)) return true
        }
        // 非 http/https 的外部 URL 需要用户确认
        if (!urlStr.startsWith("http://") && !urlStr.startsWith("https://")) {
            // Posted to the main looper, so the state changes after this callback returns.
            Handler(Looper.getMainLooper()).post {
                pendingExternalUrlDelegate.value = urlStr
                showExternalLinkDialogDelegate.value = true
                }
            // True stops the WebView from loading the URL itself.
            return true
        }
        // http and https links load in place.
        return false
    }
}
