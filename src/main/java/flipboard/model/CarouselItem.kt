/*
 * One carousel entry: image, target action, ad icon style, and optional tracking URL lists read
 * from snake_case JSON keys.
 */
package flipboard.model

import com.google.gson.annotations.SerializedName

data class CarouselItem(
    val imageURL: String,
    val actionURL: ActionURL,
    val ad_icon_style: String?  = "",
    @SerializedName("click_tracking_urls")
    val clickTrackingUrls: List<String>? = null,
    @SerializedName("impression_tracking_urls")
    val impressionTrackingUrls: List<String>? = null
)
