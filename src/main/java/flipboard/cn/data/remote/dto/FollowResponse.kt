package flipboard.cn.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 关注响应
 * hasFollowed: 是否已关注
 */
@JsonClass(generateAdapter = true)
data class FollowResponse(
  @Json(name = "id") val id: String? = null,
  @Json(name = "type") val type: String? = null,
  @Json(name = "hasFollowed") val hasFollowed: Boolean? = null
)
