package flipboard.cn.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 上传头像响应: the stored avatar's URL.
 */
@JsonClass(generateAdapter = true)
data class UploadAvatarResponse(
    @Json(name = "url") val url: String
)
