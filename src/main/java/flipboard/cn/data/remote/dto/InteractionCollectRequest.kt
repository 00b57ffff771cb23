package flipboard.cn.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 收藏请求
 */
@JsonClass(generateAdapter = true)
data class InteractionCollectRequest(
  @Json(name = "itemId") val itemId: String,
  @Json(name = "itemType") val itemType: String
)
