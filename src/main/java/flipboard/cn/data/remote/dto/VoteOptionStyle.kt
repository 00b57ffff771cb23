/*
 * Holds an option's textColor, backgroundColor and borderColor as nullable strings, each
 * defaulting to null when absent.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VoteOptionStyle(
    @Json(name = "textColor") val textColor: String? = null,
    @Json(name = "backgroundColor") val backgroundColor: String? = null,
    @Json(name = "borderColor") val borderColor: String? = null,
)
