/*
 * Updates two Compose states from page events: it shows the WebView once loading passes 88
 * percent, and it stores each non-blank page title.
 */
package flipboard.cn.ui.screens.webview

import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.compose.runtime.MutableState

class WebViewScreenChromeClient internal constructor(
    private val isWebViewVisibleDelegate: MutableState<Boolean>,
    private val pageTitleDelegate: MutableState<String>
) : WebChromeClient() {
   override fun onProgressChanged(view: WebView?, newProgress: Int) {
       super.onProgressChanged(view, newProgress)
       // Reveals the page before onPageFinished; the check writes the state only once.
       if (newProgress > 88 && !isWebViewVisibleDelegate.value) {
           isWebViewVisibleDelegate.value = true
       }
   }

   override fun onReceivedTitle(view: WebView?, title: String?) {
       super.onReceivedTitle(view, title)
       // Null or blank titles are ignored, keeping the previous title.
       if (!title.isNullOrBlank()) {
           pageTitleDelegate.value = title
           }
   }
}
