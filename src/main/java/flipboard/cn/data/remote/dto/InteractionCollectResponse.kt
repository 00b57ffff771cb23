/*
 * Models the collect-interaction response, where collectCount is optional and defaults to null.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InteractionCollectResponse(
    @Json(name = "itemId") val itemId: String,
    @Json(name = "itemType") val itemType: String,
    @Json(name = "action") val action: String,
    @Json(name = "collectCount") val collectCount: Int? = null
) {
    /**
     * True only when action equals collect exactly; any other value gives false.
     */
    val isCollected: Boolean
        get() = action == "collect"
}
