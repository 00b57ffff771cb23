/*
 * Holds up to three optional image URLs for a vote detail, each defaulting to null when the JSON
 * omits it.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VoteDetailImages(
    @Json(name = "originalImageUrl")
    val originalImageUrl: String? = null,
    @Json(name = "detailImageUrl")
    val detailImageUrl: String? = null,
    @Json(name = "feedOverlayImageUrl")
    val feedOverlayImageUrl: String? = null
)
