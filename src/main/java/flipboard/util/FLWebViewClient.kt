/*
 * Decides whether a link with another scheme may be opened from a web page: true only when the
 * configured map lists the link's scheme and that scheme's hosts include the current page's host;
 * null, blank or unlisted input gives false.
 */
package flipboard.util

import android.net.Uri
import flipboard.service.FlipboardManager

fun isExternalSchemeAllowed(uri: Uri?, currentWebPageUrl: String?): Boolean {
    if (uri == null || currentWebPageUrl == null || currentWebPageUrl.isBlank()) return false
    val scheme = uri.scheme
    val availableSchemes = FlipboardManager.instance.configSetting.AvaiableExternalSchemes
    if (availableSchemes != null && scheme?.isNotBlank() == true && availableSchemes.keys.contains(scheme)) {
        val availableHosts = availableSchemes[scheme]
        val containsHost = availableHosts?.contains(Uri.parse(currentWebPageUrl).host) == true
        if (containsHost) return true
    }
    return false
}
