/*
 * Holds alternative links for one action and reports whether at least one of them can be used.
 */
package flipboard.model

import java.io.Serializable

data class ActionURL(
    var deepLink: String?,
    val browserSafeLink: String?,
    val thirdDeepLink: String?,
    val appPackage: String? = ""
) : Serializable {

    fun isValid() : Boolean {
        val deepLinkIsEmpty = deepLink.isNullOrEmpty()
        val browserSafeLinkIsEmpty = browserSafeLink == null || browserSafeLink.isEmpty()
        val thirdDeepLinkIsEmpty = thirdDeepLink == null || thirdDeepLink.isEmpty()
        // Valid when any of the three links is non-null and non-empty; appPackage is never
        // checked.
        return !(deepLinkIsEmpty && browserSafeLinkIsEmpty && thirdDeepLinkIsEmpty)
    }
}
