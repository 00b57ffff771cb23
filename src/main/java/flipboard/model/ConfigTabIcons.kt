/*
 * Groups icon maps for each tab; the circle tab's map is the only one that cannot be null.
 */
package flipboard.model

data class ConfigTabIcons(
    val tabHome: Map<String, String>?,
    val tabStore: Map<String, String>?,
    val tabNotification: Map<String, String>?,
    val tabProfile: Map<String, String>?,
    val tabCircle: Map<String, String>
)
