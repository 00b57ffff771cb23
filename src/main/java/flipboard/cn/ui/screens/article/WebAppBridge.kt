/*
 * Exposes openDeeplink to page JavaScript. It parses a JSON argument for "url", runs the deep-link
 * callback on the main thread, and blocks the JavaScript thread until that callback finishes. It
 * then answers with a JSON status string.
 */
package flipboard.cn.ui.screens.article

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import java.util.concurrent.CountDownLatch
import org.json.JSONObject

/**
 * WebAppBridge with deepLink support.
 * Calls onOpenDeepLink on main thread synchronously via CountDownLatch,
 * returning result as JSON string to H5.
 */
internal class WebAppBridge(
    private val onOpenDeepLink: (String) -> Boolean,
) {
    private val mainHandler = Handler(Looper.getMainLooper())

    @JavascriptInterface
    fun openDeeplink(paramsJson: String?): String {
        return try {
            // Null input is treated as an empty object, so it gets the url-required reply.
            // Malformed JSON throws and is answered from the catch block.
            val url = JSONObject(paramsJson ?: "{}").optString("url")
            if (url.isNullOrEmpty()) {
                return """{"ok":false,"message":"url is required"}"""
            }
            var result = false
            val latch = CountDownLatch(1)
            mainHandler.post {
                result = onOpenDeepLink(url)
                latch.countDown()
            }
            // There is no timeout, so the reply waits until the main thread runs the posted block.
            latch.await()
            if (result) {
                """{"ok":true}"""
            } else {
                """{"ok":false,"message":"not handled"}"""
            }
        } catch (e: Exception) {
            """{"ok":false,"message":${JSONObject.quote(e.message ?: "error")}}"""
        }
    }
}
