/*
 * Holds one menu entry; actionURL and both tracking URL lists must be given, while the strings
 * default to empty.
 */
package flipboard.model

data class Menus(
    val actionURL: ActionURL,
    val ad_icon_style: String = "",
    val click_tracking_urls: List<String>,
    val imageURL: String = "",
    val menuId: String = "",
    val impression_tracking_urls: List<String>,
    val title: String = ""
)
