package flipboard.cn.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 文件说明: 分享响应
 */
@JsonClass(generateAdapter = true)
data class ShareResponse(
    @Json(name = "imageUrl") val imageUrl: String,
    @Json(name = "backgroundImageUrl") val backgroundImageUrl: String? = null,
    @Json(name = "title") val title: String,
    @Json(name = "description") val description: String,
    @Json(name = "link") val link: String
)
