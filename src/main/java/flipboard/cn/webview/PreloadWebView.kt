/*
 * Keeps one spare WebView, built with the application context when the main thread goes idle or
 * after a 5-second fallback, whichever comes first. takeOrCreate hands the spare over once and
 * clears it, or builds a fresh view. The spare is only weakly held, so it may be collected before
 * use.
 */
package flipboard.cn.webview

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import java.lang.ref.WeakReference

object PreloadWebView {

    private var preloaded: WeakReference<WebView>? = null
    private var isPreloadScheduled = false
    private val mainHandler = Handler(Looper.getMainLooper())

    fun schedulePreload(context: Context) {
        // Skips when a preload is pending or a spare is still alive, so repeated calls don't stack
        // triggers.
        if (isPreloadScheduled || preloaded?.get() != null) return
        isPreloadScheduled = true
        val appContext = context.applicationContext

        // Fallback: if main thread stays busy for a while, still preload after 5s
        mainHandler.postDelayed({
            if (isPreloadScheduled && preloaded?.get() == null) {
                val wv = createWebView(appContext)
                preloaded = WeakReference(wv)
            }
            // Clears the flag whether or not this run built the view, so a later schedulePreload
            // can arm again.
            isPreloadScheduled = false
        }, 5000)

        // Preload WebView when main thread is idle
        Looper.getMainLooper().queue.addIdleHandler {
            if (isPreloadScheduled && preloaded?.get() == null) {
                val wv = createWebView(appContext)
                preloaded = WeakReference(wv)
                isPreloadScheduled = false
            }
            false // one-shot
        }
    }

    fun takeOrCreate(context: Context): WebView {
        val wv = preloaded?.get()
        return if (wv != null) {
            preloaded = null
            wv
        } else {
            // Built with the caller's context, not the application context used for preloads.
            createWebView(context)
        }
    }

    private fun createWebView(context: Context): WebView {
        return WebView(context).apply {
            settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
                loadWithOverviewMode = true
                useWideViewPort = true
                setSupportZoom(true)
                cacheMode = WebSettings.LOAD_DEFAULT
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                defaultTextEncodingName = "utf-8"
                userAgentString = userAgentString + " Flipboard/7.0.4"
            }
            // Render with a hardware layer
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }
    }
}
