package flipboard.util

import android.net.Uri
import flipboard.service.FlipboardManager

// True when this uri's scheme is an allowed external scheme for the current page's host.
fun Uri?.isExternalSchemeUrl(currentWebPageUrl: String?): Boolean {
    if (this == null || currentWebPageUrl == null || currentWebPageUrl.isBlank()) return false

    val scheme = this.scheme
    // Missing config means no scheme is allowed.
    val availableExternalSchemes = FlipboardManager.instance.appConfig.AvaiableExternalSchemes ?: return false
    if (scheme != null && scheme.isNotBlank() && availableExternalSchemes.keys.contains(scheme)) {
        val schemes = availableExternalSchemes[scheme]
        // Host is read from the page url, not this uri, so the scheme must be allowed for the
        // page's host; a page url without a host gives no match.
        return schemes?.contains(Uri.parse(currentWebPageUrl).host) ?: false
    }
    return false
}
