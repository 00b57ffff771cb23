package flipboard.cn.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The user's counts as display strings (e.g. "12"); each may be absent.
 */
@JsonClass(generateAdapter = true)
data class UserInteractionMetric(
    @Json(name = "likeCount") val likeCount: String? = null,
    @Json(name = "collectCount") val collectCount: String? = null,
    @Json(name = "readCount") val readCount: String? = null
)
