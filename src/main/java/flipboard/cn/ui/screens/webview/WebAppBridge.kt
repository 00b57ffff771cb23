/*
 * Handles a page's openDeeplink call by parsing the JSON argument and reading "url". It runs the
 * deep-link callback on the main thread while the calling thread waits. It then returns a JSON
 * status string.
 */
package flipboard.cn.ui.screens.webview

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import java.util.concurrent.CountDownLatch
import org.json.JSONObject

/**
 * WebView JS Bridge：供页面调用 openDeeplink(paramsJson)。
 */
class WebAppBridge(
    private val onOpenDeepLink: (String) -> Boolean
) {
    /**
     * Bound to the main looper so onOpenDeepLink runs on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())


    @JavascriptInterface
    fun openDeeplink(paramsJson: String?): String {
        return try {
            // A null argument parses as an empty object and ends in "url is required".
            val json = paramsJson ?: "{}"
            val obj = JSONObject(json)
            val url = obj.optString("url")
            if (url.isEmpty()) {
                return """{"ok":false,"message":"url is required"}"""
            }
            var handled = false
            // The calling thread blocks here until the posted callback counts down, so handled is
            // read only after it is set.
            val latch = CountDownLatch(1)
            mainHandler.post {
                handled = onOpenDeepLink(url)
                latch.countDown()
            }
            latch.await()
            if (handled) """{"ok":true}""" else """{"ok":false,"message":"not handled"}"""
        } catch (e: Exception) {
            """{"ok":false,"message":${JSONObject.quote(e.message ?: "error")}}"""
        }
    }
}
