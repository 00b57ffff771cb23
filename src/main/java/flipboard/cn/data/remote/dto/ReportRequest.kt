/*
 * Report payload naming an item, its type and a reason, all required non-null strings.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReportRequest(
    @Json(name = "itemId") val itemId: String,
    @Json(name = "itemType") val itemType: String,
    @Json(name = "reason") val reason: String
)
