/*
 * Shows one web page in an AgentWeb view, with an optional toolbar that can copy, open or share
 * the page link. Launch options arrive as intent extras built by createIntent, or come back from
 * the saved-state bundle after the activity is recreated. Either way they are read before
 * super.onCreate runs. The URL is then normalized and handed to AgentWeb together with custom
 * settings, a logging web view client and a chrome client that keeps the toolbar title current.
 * Back presses and key events go to AgentWeb first, and the activity uses its own handling only
 * when AgentWeb does not consume them.
 */
package flipboard.activities

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.Browser
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import com.bytedance.applog.tracker.Tracker
import com.just.agentweb.AbsAgentWebSettings
import com.just.agentweb.AgentWeb
import com.just.agentweb.IAgentWebSettings
import flipboard.cn.R
import flipboard.gui.FLTextView
import flipboard.gui.FLToast
import flipboard.gui.FLWebView
import flipboard.gui.actionbar.FLToolbar
import flipboard.model.FeedItem
import flipboard.toolbox.AndroidUtil
import flipboard.util.share.SocialHelper
import flipboard.util.Log
import flipboard.util.FlipboardUtil
import flipboard.util.statusbar.StatusBarUtil

class AgentWebViewActivity : FeedActivity() {
    /**
     * One logger is used by the activity and by its web view and chrome clients.
     */
    private val log: Log = Log.create("AgentWebViewActivity", FlipboardUtil.isCdnLogEnabled())
    /**
     * Assigned in onCreate right after setContentView; lateinit, so any access before that throws.
     */
    private lateinit var mToolbar: FLToolbar

    /**
     * 标题 title
     * 链接 url
     * 是否显示标题栏
     * 是否需要UA格式化
     * 是否支持滑动返回
     */
    private var title: String = ""
    /**
     * Holds the normalized URL after onCreate, so the copy, open and share actions and the saved
     * state all see the corrected form.
     */
    private var url: String = ""
    private var titleBarIsShow = true
    private var usageAgentFormat = true
    private var canSwipeBack = true
    /**
     * Null until onCreate builds it; every use goes through a safe call.
     */
    private var agentWeb: AgentWeb? = null

    override fun getUsageName(): String {
        return "agent_webview"
    }

    fun getThemeColor(): Int {
        return resources.getColor(R.color.color_F7F7F7)
    }

    fun hasOwnToolbar(): Boolean {
        return true
    }

