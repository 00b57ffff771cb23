/*
 * Shows a feed item's article in an embedded WebView inside a detail screen, and lets the item be
 * shared through ContentShareable. The item constructor resolves a URL from the item, runs
 * setupWebView to bind and configure the WebView, then calls loadSourceUrl. While a page loads,
 * the chrome and view clients drive a progress bar or a loading indicator, hold back network
 * images, restore the saved scroll position, and start JavaScript hooks for translation. Detaching
 * from the window saves the scroll position and stops loading. An optional WebViewListener, taken
 * from the activity, receives the same load callbacks.
 */
package flipboard.gui.item

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.os.CountDownTimer
import android.os.SystemClock
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.annotation.StringRes
import androidx.core.view.ViewCompat
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature

import com.bytedance.applog.tracker.Tracker
import com.donkingliang.consecutivescroller.ConsecutiveScrollerLayout
import com.google.gson.Gson

import flipboard.activities.DetailActivity
import flipboard.app.FlipboardApplication
import flipboard.app.SaveArticlePositionManager
import flipboard.cn.R
import flipboard.gui.FLWebChromeClient
import flipboard.gui.FLWebView
import flipboard.gui.actionbar.FLToolbar
import flipboard.gui.javascriptInterface.ArticleBannerTopAdJavascriptInterface
import flipboard.gui.javascriptInterface.TranscodingArticleJavascriptInterface
import flipboard.gui.javascriptInterface.WeChatArticleJavascriptInterface
import flipboard.model.FeedItem
import flipboard.model.FlipboardAd
import flipboard.service.ContentShareable
import flipboard.service.FlipboardManager
import flipboard.toolbox.JavaUtil
import flipboard.util.FLWebViewClient
import flipboard.util.FlipboardUtil
import flipboard.util.SharePreferencesUtils
import flipboard.util.Log
import flipboard.util.defaultLog
import flipboard.util.hide
import flipboard.util.show
import flipboard.util.isHarmonyOs

import org.json.JSONException
import org.json.JSONObject

open class WebDetailView : InflateableDetailView, ContentShareable {
    internal val mgr: FlipboardManager = FlipboardManager.instance

    /**
     * Assigned only by bindPreviewViews, which setupWebView calls, so it stays null until
     * setupWebView has run.
     */
    var webView: FLWebView? = null
        private set
    internal var toolbar: FLToolbar? = null
    private var loadingIndicator: View? = null
    internal var webProgressBar: ProgressBar? = null
    private var textButton: Button? = null
    private var scrollView: ConsecutiveScrollerLayout? = null
    private var translateIcon: ImageView? = null
    private var countDownTimer: CountDownTimer? = null
    /**
     * Uptime in milliseconds of the last back press that was acted on; handleBackPressed uses it
     * to ignore presses less than 400 ms apart.
     */
    private var lastBackTime: Long = 0
    var webViewListener: WebViewListener? = null

    /**
     * Uses the item already held by the superclass and sets up the WebView, but loads no URL;
     * callers must load content later with loadSourceUrl or loadHtmlData.
     */
    constructor(activity: DetailActivity) : super(activity, null) {
        inflateLayout()

        if (activity is WebViewListener) webViewListener = activity
        DetailActivity.populateActionBar(this@WebDetailView, item, activity)

        setupWebView(this@WebDetailView.item)
    }

    constructor(activity: DetailActivity, item: FeedItem) : super(activity, item) {
        inflateLayout()

        if (activity is WebViewListener) {
            webViewListener = activity
        }
        DetailActivity.populateActionBar(this@WebDetailView, item, activity)
        // If no URL resolves, neither setupWebView nor loadSourceUrl runs, so webView stays null.
        // setupWebView must come first, because it binds webView and loadSourceUrl dereferences it
        // with !!.
        val sourceUrl = resolveSourceUrl(item)
        if (sourceUrl != null) {
            this.setupWebView(item)
            loadSourceUrl(sourceUrl)
        }
    }

    override fun getLayoutId(): Int {
        return if (isTablet) R.layout.detail_item_web_tablet else R.layout.detail_item_web
    }

