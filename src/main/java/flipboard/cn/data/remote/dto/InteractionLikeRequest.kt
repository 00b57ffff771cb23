/*
 * Request body naming an item and its type for a like interaction; both fields are required.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InteractionLikeRequest(
    @Json(name = "itemId") val itemId: String,
    @Json(name = "itemType") val itemType: String
)
