package flipboard.cn.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 关注请求: the followed source's id and its type.
 */
@JsonClass(generateAdapter = true)
data class FollowRequest(
    @Json(name = "id") val id: String,
    @Json(name = "type") val type: String
)
