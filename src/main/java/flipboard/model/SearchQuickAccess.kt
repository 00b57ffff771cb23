/*
 * Holds one quick-access search entry: action, image, title, type and tracking URL lists, each
 * with a default, so any field can be omitted.
 */
package flipboard.model

data class SearchQuickAccess(
        val actionText: String? = "",
        val actionURL: ActionURL = ActionURL("", "", ""),
        val ad_icon_style: String? = "",
        val click_tracking_urls: List<String>? = ArrayList(),
        val imageURL: String? = "",
        val impression_tracking_urls: List<String>? = ArrayList(),
        val title: String = "",
        val type: String? = ""
)
