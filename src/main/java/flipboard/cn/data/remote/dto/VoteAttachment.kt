/*
 * Holds one vote attachment for Moshi: a required title and deeplink, plus an icon URL that
 * defaults to null.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VoteAttachment(
    @Json(name = "title")
    val title: String,
    @Json(name = "iconImageUrl")
    val iconImageUrl: String? = null,
    @Json(name = "deeplink")
    val deeplink: String
)
