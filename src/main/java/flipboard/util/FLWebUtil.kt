/*
 * Adds the current account's user id as a flipboardUserid query parameter to URLs whose host falls
 * within a configured domain list. The companion initializer builds one instance when the class
 * loads, and the constructor stores it in instance.
 */
package flipboard.util

import android.net.Uri
import android.text.TextUtils
import flipboard.service.FlipboardManager

class FLWebUtil private constructor() {

    init {
        FLWebUtil.instance = this
    }

    companion object {
        var instance: FLWebUtil? = null

        init {
            //类加载时即创建实例
            FLWebUtil()
        }

        //应用于需要在外链末尾加userid，从而标记账号信息的href或者url
        @JvmStatic
        fun appendUserIdForExposedDomains(webUrl: String?): String? {
            var finalWebUrl = webUrl
            // A null or empty URL, or a missing domain list, returns the input unchanged.
            if (!TextUtils.isEmpty(webUrl)) {
                val domains = FlipboardManager.instance.getConfigSetting().DomainsToExposeUid
                val parsedUri = Uri.parse(webUrl)
                if (domains != null) {
                    val hitExposedDomain = domains.any { isHostInDomain(parsedUri.host, it) }
                    if (hitExposedDomain) finalWebUrl = parsedUri
                            .buildUpon().appendQueryParameter("flipboardUserid",
                                    FlipboardManager.instance.getAccount().userId).build().toString()
                }
            }
            return finalWebUrl
        }

        //host 与域名完全一致，或为该域名的子域名
        fun isHostInDomain(host: String?, domain: String?): Boolean {
            if (host == null || domain == null) return false
            val base = domain.trimStart('.')
            if (base.isEmpty()) return false
            // For domain ".example.com": "Example.com" and "a.example.com" match, but
            // "badexample.com" does not, because the suffix check requires a leading dot.
            return host.equals(base, ignoreCase = true) || host.endsWith(".$base", ignoreCase = true)
        }
    }
}