    override fun onBackPressed() {
        // A false result from back() finishes the activity. If agentWeb is null the comparison
        // yields false, so finish() is not called here.
        if (agentWeb?.back() == false) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // 如果系统回收了Activity，不执行这里的代码。
        if (savedInstanceState == null) {
            intent?.run {
                title = getStringExtra(KEY_PARAM_TITLE) ?: ""
                url = getStringExtra(KEY_PARAM_URL) ?: ""
                // A missing extra hides the title bar here, even though the field and createIntent
                // both default to true.
                titleBarIsShow = getBooleanExtra(KEY_PARAM_TITLE_BAR_IS_SHOW, false)
                usageAgentFormat = getBooleanExtra(KEY_PARAM_USAGE_AGENT_FORMAT, true)
                canSwipeBack = getBooleanExtra(KEY_PARAM_CAN_SWIPE_BACK, true)
            }
        } else {
            title = savedInstanceState.getString(KEY_PARAM_TITLE) ?: ""
            url = savedInstanceState.getString(KEY_PARAM_URL) ?: ""
            // Bundle.getBoolean defaults to false, but onSaveInstanceState always writes all three
            // flags.
            titleBarIsShow = savedInstanceState.getBoolean(KEY_PARAM_TITLE_BAR_IS_SHOW)
            usageAgentFormat = savedInstanceState.getBoolean(KEY_PARAM_USAGE_AGENT_FORMAT)
            canSwipeBack = savedInstanceState.getBoolean(KEY_PARAM_CAN_SWIPE_BACK)
        }
        // The flags are set before super.onCreate so the base activity starts with the final
        // values.
        super.onCreate(savedInstanceState)

        setSwipeBackEnabled(canSwipeBack)
        StatusBarUtil.setLightStatusBar(this, true)
        setContentView(R.layout.activity_agent_web_view)
        // The toolbar title is forced to a single line, cut with an ellipsis at the end.
        mToolbar = findViewById(R.id.toolbar)
        (mToolbar.titleView as FLTextView).apply {
            setSingleLine()
            ellipsize = TextUtils.TruncateAt.END
        }

        // Menu entries and their click handling exist only when the title bar is shown.
        if (titleBarIsShow) {
            mToolbar.title = title
            mToolbar.menu.run {
                add(0, R.id.copy_current_link,0,"复制链接")
                add(0, R.id.menu_item_view_on_web, 0, R.string.view_on_web_popover)
                add(0, R.id.menu_item_view_share, 0, R.string.share_button)
            }

            // Returns true for every item, including ids not listed in the when.
            mToolbar.addMenuItemClickListener { menuItem ->
                when (menuItem.itemId) {
                    R.id.copy_current_link -> {
                        // Copies the normalized URL, which after onCreate is never empty, since an
                        // empty value became about:blank.
                        if (TextUtils.isEmpty(this.url)) {
                            FLToast.showFailureToast(this, "复制出错了")
                        } else {
                            AndroidUtil.copyToClipboard(this, url)
                            FLToast.showSuccessToast(this, "复制成功")
                        }
                    }
                    R.id.menu_item_view_on_web->{
                        val uri = Uri.parse(url)
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        // Tags the browser intent with an application id, so the browser can reuse
                        // one window for pages opened by this app.
                        intent.putExtra(Browser.EXTRA_APPLICATION_ID, "flipboard")
                        startActivity(intent)
                    }
                    R.id.menu_item_view_share->{
                        // Shares a FeedItem built from the current URL and page title.
                        SocialHelper.showShareSheet(this, buildFeedItem(), null, null, null)
                    }
                }
                return@addMenuItemClickListener true
            }

        }

        // 修正传入的URL：空链接改为空白页，缺少协议的补上http。
        if (TextUtils.isEmpty(url)) {
            url = "about:blank"
        } else {
            val currentURI: Uri = Uri.parse(url)
            if (currentURI != null) {
                if (TextUtils.isEmpty(currentURI.scheme)) {
                    url = "http://$url"
                }
            }
        }

        agentWeb = AgentWeb.with(this)
            .setAgentWebParent(
                findViewById<ViewGroup>(R.id.container),
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )
            .useDefaultIndicator(R.color.webview_progress_color)
            .setAgentWebWebSettings(createWebSettings())
            .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
            .setWebViewClient(object : WebViewClient() {
                override fun onPageStarted(webView: WebView?, url: String?, favicon: Bitmap?) {
                    // Reports the page start to Tracker before the default handling.
                    Tracker.onPageStarted(this, webView, url, favicon)
                    super.onPageStarted(webView, url, favicon)
                    log.info("onPageStarted() url = $url")
                }

                override fun onReceivedError(
                    webView: WebView?,
                    webResourceRequest: WebResourceRequest?,
                    webResourceError: WebResourceError?
                ) {
                    log.info("onReceivedError() error = $webResourceError")
                    super.onReceivedError(webView, webResourceRequest, webResourceError)
                }

                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    // Logs the web view's current URL rather than the URL of the request, then
                    // keeps the default loading decision.
                    val url = view?.url
                    log.info("shouldOverrideUrlLoading() url = $url")
                    return super.shouldOverrideUrlLoading(view, request)
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    Tracker.onPageFinished(this, view, url)
                    super.onPageFinished(view, url)
                }
            })
            .setWebChromeClient(object : WebChromeClient() {

                override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                    log.info("onConsoleMessage() message = ${consoleMessage?.message()}, lineNumber = ${consoleMessage?.lineNumber()}")
                    return super.onConsoleMessage(consoleMessage)
                }

                // Title priority: the title passed in at launch, then the page title, then an
                // empty string. With launch title "" and page title "News", the toolbar shows
                // "News".
                override fun onReceivedTitle(view: WebView?, title: String?) {
                    super.onReceivedTitle(view, title)
                    if (titleBarIsShow) {
                        if (!TextUtils.isEmpty(this@AgentWebViewActivity.title)) {
                            mToolbar.title = this@AgentWebViewActivity.title
                        } else if (!TextUtils.isEmpty(title)) {
                            mToolbar.title = title
                        } else {
                            mToolbar.title = ""
                        }
                    }
                }
            })
            .createAgentWeb()
            .ready()
            .go(url)

        agentWeb?.webCreator?.webView?.apply {
            // Downloads are not run in the web view. The download URL is handed to an ACTION_VIEW
            // intent, and mime type, user agent, content disposition and length are ignored.
            setDownloadListener { url: String?, _: String?, _: String?, _: String?, _: Long ->
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                startActivity(intent)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Lets AgentWeb release its web view after the activity's own teardown.
        this.agentWeb?.webLifeCycle?.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the fields as they stand after onCreate, so the URL stored here is the normalized
        // one.
        outState.putString(KEY_PARAM_TITLE, title)
        outState.putString(KEY_PARAM_URL, url)
        outState.putBoolean(KEY_PARAM_TITLE_BAR_IS_SHOW, titleBarIsShow)
        outState.putBoolean(KEY_PARAM_USAGE_AGENT_FORMAT, usageAgentFormat)
        outState.putBoolean(KEY_PARAM_CAN_SWIPE_BACK, canSwipeBack)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // A null event skips AgentWeb and returns the default result. Otherwise AgentWeb handles
        // the key first, with a null agentWeb counted as not handled.
        return (this.agentWeb?.handleKeyEvent(keyCode, event ?: return super.onKeyDown(keyCode, event))
            ?: false)
                || super.onKeyDown(keyCode, event)
    }

    /**
     * AgentWeb设置
     */
    private fun createWebSettings(): IAgentWebSettings<*> {
        return object : AbsAgentWebSettings() {

            /**
             * Left empty, so the settings object takes no AgentWeb reference.
             */
            override fun bindAgentWebSupport(agentWeb: AgentWeb?) {
            }

            override fun toSetting(view: WebView?): IAgentWebSettings<*> {
                // The base settings are applied first, and the lines below then override them.
                super.toSetting(view)
                view?.settings?.loadWithOverviewMode = true
                view?.settings?.useWideViewPort = true
                // Formats the user agent through FLWebView only when the launch flag asks for it.
                if (usageAgentFormat && view != null) {
                    view.settings?.userAgentString = FLWebView.formatUserAgent(view.settings?.userAgentString)
                }
                return this
            }
        }
    }

    private fun buildFeedItem(): FeedItem {
        return FeedItem("post").apply {
            sourceURL = this@AgentWebViewActivity.url
            // Falls back to "Flipboard" when the web view or its title is null.
            title = agentWeb?.webCreator?.webView?.title ?: "Flipboard"
        }
    }

    companion object {

        private const val KEY_PARAM_URL = "url"
        private const val KEY_PARAM_TITLE = "title"
        private const val KEY_PARAM_TITLE_BAR_IS_SHOW = "title_bar_isshow"
        private const val KEY_PARAM_USAGE_AGENT_FORMAT = "usage_agent_format"
        private const val KEY_PARAM_CAN_SWIPE_BACK = "can_swipe_back"

        /**
         * @param title          标题
         * @param url            加载的url
         * @param titleBarIsShow 是否显示标题栏
         */
        fun createIntent(
            context: Context,
            url: String? = null,
            title: String? = null,
            titleBarIsShow: Boolean = true,
            usageAgentFormat: Boolean = true,
            canSwipeBack: Boolean = true
        ): Intent {
            return Intent(
                context,
                AgentWebViewActivity::class.java
            ).apply {
                // A null url or title is stored as a null extra, which onCreate turns into an
                // empty string.
                putExtra(KEY_PARAM_URL, url)
                putExtra(KEY_PARAM_TITLE, title)
                putExtra(KEY_PARAM_TITLE_BAR_IS_SHOW, titleBarIsShow)
                putExtra(KEY_PARAM_USAGE_AGENT_FORMAT, usageAgentFormat)
                putExtra(KEY_PARAM_CAN_SWIPE_BACK, canSwipeBack)
            }
        }
    }
}
