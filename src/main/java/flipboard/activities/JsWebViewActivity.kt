/*
 * Hosts a web page inside an AgentWeb container built on a BridgeWebView, so page scripts can call
 * named native handlers and native code can call page functions. onCreate reads the url, title,
 * title-bar flag and hashtag from the intent or saved state, normalises the url, loads it, and
 * registers handlers for the title, swipe-back, full screen, style, login, deep links, device info
 * and sharing. Share data is pulled from the page's shareInfo() function whenever a page finishes
 * loading and kept in shareInfo, which the share button, the share-result path in onActivityResult
 * and shareAppLink all read. Image file picking goes through request code 10000, with
 * filePathCallback holding the WebView's pending request until the result arrives.
 */
package flipboard.activities

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.ConsoleMessage
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.BridgeWebViewClient
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.github.lzyzsd.jsbridge.DefaultHandler
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.just.agentweb.AbsAgentWebSettings
import com.just.agentweb.AgentWeb
import com.just.agentweb.IAgentWebSettings
import flipboard.app.DeepLinkRouter
import flipboard.app.R
import flipboard.event.RecreateMainPageEvent
import flipboard.gui.FLWebView
import flipboard.io.GlideApp
import flipboard.json.JsonSerializationWrapper
import flipboard.model.ActionURL
import flipboard.model.App
import flipboard.model.Device
import flipboard.model.JsWebInfo
import flipboard.model.JsWebUser
import flipboard.model.ShareInfo
import flipboard.service.FlipboardManager
import flipboard.toolbox.JavaUtil
import flipboard.toolbox.persist.FileUtils
import flipboard.util.ActivityUtil
import flipboard.util.FLWebUtil
import flipboard.util.registerSubscriber
import flipboard.util.showToast
import flipboard.util.share.SocialShareHelper
import flipboard.util.share.SocialSharePostStatusHelper
import flipboard.util.statusbar.StatusBarUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale
import flipboard.util.FlipboardUtil
import flipboard.util.Log


class JsWebViewActivity : FeedActivity() {
    private val logger = Log.create("JsWebViewActivity", FlipboardUtil.isCdnLogEnabled())
    private var url = ""
    private var pageTitle = ""
    private var titleBarShown = false
    private var hashtag = ""
    /**
     * Null until onCreate builds it; every later use goes through a null check or a safe call.
     */
    private var agentWeb: AgentWeb? = null
    /**
     * Holds the WebView's pending file-chooser request from onShowFileChooser until
     * onFileChooserResult answers it and clears it.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    private var fileCallback: ValueCallback<Uri>? = null
    /**
     * Starts empty and is replaced by whatever the page's shareInfo() returns, so the share button
     * falls back to fetching when its url is still empty.
     */
    private var shareInfo: ShareInfo = ShareInfo()

    override fun getPageName() = "js_webview"

