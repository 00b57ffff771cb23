/*
 * Holds one titled group of section items with an aspect ratio, action link and text, image, an
 * optional ad icon style, and optional click and impression tracking URL lists read from
 * snake_case JSON keys.
 */
package flipboard.model

import com.google.gson.annotations.SerializedName

data class CollectionGroup(
    var title: String,
    var aspectRatio: Float = 1.33f,
    var type: String,
    var actionURL: ActionURL,
    var actionText: String,
    var itemList: List<SectionItem>,
    var imageURL: String,
    var ad_icon_style: String? = "",
    @SerializedName("click_tracking_urls")
    val clickTrackingUrls: List<String>? = null,
    @SerializedName("impression_tracking_urls")
    val impressionTrackingUrls: List<String>? = null
)
