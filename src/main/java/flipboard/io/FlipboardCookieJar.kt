/*
 * Keeps cookies only from three fixed hosts and returns those whose domain and path fit each
 * request; cookies from any other host are logged and dropped.
 */
package flipboard.io

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class FlipboardCookieJar : CookieJar {
    var savedCookies = emptyList<Cookie>()

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        when (url.host) {
            "fbprod.flipboard.com", "staging.flipboard.com", "fbchina.flipchina.cn" -> {
                // Each accepted response replaces the whole stored list instead of merging into
                // it.
                savedCookies = cookies
            }

            else -> {
                if (cookieLog.isEnabled()) {
                    cookieLog.info("Rejecting cookies from " + url.toString())
                }
            }
        }
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        // Only cookies whose domain and path match the request are sent.
        return savedCookies.filter { it.matches(url) }
    }
}