    /**
     * Must be called on the UI thread. The local isTablet shadows the companion value and is read
     * fresh on each call: when orientation is locked it shows loadingIndicator, otherwise
     * webProgressBar. The fade-in plays only when canFlip() is true, and nothing happens if the
     * chosen view is missing or already visible.
     */
    fun showLoadingIndicator() {
        FlipboardUtil.assertUiThread("WebDetailView:showLoadingIndicator")
        val isTablet = FlipboardApplication.instance.isOrientationLocked()
        val indicator = if (isTablet) loadingIndicator else webProgressBar
        if (indicator != null && indicator.visibility != View.VISIBLE) {
            if (canFlip()) {
                val fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in)
                indicator.startAnimation(fadeIn)
            }
            indicator.visibility = View.VISIBLE
        }
    }

    /**
     * Prefers the item title and falls back to the page title; the result is an empty string,
     * never null, when both are missing.
     */
    override val sharingTitle: String get() {
        var title = item?.title
        if (TextUtils.isEmpty(title)) {
            title = webView?.title
        }
        return title ?: ""
    }

    /**
     * Prefers the item's sharing URL for its id and falls back to the URL currently loaded; an
     * empty string when neither exists.
     */
    override val sharingUrl: String get() {
        var url = item?.let { it.getSharingURL(it.id) }
        if (TextUtils.isEmpty(url)) {
            url = webView?.url
        }
        return url ?: ""
    }

    /**
     * The toolbar is looked up only on non-tablet layouts, so on tablets toolbar stays null and
     * the toolbar calls elsewhere in this class do nothing.
     */
    override fun onInflated() {
        if (!isTablet) {
            toolbar = findViewById<View>(R.id.toolbar) as? FLToolbar
            if (toolbar != null) {
                toolbar!!.setBackgroundColor(context!!.resources.getColor(R.color.white))
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The scroll offset is stored under the item id, and onPageFinished reads it back to
        // restore the position; 0 is stored when there is no scroll view.
        val itemId = item?.id
        itemId?.also {
            SaveArticlePositionManager.instance.saveArticlePosition(it,
                scrollView?.ownScrollY ?: 0)
        }
        webView?.apply {
            stopLoading()
        }
        countDownTimer?.cancel()
        countDownTimer = null
    }

    /**
     * Injects a top banner into the loaded page. The script adds it only when no #ad-top element
     * exists, so repeated calls don't duplicate it.
     */
    open fun injectTopAd(deeplink: String,
                         browserSafeLink: String,
                         imgUrl: String,
                         view: WebView?,
                         flipboardAd: FlipboardAd) {
        // The close button stops event propagation, so removing the banner does not also fire the
        // container's click. A click on the container calls window.deepLink, which is the
        // interface that loadSourceUrl registers. Every interpolated value goes through
        // escapeJsString, and the ad is first serialized to JSON with Gson.
        val script = "javascript:(function() {\n" +
                "\tvar topBanner = document.querySelector('#ad-top');\n" +
                "\tif (!topBanner) {\n" +
                "\t\tvar container = document.createElement('div');\n" +
                "\t\tcontainer.id = 'ad-top';\n" +
                "\t\tcontainer.style = 'position: relative; max-height: 88px; overflow: hidden; object-fit: cover;';\n" +
                "\t\tvar img = document.createElement('img');\n" +
                "\t\timg.id = 'fl-ad-img';\n" +
                "\t\timg.src = '${escapeJsString(imgUrl)}';\n" +
                "\t\timg.style = 'display: block; width:100%;';\n" +
                "\t\tcontainer.appendChild(img);\n" +
                "\t\tvar ad = document.createElement('div');\n" +
                "\t\tad.style =\n" +
                "    'position: absolute; bottom: 4px; right: 4px; padding: 1px 4px; border: 0.5px solid white; color: white; border-radius: 2px; font-size: 8px;';\n" +
                "\t\tad.innerHTML = '广告';\n" +
                "\t\tcontainer.appendChild(ad);\n" +
                "\t\tvar close = document.createElement('div');\n" +
                "\t\tclose.style =\n" +
                "    'position: absolute; bottom: -4px; left: 2px; width: 24px; height: 24px; font-size: 8px;';\n" +
                "\t\tclose.innerHTML =\n" +
                "    '<?xml version=\"1.0\" encoding=\"utf-8\"?><svg width=\"14px\" height=\"14px\" viewBox=\"0 0 24 24\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\"><path d=\"M18 6L6 18\" stroke=\"white\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/><path d=\"M6 6L18 18\" stroke=\"white\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/></svg>';\n" +
                "\t\tclose.onclick = function (e) {\n" +
                "\t\t\te.stopPropagation();\n" +
                "\t\t\tdocument.querySelector('#ad-top').remove();\n" +
                "\t\t};\n" +
                "\t\tcontainer.appendChild(close);\n" +
                "        var deeplink = '${escapeJsString(deeplink)}';\n" +
                "        var browserSafeLink = '${escapeJsString(browserSafeLink)}';\n" +
                "        var flipboardAd = '${escapeJsString(Gson().toJson(flipboardAd))}';\n" +
                "\t\tcontainer.onclick = function () {\n" +
                "\t\t\t\twindow.deepLink.processDeepLink(deeplink, browserSafeLink, flipboardAd);\n" +
                "\t\t\t};\n" +
                "\t\tvar body = document.querySelector('body');\n" +
                "\t\tbody.insertBefore(container, body.children[0]);\n" +
                "\t}\n" +
                "\t\n" +
                "\tvar isExists = Boolean(topBanner);\n" +
                "\tvar top1 = window.scrollY;\n" +
                "\treturn JSON.stringify({ top: top1, isExists: isExists });\n" +
                "})();"
        // The script returns a JSON string with the scroll offset and whether the banner already
        // existed, but no callback is passed, so that result is dropped.
        view?.evaluateJavascript(script, null)
    }

    // Escapes a value so it stays inside a single-quoted JavaScript string literal.
    private fun escapeJsString(value: String): String {
        // Backslashes are doubled first so the backslashes added by the later replacements are not
        // doubled again; for example it's becomes it\'s and a line break becomes \n.
        return value.replace("\\", "\\\\")
            .replace("'", "\\'")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
    }

    /**
     * URLs that pass isWeixinHostOrBlank are returned as they are. For any other item, a
     * transpiled item with a non-empty flitId gets getFlipmagRssNewURL(flitId), and every
     * remaining item gets flipmagRssURL, whether or not CDN logging is enabled.
     */
    open fun resolveSourceUrl(item: FeedItem): String? {
        val sourceURL = item.sourceURL
        val urlToLoad: String?
        if (FlipboardUtil.isWeixinHostOrBlank(sourceURL)) {
            urlToLoad = sourceURL
        } else if (FlipboardUtil.isCdnLogEnabled()) {
            if (item.flitTranspiled) {
                urlToLoad = if (!TextUtils.isEmpty(item.flitId)) {
                    item.getFlipmagRssNewURL(item.flitId)
                } else {
                    item.flipmagRssURL
                }
            } else {
                urlToLoad = item.flipmagRssURL
            }

        } else {
            if (item.flitTranspiled) {
                if (!TextUtils.isEmpty(item.flitId)) {
                    urlToLoad = item.getFlipmagRssNewURL(item.flitId)
                } else {
                    urlToLoad = item.flipmagRssURL
                }
            } else {
                urlToLoad = item.flipmagRssURL
            }
        }
        return urlToLoad
    }

    @SuppressLint("JavascriptInterface")
    open fun setupWebView(item: FeedItem?) {
        defaultLog().debug("itemUrlUrlUrl:" + item?.sourceURL)
        // These lookups must come before the WebView settings, and bindPreviewViews must run
        // before them, because webView is assigned only there and every later webView?. call would
        // otherwise do nothing.
        loadingIndicator = findViewById<View>(R.id.loading_indicator_with_text) as View?
        scrollView = findViewById<View>(R.id.scrollView) as ConsecutiveScrollerLayout?
        translateIcon = findViewById<View>(R.id.iv_translate) as ImageView?

        val activity = context as Activity
        bindPreviewViews()
        if (activity is OnViewSizeChangedListener) {
            webView?.setOnViewSizeChangedListener(activity)
        }
        // Alpha 1 out of 255 makes the background practically transparent while still being a
        // color other than fully transparent.
        webView?.setBackgroundColor(Color.argb(1, 0, 0, 0))
        webView?.settings?.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            layoutAlgorithm = android.webkit.WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            setBuiltInZoomControls(true)
            setSupportZoom(true)
            displayZoomControls = false
            setLoadWithOverviewMode(true)
            useWideViewPort = true
            setPluginState(android.webkit.WebSettings.PluginState.ON)
            setAppCacheEnabled(true)
            setAppCachePath(activity.applicationContext.cacheDir.path)
            // Cached content is used whenever it is present, even if stale, and the network is
            // used only when nothing is cached.
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            setSupportMultipleWindows(true)
            mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        webView?.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY

        webProgressBar = findViewById<View>(R.id.web_loading_progress) as? ProgressBar
        // The progress-driven chrome client is installed only when the layout has a progress bar;
        // otherwise WebView keeps its default chrome client and the listener gets no progress
        // callbacks.
        if (webProgressBar != null) {
            webView?.webChromeClient = object : FLWebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    webViewListener?.onProgressChanged(view, newProgress)
                    // When a new load begins after an earlier one finished, the bar is GONE at
                    // alpha 0, so its alpha is reset to 1 before it is shown again.
                    if (newProgress < 100 && webProgressBar?.visibility == View.GONE) {
                        webProgressBar?.alpha = 1.0f
                        webProgressBar?.visibility = View.VISIBLE
                        toolbar?.setDividerEnabled(false)
                    }
                    // Each callback animates from the current value to newProgress over 200 ms, so
                    // a jump from 10 to 70 moves smoothly instead of snapping.
                    val progressAnimator = ObjectAnimator.ofInt(webProgressBar, "progress", newProgress)
                    progressAnimator.duration = 200
                    progressAnimator.interpolator = LinearInterpolator()
                    progressAnimator.start()
                    // At 100 the bar fades out over 500 ms. The end action hides it and sets
                    // progress back to 0, so the next load animates upward from 0 and not down
                    // from 100.
                    if (newProgress == 100) {
                        toolbar?.setDividerEnabled(true)
                        ViewCompat.animate(webProgressBar!!)
                            .setDuration(500)
                            .alpha(0.0f)
                            .withLayer()
                            .withEndAction(object : Runnable {
                                override fun run() {
                                    webProgressBar?.visibility = View.GONE
                                    webProgressBar?.progress = 0
                                    countDownTimer?.cancel()
                                    countDownTimer = null
                                }
                            })
                            .start()
                    }
                }
            }
        }

        // Forced dark mode is applied only when the WebView supports it and isHarmonyOs() is true;
        // the saved setting under key_dark_mode_setting then chooses on or off, with off as the
        // default.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)
            && isHarmonyOs())
        {
            if (SharePreferencesUtils.getBoolean(activity, "key_dark_mode_setting", false)) {
                WebSettingsCompat.setForceDark(webView!!.settings, WebSettingsCompat.FORCE_DARK_ON)
            } else {
                WebSettingsCompat.setForceDark(webView!!.settings, WebSettingsCompat.FORCE_DARK_OFF)
            }
        }
        webView?.webViewClient = object : FLWebViewClient(activity, item) {
            override fun onLoadResource(wv: WebView?, url: String?) {
                super.onLoadResource(wv, url)
            }

            // Network images, blocked in onPageStarted, are allowed again here so they load after
            // the page itself. The scroll position saved by onDetachedFromWindow is then restored.
            override fun onPageFinished(view: WebView?, url: String?) {
                this@WebDetailView.webViewListener?.onPageFinished(view, url)
                webView?.settings?.blockNetworkImage = false
                webViewListener?.onReceivedTitle(view, url)
                super.onPageFinished(view, url)
                scrollView?.scrollTo(0, SaveArticlePositionManager.instance.getArticlePosition(item?.id))
                scrollView?.checkLayoutChange()
                this@WebDetailView.hideLoadingIndicator()
                // Pages that match isWeixinHostOrBlank or contain mp.weixin.qq.com get the WeChat
                // hook. All other pages get the transcoding hook and a check for whether the
                // translate icon should be shown.
                if (url != null) {
                    if (FlipboardUtil.isWeixinHostOrBlank(url) || url.contains("mp.weixin.qq.com")) {
                        FLWebView.onWeChatPageLoaded(view)
                    } else {
                        FLWebView.onTranscodingPageLoaded(view)
                        this@WebDetailView.refreshTranslateVisibility()
                    }
                }
            }

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                webViewListener?.onPageStarted(view, url, favicon)
                super.onPageStarted(view, url, favicon)
                this@WebDetailView.showLoadingIndicator()
                // Stops network images from loading until onPageFinished clears the flag.
                webView?.settings?.blockNetworkImage = true
            }

            // On an error the indicator is hidden here, because onPageFinished may not be the step
            // that hides it.
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String, failingUrl: String?) {
                webViewListener?.onReceivedError(view, errorCode, description, failingUrl)
                super.onReceivedError(view, errorCode, description, failingUrl)
                this@WebDetailView.hideLoadingIndicator()
            }
        }

        translateIcon?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Tracker.onClick(v)
                this@WebDetailView.toggleTranslation()
            }
        })
    }

    fun loadHtmlData(html: String) {
        webView!!.loadData(html, "text/html", "utf-8")
    }

    fun loadSourceUrl(sourceUrl: String) {
        log.info("load url in webdetailView %s", sourceUrl)
        // Both interfaces are registered under the name imageListener, so a page sees only the one
        // chosen by its URL. The deepLink interface is always added, because the banner script
        // from injectTopAd calls it. Interfaces are added before loadUrl so that the page being
        // loaded can see them.
        if (FlipboardUtil.isWeixinHostOrBlank(sourceUrl) || sourceUrl.contains("mp.weixin.qq.com")) {
            webView?.addJavascriptInterface(WeChatArticleJavascriptInterface(context), "imageListener")
        } else {
            webView?.addJavascriptInterface(TranscodingArticleJavascriptInterface(context), "imageListener")
        }
        webView?.addJavascriptInterface(ArticleBannerTopAdJavascriptInterface(context), "deepLink")
        webView!!.loadUrl(sourceUrl)
    }

    fun loadUrlWithViewport(sourceUrl: String, wideViewport: Boolean) {
        // One flag drives both wide-viewport and overview mode, and it is applied before the load
        // so the new page uses it.
        webView?.settings.apply {
            this?.useWideViewPort = wideViewport
            this?.setLoadWithOverviewMode(wideViewport)
        }
        loadSourceUrl(sourceUrl)
    }

    fun handleBackPressed(): Boolean {
        val now = SystemClock.uptimeMillis()
        var handled = false
        // A press is ignored while the manager reports a touch in progress, or within 400 ms of
        // the last press that was acted on. For example, presses at 1000 and 1300 ms act once, and
        // a press at 1450 ms acts again. The method returns true only when the WebView actually
        // went back in its history.
        if (!mgr.isTouchHandled && now - lastBackTime >= 400) {
            lastBackTime = now
            webView?.apply {
                if (canGoBack()) {
                    goBack()
                    handled = true
                }
            }
        }
        return handled
    }

    fun hideLoadingIndicator() {
        val isTablet = FlipboardApplication.instance.isOrientationLocked()
        val indicator = if (isTablet) loadingIndicator else webProgressBar
        // The same orientation check as showLoadingIndicator chooses the indicator. Work runs on
        // the main thread, and the view becomes GONE only after a delay equal to the fade-out
        // duration, or at once when canFlip() is false, so the animation is not cut short.
        if (indicator != null && indicator.visibility == View.VISIBLE) {
            mgr.runOnMainThread(object : Runnable {
                override fun run() {
                    var delay = 0
                    if (canFlip()) {
                        val fadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out)
                        indicator.startAnimation(fadeOut)
                        delay = fadeOut.duration.toInt()
                    }
                    mgr.postToMainDelayed(delay.toLong(), object : Runnable {
                        override fun run() {
                            indicator.visibility = View.GONE
                        }
                    })
                }
            })
        }
    }

    /**
     * Binds webView to the preview WebView, hides the scroll view and shows the original preview
     * container; setupWebView depends on this assignment.
     */
    fun bindPreviewViews() {
        webView = findViewById<View>(R.id.web_preview) as? FLWebView
        scrollView?.hide()
        findViewById<View>(R.id.web_preview_original)?.show()
    }

    /**
     * The button is inflated once and added to the toolbar; later calls only replace its text and
     * click listener. The call does nothing when there is no toolbar.
     */
    fun setToolbarTextButton(@StringRes textRes: Int, onClickListener: View.OnClickListener) {
        toolbar?.run {
            if (textButton == null) {
                textButton = LayoutInflater.from(this@WebDetailView.context).inflate(R.layout.toolbar_text_button, this,
                    false) as Button
                addView(textButton)
            }
            textButton?.let {
                it.setText(textRes)
                it.setOnClickListener(onClickListener)
            }
        }
    }

    public fun toggleTranslation() {
        val javaScript = "toggleTranslation()"
        // evaluateJavascript gives back the script result encoded as JSON. A returned string such
        // as "{\"after\":true}", with its outer quotes, loses every double quote to become
        // {\after\:true}. Each backslash is then turned into a double quote, which gives
        // {"after":true}. The icon then shows cancel-translate when after is true, and translate
        // otherwise.
        webView?.evaluateJavascript(javaScript, object : ValueCallback<String> {
            public override fun onReceiveValue(str: String?) {
                if (!TextUtils.isEmpty(str)) {
                    val finalStr = str!!.replace("\"", "").replace("\\", "\"")
                    try {
                        val jsonObject = JSONObject(finalStr)
                        if (jsonObject.has("after")) {
                            val after = jsonObject.getBoolean("after")
                            translateIcon?.setImageResource(if (after) R.drawable.cancel_translate_icon else R.drawable.translate_icon)
                        }
                    } catch (e: JSONException) {
                        FLWebViewClient.logger.error(e)
                    }
                }
            }
        })
    }

    fun refreshTranslateVisibility() {
        val javaScript = "hasTranslation()"
        webView?.evaluateJavascript(javaScript, object : ValueCallback<String> {
            public override fun onReceiveValue(str: String?) {
                // Results of 5 characters or fewer, such as null or false, are skipped. Otherwise
                // Java escapes are undone, and the first and last characters, the outer quotes,
                // are removed before parsing. For example "{\"hasTranslation\":true}" becomes
                // {"hasTranslation":true}, and the icon is shown. A parse failure is logged and
                // leaves the icon as it was.
                if (!TextUtils.isEmpty(str) && str!!.length > 5) {
                    val escapeUnicode = JavaUtil.unescapeJava(str)
                    try {
                        val removeQuotesStr =
                            escapeUnicode.substring(1, escapeUnicode.length - 1)
                        val jsonObject = JSONObject(removeQuotesStr)
                        if (jsonObject.has("hasTranslation")) {
                            val hasTranslation = jsonObject.getBoolean("hasTranslation")
                            translateIcon?.setVisibility(if (hasTranslation) View.VISIBLE else View.GONE)
                        }
                    } catch (e: JSONException) {
                        FLWebViewClient.logger.error(e)
                    }
                }
            }
        })
    }

    companion object {
        @JvmField
        val log = Log.getLog("WebDetailView")

        /**
         * Computed once when the class loads, unlike the per-call orientation checks in
         * showLoadingIndicator and hideLoadingIndicator; getLayoutId and onInflated use this
         * value.
         */
        @JvmField
        val isTablet: Boolean = FlipboardApplication.instance.isOrientationLocked()
    }

}
