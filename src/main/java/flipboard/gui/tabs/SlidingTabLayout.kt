/*
 * Loads bottom tab bar icons through Glide. applyTabIcon matches one of four local tab drawables
 * to that tab's remote icon urls from an available config. loadTabIcon then picks the url that
 * best fits the screen density and loads it over the local drawable as placeholder.
 */
package flipboard.gui.tabs

import android.widget.ImageView
import androidx.annotation.DrawableRes
import flipboard.cn.R
import flipboard.io.GlideApp
import flipboard.model.TabIconConfig
import flipboard.model.findBestTabIcon
import flipboard.util.FlipboardUtil
import flipboard.util.Log
import flipboard.util.getDensity

/**
 * Logging is on only if the CDN log flag is enabled when this value is first set.
 */
private val log = Log.getLog("SlidingTabLayout", FlipboardUtil.isCdnLogEnabled())

fun loadTabIcon(@DrawableRes drawableRes: Int, view: ImageView, tabIcons: Map<String, String>?) {
    // A null or empty map returns without touching the view, so it keeps whatever image it already
    // shows.
    if (tabIcons != null && tabIcons.isNotEmpty()) {
        val url = findBestTabIcon(tabIcons, getDensity())
        log.info("setConfigurableTabIcon url=$url;density=${getDensity()}")
        url?.let {
            if (url.isNotBlank()) {
                GlideApp.with(view.context).load(url).placeholder(drawableRes).into(view)
            }
        }
    }
}

fun applyTabIcon(tabIconConfig: TabIconConfig?, @DrawableRes resId: Int, tabIconView: ImageView) {
    if (tabIconConfig?.isAvailable == true) {
        // Any other resId matches no branch, and nothing is loaded.
        when (resId) {
            R.mipmap.tabbar_home -> loadTabIcon(resId, tabIconView, tabIconConfig.configTabIcons?.tabHome)
            R.mipmap.tabbar_circle -> loadTabIcon(resId, tabIconView, tabIconConfig.configTabIcons?.tabCircle)
            R.mipmap.tabbar_store -> loadTabIcon(resId, tabIconView, tabIconConfig.configTabIcons?.tabStore)
            R.mipmap.tabbar_profile -> loadTabIcon(resId, tabIconView, tabIconConfig.configTabIcons?.tabProfile)
        }
    }
}

fun loadTabIconResource(@DrawableRes resId: Int, tabIconView: ImageView) {
    // The same drawable is used as placeholder, so the view shows it at once while the load runs.
    GlideApp.with(tabIconView.context).load(resId).placeholder(resId).into(tabIconView)
}
