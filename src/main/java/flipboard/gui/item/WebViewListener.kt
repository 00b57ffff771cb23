/*
 * Bundles WebView page events into one listener: start, load error, finish, loading progress and
 * received title. The view and text parameters are nullable, as in Android's WebView callbacks.
 */
package flipboard.gui.item

import android.graphics.Bitmap
import android.webkit.WebView

interface WebViewListener {
    fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?)
    fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?)
    fun onPageFinished(view: WebView?, url: String?)
    fun onProgressChanged(view: WebView?, newProgress: Int)
    fun onReceivedTitle(view: WebView?, title: String?)
}
