/*
 * Shows an HTML ad in a WebView: the ad's page directory is searched for an .html file, which is
 * loaded from local storage with JavaScript on. Any link the page tries to follow is taken as an
 * ad click, reported, and opened in AgentWebViewActivity instead of inside the item.
 */
package flipboard.gui.ad

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import butterknife.bindView
import flipboard.activities.AgentWebViewActivity
import flipboard.cn.R
import flipboard.model.FlipboardAd
import flipboard.service.Section
import flipboard.service.ad.AdRepository
import flipboard.util.getAppContext
import flipboard.util.getLog
import java.io.File

class FullPageWebAdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val webView: WebView by bindView(R.id.webView_ad)
    private val adMarkIcon: ImageView by bindView(R.id.iv_ad_icon)

    /**
     * Holds the last match found by findFirstHtmlFile, which returns it when the search finds
     * nothing; loadWebAd clears it first.
     */
    private var firstHtmlPath = ""

    @SuppressLint("SetJavaScriptEnabled")
    fun bind(section: Section, ad: FlipboardAd) {
        // The mark shows for any non-empty style value.
        adMarkIcon.visibility = if(!TextUtils.isEmpty(ad.ad_icon_style)) View.VISIBLE else View.GONE

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        webView.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            // Returning true keeps the WebView from navigating itself, so the ad page stays shown
            // after a tap.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                ad.submitClickUsage(section)
                itemView.context.startActivity(AgentWebViewActivity.createIntent(itemView.context, url, "", true, false, false))
                return true
            }
        }
        loadWebAd(ad)
    }

    // Searches the directory tree for an .html file, skipping macOS metadata folders.
    fun findFirstHtmlFile(filePath: String?): String {
        val adFileDir = File(filePath)
        if (!adFileDir.exists()) {
            return ""
        }
        val files = adFileDir.listFiles()
        if(files != null) {
            // The search is depth-first in listFiles order, so with several .html files the one
            // reached first wins.
            for (file in files) {
                if (!file.toString().contains("MACOSX")) {
                    if (file.isFile && file.name.endsWith(".html")) {
                        try {
                            val fileResult = file.absolutePath
                            firstHtmlPath = fileResult
                            return fileResult
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                }

                if (file.isDirectory) {
                    val subFilePath = file.absolutePath
                    // A match deeper down is returned as soon as it is found.
                    val subResult = findFirstHtmlFile(subFilePath)
                    if (subResult.isNotEmpty()) return subResult
                }
            }
        }else{
            return ""
        }
        return firstHtmlPath
    }

    fun loadWebAd(ad: FlipboardAd) {
        val context = getAppContext()
        val adRepository = AdRepository
        val adFile = adRepository.getAdPageFile(context, ad.web?.url)
        // Cleared before searching because findFirstHtmlFile falls back to this field when nothing
        // matches, which would otherwise load the previous ad's page.
        this.firstHtmlPath = ""
        val firstHtmlPath = findFirstHtmlFile(adFile.absolutePath)
        getLog().debug("firstHtmlPath = $firstHtmlPath")
        // With no .html file found nothing is loaded, and the WebView keeps what it last showed.
        if (!TextUtils.isEmpty(firstHtmlPath)) {
            val url = "file:///$firstHtmlPath"
            webView.loadUrl(url)
        }
    }

}
