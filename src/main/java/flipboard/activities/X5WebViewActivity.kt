/*
 * Shows one web page in a full-screen web view that is set up from launch extras or from saved
 * state. createIntent packs the url, the title and three flags into extras. onCreate reads them
 * back before calling super.onCreate, then builds the toolbar menu, normalizes the url, applies
 * settings, attaches the clients and loads the page. The url and title fields are shared by the
 * menu handlers, the title callback, buildFeedItem and onSaveInstanceState, so a key renamed in
 * one place must be renamed in createIntent, onCreate and onSaveInstanceState too.
 */
package flipboard.activities

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.bytedance.applog.tracker.Tracker

import flipboard.cn.R
import flipboard.gui.FLTextView
import flipboard.gui.FLToast
import flipboard.gui.FLWebView
import flipboard.gui.actionbar.FLToolbar
import flipboard.gui.view.WebProgress
import flipboard.model.FeedItem
import flipboard.toolbox.AndroidUtil
import flipboard.util.share.SocialHelper

/**
 * The field initializers are only placeholders, because onCreate overwrites all five fields from
 * the extras or the saved bundle.
 */
class X5WebViewActivity : FeedActivity() {

    private lateinit var toolbar: FLToolbar
    private var title: String = ""
    private var url: String = ""
    private var titleBarShown = true
    private var userAgentFormat = true
    private var canSwipeBack = true

    override fun getStatusBarColor(): Int {
        return resources.getColor(R.color.color_F7F7F7)
    }

    companion object {
        /**
         * These extra keys must match the ones read in onCreate and written in
         * onSaveInstanceState. A null url or title is read back as an empty string.
         */
        fun createIntent(
            context: Context,
            url: String?,
            title: String?,
            titleBarShown: Boolean,
            userAgentFormat: Boolean,
            canSwipeBack: Boolean
        ): Intent {
            return Intent(context, X5WebViewActivity::class.java).apply {
                putExtra("url", url)
                putExtra("title", title)
                putExtra("title_bar_isshow", titleBarShown)
                putExtra("usage_agent_format", userAgentFormat)
                putExtra("can_swipe_back", canSwipeBack)
            }
        }
    }

    fun isWebPage(): Boolean {
        return true
    }

