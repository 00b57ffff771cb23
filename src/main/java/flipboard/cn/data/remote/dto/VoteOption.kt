/*
 * Holds one vote option: required id and text, plus style, sortOrder, hasVoted and metrics, which
 * default to null when absent.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VoteOption(
    @Json(name = "id") val id: String,
    @Json(name = "text") val text: String,
    @Json(name = "style") val style: VoteOptionStyle? = null,
    @Json(name = "sortOrder") val sortOrder: Int? = null,
    @Json(name = "hasVoted") val hasVoted: Boolean? = null,
    @Json(name = "metrics") val metrics: VoteOptionMetrics? = null,
)
