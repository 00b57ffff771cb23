/*
 * Carries optional vote-detail counters for likes, collects, shares, comments and votes, each null
 * when its JSON key is absent.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VoteDetailMetrics(
    @Json(name = "likeCount")
    val likeCount: Int? = null,
    @Json(name = "collectCount")
    val collectCount: Int? = null,
    @Json(name = "shareCount")
    val shareCount: Int? = null,
    @Json(name = "commentCount")
    val commentCount: Int? = null,
    @Json(name = "voteCount")
    val voteCount: Int? = null
)