    override fun getPageName(): String {
        return "X5WebViewActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A fresh launch reads the intent extras. After recreation the saved bundle is used
        // instead, and its booleans read as false if a key is missing.
        if (savedInstanceState == null) {
            val extras = intent
            if (extras != null) {
                title = extras.getStringExtra("title") ?: ""
                url = extras.getStringExtra("url") ?: ""
                titleBarShown = extras.getBooleanExtra("title_bar_isshow", false)
                userAgentFormat = extras.getBooleanExtra("usage_agent_format", true)
                canSwipeBack = extras.getBooleanExtra("can_swipe_back", true)
            }
        } else {
            title = savedInstanceState.getString("title") ?: ""
            url = savedInstanceState.getString("url") ?: ""
            titleBarShown = savedInstanceState.getBoolean("title_bar_isshow")
            userAgentFormat = savedInstanceState.getBoolean("usage_agent_format")
            canSwipeBack = savedInstanceState.getBoolean("can_swipe_back")
        }
        super.onCreate(savedInstanceState)
        setSwipeBackEnabled(canSwipeBack)
        setupStatusBar()
        setContentView(R.layout.x5webview_activity)
        toolbar = findViewById(R.id.toolbar)
        // The cast requires the toolbar's title view to be an FLTextView. Single-line with end
        // ellipsis keeps long titles to one row.
        val titleView = toolbar.titleView as FLTextView
        titleView.setSingleLine(true)
        titleView.ellipsize = TextUtils.TruncateAt.END

        // The menu items and their click handler exist only when the title bar is shown.
        if (titleBarShown) {
            toolbar.title = title
            val menu = toolbar.menu
            menu.add(Menu.NONE, R.id.copy_current_link, 0, "复制链接")
            menu.add(Menu.NONE, R.id.menu_item_view_on_web, Menu.NONE, R.string.view_on_web_popover)
            menu.add(Menu.NONE, R.id.menu_item_view_share, Menu.NONE, R.string.share_button)
            toolbar.addMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.copy_current_link -> {
                        // This runs on click, after the normalization below, so a url that was
                        // empty at launch is seen here as the placeholder.
                        if (TextUtils.isEmpty(url) || url == "about:blank") {
                            FLToast.showFailureToast(this@X5WebViewActivity, "复制出错了")
                        } else {
                            AndroidUtil.copyToClipboard(this@X5WebViewActivity, url)
                            FLToast.showSuccessToast(this@X5WebViewActivity, "复制成功")
                        }
                    }
                    R.id.menu_item_view_on_web -> {
                        // Returning true still marks the click as handled, even though nothing
                        // opens.
                        if (url == "about:blank") return@addMenuItemClickListener true
                        val uri = Uri.parse(url)
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        intent.putExtra("com.android.browser.application_id", "flipboard")
                        startActivity(intent)
                    }
                    R.id.menu_item_view_share -> {
                        // buildFeedItem reads the web view's title at the moment of the click.
                        SocialHelper.showShareSheet(this, buildFeedItem(), null, null, null)
                    }
                }
                true
            }
        }
        // An empty url becomes a fixed placeholder so loadUrl never gets an empty string, and the
        // menu items treat that placeholder as having no url.
        if (TextUtils.isEmpty(url)) {
            url = "about:blank"
        } else {
            val uri = Uri.parse(url)
            if (uri != null && TextUtils.isEmpty(uri.scheme)) {
                url = ("http://$url")
            }
        }
        initWebSettings()
        // All the lookups use the same view id, so both clients, the settings and the load all
        // target one web view.
        findViewById<WebView>(flipboard.app.R.id.x5_webview)?.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                com.bytedance.applog.tracker.Tracker.onPageStarted(
                    this, view, url, favicon
                )
                super.onPageStarted(view, url, favicon)
            }

            // Every navigation is loaded in this same web view. Returning true tells the web view
            // that the override has handled it.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                return true
            }
            override fun onPageFinished(view: WebView?, url: String?) {
                Tracker.onPageFinished(this, view, url)
                // The progress bar is shown at the end of onCreate and hidden here when a page
                // finishes.
                findViewById<WebProgress>(flipboard.app.R.id.web_progress).hide()
                super.onPageFinished(view, url)
            }
        }
        findViewById<WebView>(flipboard.app.R.id.x5_webview).webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(webView: WebView, pageTitle: String) {
                super.onReceivedTitle(webView, pageTitle)
                // A title passed at launch always wins over the page's own title. With neither,
                // the title is cleared.
                if (titleBarShown) {
                    if (!TextUtils.isEmpty(title)) {
                        toolbar.setTitle(title)
                    } else if (!TextUtils.isEmpty(pageTitle)) {
                        toolbar.setTitle(pageTitle)
                    } else {
                        toolbar.setTitle("")
                    }
                }
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // newProgress goes from 0 to 100 as the page loads.
                findViewById<WebProgress>(flipboard.app.R.id.web_progress).setProgress(newProgress)
            }
        }
        // Loading starts only after the settings and both clients are attached, so the first page
        // already uses them.
        findViewById<WebView>(flipboard.app.R.id.x5_webview)?.loadUrl(url)
        findViewById<WebProgress>(flipboard.app.R.id.web_progress).show()
    }

    private fun buildFeedItem(): FeedItem {
        // sourceURL is the normalized launch url, not whatever page in-page navigation has reached
        // since.
        val feedItem = FeedItem("post")
        feedItem.sourceURL = url
        var title = findViewById<WebView>(flipboard.app.R.id.x5_webview)?.title
        // The title falls back to a fixed string when the web view has none, for example before
        // any page has loaded.
        if (title == null) {
            title = "Flipboard"
        }
        feedItem.title = title
        return feedItem
    }

    private fun initWebSettings() {
        // JavaScript and DOM storage are enabled for page scripts. LOAD_NO_CACHE sends each load
        // to the network even though the app cache is enabled.
        val webSettings = findViewById<WebView>(flipboard.app.R.id.x5_webview).settings
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.allowFileAccess = false
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS)
        webSettings.setSupportZoom(false)
        webSettings.useWideViewPort = true
        webSettings.setAppCacheEnabled(true)
        webSettings.domStorageEnabled = true
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE)
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        // When the flag is set, the default user agent is passed through FLWebView.formatUserAgent
        // and replaced with the result.
        if (userAgentFormat) {
            val userAgent = webSettings.userAgentString
            webSettings.userAgentString = FLWebView.formatUserAgent(userAgent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The web view is destroyed after super.onDestroy. The null-safe call skips this if the
        // view is not found.
        findViewById<WebView>(flipboard.app.R.id.x5_webview)?.destroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("title", title)
        // This saves the normalized url, so a recreated activity reloads that url rather than the
        // raw extra.
        outState.putString("url", url)
        outState.putBoolean("title_bar_isshow", titleBarShown)
        outState.putBoolean("usage_agent_format", userAgentFormat)
        outState.putBoolean("can_swipe_back", canSwipeBack)
    }
}
