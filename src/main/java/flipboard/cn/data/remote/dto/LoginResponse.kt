package flipboard.cn.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 登录/注册响应: the account and its access token.
 */
@JsonClass(generateAdapter = true)
data class LoginResponse(
    @Json(name = "id") val id: String,
    @Json(name = "name") val name: String,
    @Json(name = "accessToken") val accessToken: String,
    @Json(name = "avatarUrl") val avatarUrl: String? = null
)
