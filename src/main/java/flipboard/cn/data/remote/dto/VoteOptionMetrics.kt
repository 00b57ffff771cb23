package flipboard.cn.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * All fields are optional, so an empty JSON object yields an instance with every value null.
 */
@JsonClass(generateAdapter = true)
data class VoteOptionMetrics(
    @Json(name = "id") val id: String? = null,
    @Json(name = "voteCount") val voteCount: Int? = null,
    @Json(name = "totalVoteCount") val totalVoteCount: Int? = null,
)