    override fun getStatusBarColor(): Int {
        return Color.BLACK
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The fields are read before super.onCreate, from the intent on first launch and from the
        // keys written by onSaveInstanceState after recreation.
        if (savedInstanceState == null) {
            val intent: Intent? = getIntent()
            if (intent != null) {
                pageTitle = intent.getStringExtra("title") ?: ""
                url = intent.getStringExtra("url") ?: ""
                titleBarShown = intent.getBooleanExtra("title_bar_isshow", false)
                hashtag = intent.getStringExtra("hashtag") ?: ""
            }
        } else {
            pageTitle = savedInstanceState.getString("title") ?: ""
            url = savedInstanceState.getString("url") ?: ""
            titleBarShown = savedInstanceState.getBoolean("title_bar_isshow")
            hashtag = savedInstanceState.getString("hashtag") ?: ""
        }
        super.onCreate(savedInstanceState)
        setSwipeBackEnabled(false)
        setActionBarVisible(false)
        setContentView(flipboard.cn.R.layout.activity_js_web_view)
        EventBus.getDefault().registerSubscriber(this)
        val baseWeb = findViewById<FrameLayout>(R.id.flBack).apply {
            setOnClickListener {
                finish()
            }

        }
        val title = findViewById<TextView>(R.id.tvTitle)
        // The intent title is shown only when the title bar flag is set; otherwise the title stays
        // as the layout set it until a page script calls fl_setTitle.
        if (titleBarShown) {
            title.text = pageTitle
        }

        if (url.isEmpty()) {
            url = "about:blank"
        } else {
            val uri = Uri.parse(url)
            if (uri != null && uri.scheme.isNullOrEmpty()) {
                url = "http://$url"
            }
        }

        val webView = BridgeWebView(this)
        webView.setDefaultHandler(DefaultHandler())
        // The BridgeWebView made above is handed to AgentWeb through setWebView, and its client is
        // a BridgeWebViewClient bound to the same view so bridge messages keep being processed.
        agentWeb = AgentWeb.with(this)
            .setAgentWebParent(
                findViewById<ViewGroup>(flipboard.cn.R.id.container),
                LinearLayout.LayoutParams(-1, -1)
            )
            .useDefaultIndicator(flipboard.cn.R.color.webview_progress_color)
            .setAgentWebWebSettings(createSettings())
            .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
            .setWebViewClient(object : BridgeWebViewClient(webView) {
                // Each finished page load pulls share data again without opening the share sheet,
                // so shareInfo follows the page currently shown.
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    fetchShareInfo(false)

                }

                override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    logger.debug("onPageStarted() url = $url")
                }

                override fun onReceivedError(
                    view: WebView,
                    request: WebResourceRequest,
                    error: WebResourceError
                ) {
                    logger.debug("onReceivedError() error = $error")
                    super.onReceivedError(view, request, error)
                }

                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    val pageUrl = view.url
                    logger.debug("shouldOverrideUrlLoading() url = $pageUrl")
                    return super.shouldOverrideUrlLoading(view, request)
                }
            })
            .setWebChromeClient(object : WebChromeClient() {
                // Returning false leaves JavaScript alerts to the WebView's default handling.
                override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                    return false
                }

                override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                    logger.debug(
                        "onConsoleMessage() message = " + consoleMessage.message() + ", lineNumber = " +
                                consoleMessage.lineNumber()
                    )
                    return super.onConsoleMessage(consoleMessage)
                }

                // The page's own title is used only when the title bar is shown and the intent
                // gave no title.
                override fun onReceivedTitle(view: WebView, title: String) {
                    super.onReceivedTitle(view, title)
                    if (titleBarShown && TextUtils.isEmpty(pageTitle)) {
                        findViewById<TextView>(R.id.tvTitle).text = title
                    }
                }

                // Returning true tells the WebView the request is taken; the stored callback must
                // later get a value, even null, for the chooser request to complete.
                override fun onShowFileChooser(
                    webView: WebView?,
                    filePathCallback: ValueCallback<Array<Uri>>,
                    fileChooserParams: FileChooserParams?
                ): Boolean {
                    this@JsWebViewActivity.filePathCallback = filePathCallback
                    openFileChooser()
                    return true
                }
            })
            .setWebView(webView)
            .createAgentWeb()
            .ready()
            .go(url)

        agentWeb?.let {
            // A download started by the page is handed to whichever app handles an ACTION_VIEW
            // intent for that url.
            it.getWebCreator()?.webView?.setDownloadListener { s, _, _, _, _ ->
                val intent = Intent(Intent.ACTION_VIEW)
                val uri: Uri = Uri.parse(s)
                intent.data = uri
                startActivity(intent)
            }
        }
        webView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                val hitTestResult: WebView.HitTestResult = webView.getHitTestResult()
                // Only image hits get the save dialog and consume the long click; any other hit
                // returns false so the WebView keeps its default behaviour.
                if (hitTestResult.type == WebView.HitTestResult.IMAGE_TYPE ||
                    hitTestResult.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE
                ) {


                    AlertDialog.Builder(this@JsWebViewActivity)
                        .setItems(arrayOf("保存图片到本地"),object :DialogInterface.OnClickListener{
                            override fun onClick(
                                dialog: DialogInterface?,
                                which: Int
                            ) {
                                val extra = hitTestResult.extra
                                // The Glide submit().get() call blocks, so the load runs on a new
                                // thread; a failed load gives a null bitmap and nothing is saved.
                                Thread(Runnable {
                                    val bitmap = runCatching { GlideApp.with(applicationContext)
                                        .asBitmap()
                                        .load(extra)
                                        .submit()
                                        .get() }.getOrNull()
                                    // The dialog has a single item, so which is 0 for the save
                                    // action; saving happens only once the storage permission is
                                    // granted, and each outcome shows a toast on the UI thread.
                                    if (which == 0 && bitmap != null) {
                                        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            .subscribe {
                                                if (it) {
                                                    FileUtils.saveBitmap(this@JsWebViewActivity, bitmap, object : FileUtils.SaveResultCallback {
                                                        override fun onSuccess() {
                                                            runOnUiThread { showToast(this@JsWebViewActivity, "保存成功") }
                                                        }

                                                        override fun onFailure() {
                                                            runOnUiThread { showToast(this@JsWebViewActivity, "保存失败") }
                                                        }
                                                    })
                                                }else{
                                                    runOnUiThread { showToast(this@JsWebViewActivity, "保存失败") }
                                                }
                                            }
                                    }
                                }).start()
                            }

                        })
                        .show()
                    return true
                }
                return false
            }
        })
        findViewById<ImageView>(R.id.iv_share).setOnClickListener {
            // With share data already loaded it shares at once; otherwise it asks the page and
            // shares when the answer carries a url.
            if (!TextUtils.isEmpty(shareInfo.url)) {
                shareFromInfo(shareInfo)
            } else {
                fetchShareInfo(true)
            }
        }


        // Each handler below is registered under the name that page scripts call; handlers that
        // take data parse it as a JSON object and log any JSONException instead of failing.
        webView.registerHandler("fl_setTitle", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction?) {
                if (!TextUtils.isEmpty(data)) {
                    try {
                        val jsonObject = JSONObject(data)
                        if (jsonObject.has("title")) {
                            val text = jsonObject.getString("title")
                            val titleTv = findViewById<TextView>(R.id.tvTitle)
                            titleTv.text = text
                        }
                    } catch (e: JSONException) {
                        logger.error(e)
                    }
                }
            }
        })
        webView.registerHandler("fl_canSwipeBack", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction?) {
                if (!TextUtils.isEmpty(data)) {
                    try {
                        val jsonObject = JSONObject(data)
                        if (jsonObject.has("canSwipeBack")) {
                            val isSwipe = jsonObject.getBoolean("canSwipeBack")
                            // A payload such as {"canSwipeBack":true} turns swipe-back on, and
                            // false turns it off.
                            setSwipeBackEnabled(isSwipe)
                        }
                    } catch (e: JSONException) {
                        logger.error(e)
                    }
                }
            }
        })
        webView.registerHandler("fl_showShareButton", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction?) {
                findViewById<ImageView>(R.id.iv_share).visibility = View.VISIBLE
            }
        })
        // Full screen is entered by setting FLAG_FULLSCREEN and hiding the toolbar;
        // fl_quit_full_theme undoes both.
        webView.registerHandler("fl_enter_full_theme", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction?) {
                val window = getWindow()
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
                val relativeLayout = findViewById<RelativeLayout>(R.id.rytToolbar)
                relativeLayout.visibility = View.GONE
            }
        })
        webView.registerHandler("fl_quit_full_theme", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction?) {
                val window = getWindow()
                val attrs = window.attributes
                // Masking with the inverted flag clears only the fullscreen bit and keeps every
                // other window flag; FLAG_LAYOUT_NO_LIMITS is cleared as well on the next lines.
                attrs.flags = attrs.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
                window.attributes = attrs
                window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)


                val relativeLayout = findViewById<RelativeLayout>(R.id.rytToolbar)
                relativeLayout.visibility = View.VISIBLE
            }
        })
        webView.registerHandler("fl_login", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction?) {
                // After login, the page learns of it through notifyLoginSuccess when a
                // RecreateMainPageEvent arrives.
                ActivityUtil.startLoginWithOptions(this@JsWebViewActivity, "jsWebView", false)
            }
        })


        webView.registerHandler("fl_handleDeepLink", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction?) {
                if (!TextUtils.isEmpty(data)) {
                    try {
                        val jsonObject = JSONObject(data)
                        var navFrom = ""
                        if (jsonObject.has("navFrom")) {
                            navFrom = jsonObject.getString("navFrom")
                        }

                        if (jsonObject.has("deepLink")) {
                            val deepLink = jsonObject.getString("deepLink")
                            // The deepLink value is parsed as a Uri and routed by host, with
                            // navFrom defaulting to an empty string when the page omits it.
                            DeepLinkRouter.handleOpenHost(Uri.parse(deepLink), navFrom, null)
                        }
                    } catch (e: JSONException) {
                        logger.error(e)
                    }
                }
            }

        })

        webView.registerHandler("fl_thirdDeepLink", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction?) {
                if (!TextUtils.isEmpty(data)) {
                    try {
                        val jsonObject = JSONObject(data)
                        var navFrom = ""
                        if (jsonObject.has("navFrom")) {
                            navFrom = jsonObject.getString("navFrom")
                        }

                        if (jsonObject.has("thirdDeepLink")) {
                            val thirdDeepLink = jsonObject.getString("thirdDeepLink")
                            // The thirdDeepLink value is wrapped as the third field of an
                            // ActionURL whose first two fields are empty, then opened through the
                            // router.
                            DeepLinkRouter.openActionURL(ActionURL("", "", thirdDeepLink), navFrom, null)
                        }
                    } catch (e: JSONException) {
                        logger.error(e)
                    }
                }
            }

        })
        webView.registerHandler("fl_getInfo", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction?) {
                // Only a page on a domain that the config lets see the user id gets the device and user.
                val host = Uri.parse(webView.url ?: "").host
                if (FlipboardManager.instance.getConfigSetting().DomainsToExposeUid?.any { FLWebUtil.isHostInDomain(host, it) } == true) {
                    function!!.onCallBack(buildJsInfo())
                }
            }
        })
        webView.registerHandler("fl_setStyle", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction?) {
                if (!TextUtils.isEmpty(data)) {
                    try {
                        val jsonObject = JSONObject(data)
                        val themeColor: String = if (jsonObject.has("style")) {
                            jsonObject.getString("style")
                        } else {
                            ""
                        }
                        // A missing "style" key yields an empty string and takes the else branch.
                        // "light" sets a white status bar with dark icons, a white toolbar, dark
                        // title text and a black back arrow. "dark" sets a black status bar with
                        // light icons, and both "dark" and else use the status_color toolbar,
                        // white title text and a white back arrow; only "dark" changes the status
                        // bar.
                        when (themeColor) {
                            "light" -> {
                                StatusBarUtil.setStatusBarColor(this@JsWebViewActivity, Color.WHITE)
                                StatusBarUtil.setLightStatusBar(this@JsWebViewActivity, true)
                                val relativeLayout = findViewById<RelativeLayout>(R.id.rytToolbar)
                                relativeLayout.setBackgroundColor(webView.resources.getColor(flipboard.cn.R.color.white))
                                val title = findViewById<TextView>(R.id.tvTitle)
                                title.setTextColor(webView.resources.getColor(flipboard.cn.R.color.status_color))
                                val backIv = findViewById<ImageView>(R.id.ivBack)
                                backIv.setImageResource(flipboard.cn.R.drawable.ic_arrow_back_black_24dp)
                            }
                            "dark" -> {
                                StatusBarUtil.setStatusBarColor(this@JsWebViewActivity, Color.BLACK)
                                StatusBarUtil.setLightStatusBar(this@JsWebViewActivity, false)
                                val relativeLayout = findViewById<RelativeLayout>(R.id.rytToolbar)
                                relativeLayout.setBackgroundColor(webView.resources.getColor(flipboard.cn.R.color.status_color))
                                val title = findViewById<TextView>(R.id.tvTitle)
                                title.setTextColor(webView.resources.getColor(flipboard.cn.R.color.white))
                                val backIv = findViewById<ImageView>(R.id.ivBack)
                                backIv.setImageResource(flipboard.cn.R.drawable.ic_arrow_back_white_24dp)
                            }
                            else -> {
                                val relativeLayout = findViewById<RelativeLayout>(R.id.rytToolbar)
                                relativeLayout.setBackgroundColor(webView.resources.getColor(flipboard.cn.R.color.status_color))
                                val title = findViewById<TextView>(R.id.tvTitle)
                                title.setTextColor(webView.resources.getColor(flipboard.cn.R.color.white))
                                val backIv = findViewById<ImageView>(R.id.ivBack)
                                backIv.setImageResource(flipboard.cn.R.drawable.ic_arrow_back_white_24dp)
                            }
                        }
                    } catch (e: JSONException) {
                        logger.error(e)
                    }
                }
            }
        })

        webView.registerHandler("fl_share", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction?) {
                if (!TextUtils.isEmpty(data)) {
                    try {
                        val jsonObject = JSONObject(data)
                        if (jsonObject.has("type")) {
                            // A "url" share sends title, description, imageURL and shareUrl, each
                            // defaulting to an empty string when absent; an "image" share needs a
                            // non-empty imageURL; any other type does nothing.
                            when (jsonObject.getString("type")) {
                                "url" -> {
                                    val imageURL: String = if (jsonObject.has("imageURL")) {
                                        jsonObject.getString("imageURL")
                                    } else ""
                                    val title: String = if (jsonObject.has("title")) {
                                        jsonObject.getString("title")
                                    } else ""
                                    val description: String = if (jsonObject.has("description")) {
                                        jsonObject.getString("description")
                                    } else ""
                                    val url: String = if (jsonObject.has("shareUrl")) {
                                        jsonObject.getString("shareUrl")
                                    } else ""
                                    SocialShareHelper.shareToOtherCommon(
                                        this@JsWebViewActivity,
                                        "JsWebViewActivity",
                                        title,
                                        description,
                                        imageURL,
                                        url
                                    )
                                }
                                "image" -> {
                                    if (jsonObject.has("imageURL")) {
                                        val imageURL = jsonObject.getString("imageURL")
                                        if (!TextUtils.isEmpty(imageURL)) {
                                            SocialShareHelper.shareImage(this@JsWebViewActivity, imageURL)
                                        }
                                    }
                                }
                            }
                        }
                    } catch (e: JSONException) {
                        logger.error(e)
                    }
                }
            }
        })
    }

    private fun createSettings(): IAgentWebSettings<*> {

        return object : AbsAgentWebSettings() {

            override fun bindAgentWebSupport(agentWeb: AgentWeb?) {

            }

            /**
             * The defaults from super are kept, then overview mode, a wide viewport and a user
             * agent built from the WebView's existing one are added.
             */
            override fun toSetting(webView: WebView?): IAgentWebSettings<*> {
                super.toSetting(webView)
                webView?.settings?.loadWithOverviewMode = true
                webView?.settings?.useWideViewPort = true
                webView?.settings?.userAgentString = FLWebView.buildUserAgent(webView?.settings?.userAgentString)
                return this
            }
        }
    }

    /**
     * The page's shareInfo() result is read through evaluateJavascript; share decides whether a
     * url in the result also opens the share sheet.
     */
    private fun fetchShareInfo(share: Boolean) {
        agentWeb?.let {
            it.getWebCreator()?.webView?.evaluateJavascript("shareInfo()", object : ValueCallback<String> {
                override fun onReceiveValue(value: String?) {
                    // The WebView returns the script result as JSON text, so a missing result
                    // arrives as "null", four characters, and is skipped along with other results
                    // of five characters or fewer.
                    if (!TextUtils.isEmpty(value) && value!!.length > 5) {
                        // the script result arrives as an escaped, quoted JSON string
                        val shareInfoJson = JavaUtil.unescapeJava(value)
                        try {
                            // For a result like "{\"url\":\"a\"}", unescaping gives "{"url":"a"}"
                            // with its outer quotes, and the substring drops those two quotes to
                            // leave the object {"url":"a"} for Gson.
                            shareInfo = Gson().fromJson(
                                shareInfoJson.substring(1, shareInfoJson.length - 1),
                                ShareInfo::class.java
                            )
                        } catch (e: JsonSyntaxException) {
                            logger.error(e)
                            return
                        }
                        if (share && !TextUtils.isEmpty(shareInfo.url)) {
                            shareFromInfo(shareInfo)
                        }
                    }
                }
            })
        }
    }

    private fun shareFromInfo(
        shareInfo: ShareInfo,
    ) {
        // A "publication" share opens the share-making screen with request code 1 and the circle
        // id; onActivityResult checks that code to call shareAppLink. Every other type goes to the
        // common share with the page's title, description, image and url.
        if(shareInfo.type=="publication") {
            ActivityUtil.startShareManufactureForResult(
                this@JsWebViewActivity,
                1, shareInfo, shareInfo.data?.circleId,"detail"
            )
        }else{
            val title = shareInfo.title
            val description = shareInfo.description
            val imageURL = shareInfo.imageURL
            val dataUrl = shareInfo.url
            SocialShareHelper.shareToOtherCommon(this@JsWebViewActivity, "JsWebViewActivity", title, description, imageURL, dataUrl)
        }
    }

    /**
     * Builds the JSON sent to fl_getInfo callers: app name, region and installed version; device
     * data from deviceInfo, language, locale, the saved content locale, model and udid; and the
     * user's tuuid and uid.
     */
    private fun buildJsInfo(): String {
        val flipboardManager = FlipboardManager.instance
        val version = flipboardManager.installedVersion
        val app = App("flipboard", "china", version)
        val defaultLocale = Locale.getDefault()
        val locale = defaultLocale.toString()
        val language = flipboardManager.resolveLanguage(defaultLocale.language, locale)
        // When no content locale has been saved, the system locale string, such as "en_US", is
        // sent instead.
        val contentLocale = flipboardManager.settingsPrefs.getString("content_guide_locale", locale)
        val udid = flipboardManager.deviceInfo
        val device = Device(
            udid,
            language,
            locale,
            contentLocale,
            Build.MODEL,
            flipboardManager.udid
        )
        val tuuid = flipboardManager.tuuid
        val user = flipboardManager.user
        val jsWebUser = JsWebUser(tuuid, user.uid)
        return JsonSerializationWrapper.toJsonString(JsWebInfo(app, device, jsWebUser)).toString()
    }

    private fun onFileChooserResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Only the image chooser's request code is handled, and only while a WebView request is
        // pending.
        if (requestCode == 10000 && filePathCallback != null) {

            var results: Array<Uri>? = null
            if (resultCode == Activity.RESULT_OK && intent != null) {
                val dataString = intent.dataString
                val clipData = intent.clipData
                if (clipData != null) {
                    // A multi-select result gives one Uri per clip item, but a non-null dataString
                    // set below replaces that array with its single Uri.
                    results = Array(clipData.itemCount) { i -> clipData.getItemAt(i).uri }
                }
                if (dataString != null) {
                    results = arrayOf(Uri.parse(dataString))
                }
            }
            // A cancelled or empty pick passes null, which still completes the WebView's request
            // before the callback is dropped.
            filePathCallback?.onReceiveValue(results)
            filePathCallback = null
        }
    }

    private fun openFileChooser() {
        // Opens a chooser for any openable image; its result comes back through onActivityResult
        // under request code 10000.
        val i = Intent(Intent.ACTION_GET_CONTENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.type = "image/*"
        startActivityForResult(
            Intent.createChooser(i, "Image Chooser"),
            10000
        )
    }

    /**
     * Calls the page's loginSuccess() function with no result callback.
     */
    private fun notifyLoginSuccess() {
        agentWeb?.let {
            it.getWebCreator()?.webView?.evaluateJavascript("loginSuccess()", null)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRecreateMainPage(event: RecreateMainPageEvent) {
        notifyLoginSuccess()
    }

    override fun isSwipeBackEnabled(): Boolean {
        return false
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // AgentWeb gets the key first, for example a back press that it turns into web history
        // navigation; the activity handles the key only when AgentWeb does not.
        return ((agentWeb != null && agentWeb!!.handleKeyEvent(keyCode, event)) || super.onKeyDown(keyCode, event))
    }

    override fun onResume() {
        // The web view is resumed before the activity's own resume work runs.
        agentWeb?.webLifeCycle?.onResume()
        super.onResume()
    }


    override fun onDestroy() {
        super.onDestroy()
        // The web view is torn down after the activity's destroy work, and the EventBus
        // registration from onCreate is removed so no more events reach this instance.
        agentWeb?.webLifeCycle?.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request code 1 is the one shareFromInfo starts the share-making screen with; the
        // INTENT_BACK_FOR_POST result continues into a link share.
        if (requestCode == 1 && resultCode == ShareArticlePostActivity.INTENT_BACK_FOR_POST) {
            shareAppLink()
        } else if (requestCode == 10000) {
            // With no pending callback there is nothing to answer, so the result is dropped.
            if (fileCallback == null && filePathCallback == null) return
            val result = if (data == null || resultCode != Activity.RESULT_OK) null else data.data
            if (filePathCallback != null) {
                onFileChooserResult(requestCode, resultCode, data)
            } else if (fileCallback != null) {
                fileCallback!!.onReceiveValue(result)
                fileCallback = null
            }
        }
    }


    override fun onBackPressed() {
        // The activity closes only when AgentWeb exists and has no page history left to go back
        // to.
        if (agentWeb != null && !agentWeb!!.back()) {
            finish()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These keys match the ones onCreate reads from savedInstanceState, so a recreated
        // activity reloads the same url and title state.
        outState.putString("title", pageTitle)
        outState.putString("url", url)
        outState.putBoolean("title_bar_isshow", titleBarShown)
        outState.putString("hashtag", hashtag)
    }

    private fun shareAppLink() {
        var subtitle = ""
        // Builds one line per slide from its title, or from displayText when the title is empty,
        // cut to 10 characters plus "...". A title of "Hello World Today" has 17 characters and
        // becomes "Hello Worl...\n", while "Hi" becomes "Hi\n".
        if(shareInfo.data?.slides!=null){
            for(slide in shareInfo.data!!.slides!!){
                if (!TextUtils.isEmpty(slide.title)){
                    subtitle += if (slide.title.length > 10) {
                        slide.title.subSequence(0, 10).toString() + "...\n"
                    } else {
                        slide.title + "\n"
                    }
                }else{
                    subtitle += if (slide.displayText.length > 10) {
                        slide.displayText.subSequence(0, 10).toString() + "...\n"
                    } else {
                        slide.displayText + "\n"
                    }
                }
            }
        }

        SocialSharePostStatusHelper.shareLink(
            this,
            "app_link",
            shareInfo.title,
            subtitle,
            shareInfo.url,
            shareInfo.imageURL
        )
    }

    companion object {
        /**
         * Null url, title or hashtag extras are allowed, because onCreate turns a missing string
         * into an empty one; showTitle defaults to true here, while onCreate falls back to false
         * only when the extra is absent.
         */
        fun createIntent(
            context: Context, url: String? = null, title: String? = null, showTitle: Boolean = true, hashtag: String? = null
        ) = Intent(context, JsWebViewActivity::class.java).apply {
            putExtra("url", url)
            putExtra("title", title)
            putExtra("title_bar_isshow", showTitle)
            putExtra("hashtag", hashtag)
        }
    }
}
