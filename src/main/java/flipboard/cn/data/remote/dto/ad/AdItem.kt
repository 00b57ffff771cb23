/*
 * Holds one ad entry decoded from JSON by a Moshi-generated adapter and turns its links into one
 * target string for opening the ad. Every field is nullable, so missing keys fall back to their
 * defaults.
 */
package flipboard.cn.data.remote.dto.ad

import android.net.Uri

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The generated adapter maps the snake_case JSON keys to these properties. Duration defaults to 0
 * and every other field defaults to null when its key is absent.
 */
@JsonClass(generateAdapter = true)
data class AdItem(
    @Json(name = "id") val id: Long? = null,
    @Json(name = "ad_id") val adId: String? = null,
    @Json(name = "slot") val slot: String? = null,
    @Json(name = "title") val title: String? = null,
    @Json(name = "description") val desc: String? = null,
    @Json(name = "advertiser") val advertiser: String? = null,
    @Json(name = "status") val status: String? = null,
    @Json(name = "action") val action: String? = null,
    @Json(name = "source") val source: String? = null,
    @Json(name = "button_title") val buttonTitle: String? = null,
    @Json(name = "duration") val duration: Int? = 0,
    @Json(name = "deeplink") val deeplink: String? = null,
    @Json(name = "browser_safe_link") val browserSafeLink: String? = null,
    @Json(name = "mark_color") val markColor: String? = null,
    @Json(name = "logo_color") val logoColor: String? = null,
    @Json(name = "click_tracking_urls") val clickTracking: List<String>? = null,
    @Json(name = "impression_tracking_urls") val impressionTracking: List<String>? = null,
    @Json(name = "creatives") val creatives: List<AdCreative>? = null,
    @Json(name = "priority") val priority: Int? = null,
    @Json(name = "frequency_limit") val frequencyLimit: Int? = null,
    @Json(name = "frequency_page_limit") val frequencyPageLimit: Int? = null,
    @Json(name = "display_probability") val displayProbability: Int? = null,
    @Json(name = "first_ad_appear_index") val firstAdAppearIndex: Int? = null
) {
    // Returns null only when both browserSafeLink and deeplink are null.
    fun getTarget(): String? {
        // Characters in the allow list, such as colon and slash, stay as they are. Others, like ?
        // & = #, are percent-encoded, so the whole link survives as one url query value.
        return if (browserSafeLink != null) {
            // Wrap the encoded web link in the app's own link-open URI; otherwise fall back to the deeplink
            val fullOutbound = Uri.encode(browserSafeLink, ":/@!$'()*+,;")
            "flipboardcn://open/link?url=${fullOutbound}"
        } else {
            // The deeplink is returned as stored, without encoding.
            deeplink
        }
    }
}
