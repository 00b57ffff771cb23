/*
 * Shows a web page in a WebView, taking its address from the "detail_open_url" intent extra. When
 * the "source" extra is "profile_fragment", onCreate gathers account, client and device details,
 * form-encodes them and POSTs them to that address; otherwise it just loads the address.
 * configureWebView runs before either load so its settings and clients are in place. onBackPressed
 * walks back through the page history before leaving the activity.
 */
package flipboard.activities

import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import java.net.URLEncoder

import butterknife.bindView

import flipboard.cn.R
import flipboard.io.NetworkManager
import flipboard.service.FlipboardManager
import flipboard.toolbox.AndroidUtil
import flipboard.toolbox.JavaUtil
import flipboard.util.getClientInfo
import flipboard.util.getClientVersion
import flipboard.util.getUserId

class WebUrlActivity : FlipboardActivity() {
    private var lastBackPressTime: Long = 0
    private val webView: WebView by bindView(R.id.web_view)

    override fun getPageId() = "web_url_activity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.web_url_activity)

        configureWebView(webView)

        if (intent.getStringExtra("source") == "profile_fragment") {
            val instance: FlipboardManager = FlipboardManager.instance
            val douBanAccount = instance.getCurrentUser().getAccount("flipboard")
            // The open id sent is a hash of the user id, not the raw id.
            val openId = JavaUtil.hash(flipboard.util.getUserId())
            // douBanAccount can be null, so nickName and avatar may be null too.
            val nickName = douBanAccount?.name
            val avatar: String? = douBanAccount?.getAvatarUrl()
            val clientInfo = getClientInfo()
            val sdk_int = Build.VERSION.SDK_INT
            val imei = AndroidUtil.getImei(this)

            val nameType = if (NetworkManager.instance.isOnWifi()) "wifi" else "mobile"

            // Builds a form-encoded body; os, osVersion and netType are appended unencoded because
            // they are fixed words or an int.
            val position = "nickname=" + encode(nickName) + "&avatar=" + encode(avatar) + "&openid=" + encode(openId) + "&clientInfo=" + encode(clientInfo) + "&clientVersion=" + encode(getClientVersion()) + "&os=android" + "&osVersion=" + sdk_int + "&netType=" + nameType + "&imei=" + encode(imei)
            webView.postUrl(intent.getStringExtra("detail_open_url"), position.toByteArray())

        } else {
            webView.loadUrl(intent.getStringExtra("detail_open_url"))
        }
    }

    /**
     * Null becomes the text "null" through toString(), so a missing nickname is sent as
     * nickname=null.
     */
    private fun encode(value: Any?): String = URLEncoder.encode(value.toString(), "UTF-8")

    private fun configureWebView(webView: WebView) {
        val settings = webView.settings
        settings.builtInZoomControls = true
        settings.setSupportZoom(true)
        settings.displayZoomControls = false
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = true
        settings.pluginState = WebSettings.PluginState.ON
        settings.setSupportMultipleWindows(true)
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Returning false keeps every link loading inside this WebView.
                return false
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onJsAlert(webView: WebView?, s: String?, s1: String?, jsResult: JsResult?): Boolean {
                // Returning false leaves alert() to the WebView's default handling.
                return false
            }
        }
    }

    override fun onBackPressed() {
        val now = SystemClock.uptimeMillis()
        // Back presses within 400 ms of the last handled one leave the page instead of going back in the web history.
        if (!navigationState.isBackDisabled() && now - lastBackPressTime >= 400) {
            lastBackPressTime = now
            // With no page history to go back to, control falls through to super, which leaves the
            // activity.
            if (webView.canGoBack()) {
                webView.goBack()
                return
            }
        }
        super.onBackPressed()
    }
}
