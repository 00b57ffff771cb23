/*
 * Loads queued web pages one at a time in a hidden WebView so they are fetched in the background.
 * Callers add URLs through queuePreload or queuePreloadImmediately, which check the config flag,
 * Wi‑Fi and a MainActivity context, and they can withdraw URLs with removePreloadItem.
 * startPreload binds the WebView built by obtainWebViewToPreloadPages and schedules a timer task
 * that takes the front URL and loads it. It also schedules a later switch to settings without
 * images or JavaScript. After stopPreload unbinds the WebView, any timer run still consumes queued
 * URLs but loads nothing.
 */
package flipboard.service

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import com.bytedance.applog.tracker.Tracker

import flipboard.activities.MainActivity
import flipboard.io.NetworkManager
import flipboard.util.FlipboardUtil
import flipboard.util.HandlerTimer
import flipboard.util.Log
import flipboard.util.runDelayed
import flipboard.util.runOnMainThread

/**
 * 预加载网页
 */
object PreloadWebPageManager {
    /** The object itself, as its callers name it. */
    @JvmField
    val instance = this

    private val log = Log.create("PreloadWebPageManager", FlipboardUtil.isCdnLogEnabled())
    /**
     * Set by startPreload and cleared by stopPreload; the timer task and usePoorWebSettings act
     * only while it is set.
     */
    private var webView: WebView? = null
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Both settings are read once, when the object is first used, so later config changes are not
     * seen; false here makes queuePreload drop every URL.
     */
    val preloadEnabled = FlipboardManager.instance.getConfigSetting().PreloadEnabled
    /**
     * Passed to the timer as its interval, and tripled to time the switch to cheaper settings.
     */
    private val preloadInterval = FlipboardManager.instance.getConfigSetting().PreloadInterval

    /**
     * Uses the default capacity of five; see PreloadQueue for how it overwrites entries when full.
     */
    private val preloadQueue = PreloadQueue<String>()
    private val timer = HandlerTimer()

    /**
     * 马上添加到预加载列表的头部
     * @param url String?
     */
    fun addItemToPreloadImmediately(url: String?) {
        if (url != null) {
            // The offer is posted through runOnMainThread, so it may land after this call returns;
            // because offerFirst replaces a head that has not yet loaded, two quick immediate URLs
            // leave only the second at the front.
            runOnMainThread {
                preloadQueue.offerFirst(url)
            }
            log.debug("append $url to preload immediately")
        }
    }

    /**
     * 创建WebView
     * @param activity Activity
     * @return WebView
     */
    fun obtainWebViewToPreloadPages(activity: Activity): WebView {
        // Builds a full-size, fully transparent WebView for the caller to attach; pages load
        // without the cache, and dialogs and console output are swallowed.
        return WebView(activity).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            settings.javaScriptEnabled = true
            settings.cacheMode = WebSettings.LOAD_NO_CACHE
            alpha = 0.0f
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) // 5.0以上运行混合模式
                settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

            settings.blockNetworkImage = false
            settings.javaScriptCanOpenWindowsAutomatically = false
            settings.loadsImagesAutomatically = true
            settings.pluginState = WebSettings.PluginState.OFF
            settings.setSupportMultipleWindows(false)

            webChromeClient = object : WebChromeClient() {
                override fun onReceivedTitle(view: WebView?, title: String?) {
                    log.debug("onReceivedTitle $title")
                    super.onReceivedTitle(view, title)
                }

                override fun onConsoleMessage(
                    consoleMessage: String?,
                    lineNumber: Int,
                    sourceID: String?
                ) {

                }

                // Returning true marks the message as handled, so it is not passed on to the
                // default console logging.
                override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                    //屏蔽网页的控制台输出
                    return true
                }

                // 屏蔽网页弹窗
                override fun onJsAlert(
                    view: WebView?,
                    url: String?,
                    message: String?,
                    result: JsResult?
                ): Boolean {
                    // Cancelling the result and returning true tells WebView the dialog was
                    // handled, so nothing is shown and the page's script resumes.
                    result?.cancel()
                    return true
                }

                // 屏蔽网页弹窗
                override fun onJsConfirm(
                    view: WebView?,
                    url: String?,
                    message: String?,
                    result: JsResult?
                ): Boolean {
                    result?.cancel()
                    return true
                }

