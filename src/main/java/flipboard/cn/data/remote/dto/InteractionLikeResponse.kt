/*
 * Models the like-interaction response, where likeCount is optional and defaults to null.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InteractionLikeResponse(
    @Json(name = "itemId") val itemId: String,
    @Json(name = "itemType") val itemType: String,
    @Json(name = "action") val action: String,
    @Json(name = "likeCount") val likeCount: Int? = null
) {
    /**
     * True only when action equals like exactly; otherwise false.
     */
    val isLiked: Boolean
        get() = action == "like"
}
