/*
 * Share request body carrying two required strings, itemId and itemType, with no defaults.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ShareRequest(
    @Json(name = "itemId") val itemId: String,
    @Json(name = "itemType") val itemType: String
)