                // 屏蔽网页弹窗
                override fun onJsPrompt(
                    view: WebView?,
                    url: String?,
                    message: String?,
                    defaultValue: String?,
                    result: JsPromptResult?
                ): Boolean {
                    result?.cancel()
                    return true
                }

                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                }

            }

            webViewClient = object : WebViewClient() {

                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    // Returning false lets this WebView load navigations and redirects itself
                    // instead of handing them elsewhere.
                    return false
                }

                override fun onLoadResource(view: WebView?, url: String?) {//加载资源
                    super.onLoadResource(view, url)
                    // Resource logging runs only when CDN logging is on; the suffix check matches
                    // jpg, gif and png files and also anything ending in js.
                    if (!FlipboardUtil.isCdnLogEnabled()) return

                    if (url != null && (url.endsWith("jpg") || url.endsWith("gif") || url.endsWith("png") || url.endsWith(
                            "js"
                        ))
                    ) {
                        log.debug("onLoadResource loading image resource $url")
                    }
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    // Page start and finish are reported to Tracker before the default handling
                    // runs.
                    Tracker.onPageFinished(this, view, url)
                    super.onPageFinished(view, url)
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    Tracker.onPageStarted(this, view, url, favicon)
                    super.onPageStarted(view, url, favicon)
                }
            }
        }
    }

    /**
     * 添加到预加载列表中
     * @param context Context 上下文
     * @param url String 地址
     */
    fun queuePreload(context: Context?, url: String?, immediately: Boolean = false) {
        // Drops the URL when preloading is off, the context is null, the device is not on Wi‑Fi,
        // or the URL is null or only whitespace.
        if (!preloadEnabled || context == null || !NetworkManager.instance.isOnWifi() || url == null || url.isBlank())
            return

        // Only a MainActivity context queues anything; URLs from other contexts are ignored
        // without a log line.
        if (context is MainActivity) {
            if (immediately) {
                addItemToPreloadImmediately(url)
            } else {
                // Unlike the immediate and remove paths, this offer runs directly on the caller's
                // thread and not through runOnMainThread.
                preloadQueue.offerLast(url)
                log.debug("append $url to preload")
            }
        }
    }

    /**
     * 开始预加载
     * @param webView WebView
     */
    fun startPreload(webView: WebView) {
        this.webView = webView

        // On each timer run, the front URL is removed and loaded into whichever WebView is bound
        // at that moment.
        timer.scheduleTask({
            val url = preloadQueue.takeFirst()
            if (url != null) {
                this@PreloadWebPageManager.webView?.loadUrl(url)
                log.debug("real load $url ")
            }
        }, preloadInterval)


        // 延迟切换为低消耗的网页配置
        runDelayed(3 * preloadInterval) {
            // For example, an interval of 2000 gives a delay of 6000 in the same units before
            // images and JavaScript are turned off.
            usePoorWebSettings()
        }
    }

    /**
     * 停止预加载
     */
    fun stopPreload() {
        log.debug("stopPreload")

        // Only the reference is cleared; the queue keeps its URLs, and later timer runs remove
        // them without loading.
        webView = null
    }

    /**
     * 使用极差的网页加载配置，降低消耗
     */
    private fun usePoorWebSettings() {
        log.debug("usePoorWebSettings")
        // Acts only on the WebView bound when the delay ends, so nothing changes if stopPreload
        // ran first; the new settings affect pages loaded afterwards.
        webView?.apply {
            settings.loadsImagesAutomatically = false
            settings.blockNetworkImage = false
            settings.javaScriptEnabled = false
        }
    }

    /**
     * 马上预加载该地址
     * @param context Context
     * @param url String?
     */
    fun queuePreloadImmediately(context: Context?, url: String?) {
        // Same checks as queuePreload, but the URL overwrites the queue head instead of joining
        // the tail.
        queuePreload(context, url, immediately = true)
    }

    /**
     * 删除列表中的地址
     * @param url String?
     */
    fun removePreloadItem(url: String?) {
        if (url != null) {
            // Runs on the main thread and removes the first matching URL; a URL the timer has
            // already taken is no longer found.
            runOnMainThread {
                preloadQueue.removeItem(url)
                log.debug("removePreloadItem $url")
            }
        }
    }
}
