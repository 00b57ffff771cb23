/*
 * Describes one banner with its action, texts, image and icon URLs; every field except actionURL
 * defaults to an empty string.
 */
package flipboard.model

data class BannerInfo(val actionURL: ActionURL, val activityTag: String? = "", val activityTagColor:String? = "",
                      val ad_icon_style:String?= "", val iconURL: String? = "", val id: String? = "",
                      val imageURL: String? = "", val label: String? = "", val title: String? = "", val type: String? = ""){
}
