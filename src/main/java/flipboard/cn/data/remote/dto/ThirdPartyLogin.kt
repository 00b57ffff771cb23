package flipboard.cn.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 第三方登录请求
 */
@JsonClass(generateAdapter = true)
data class ThirdPartyLogin(
    @Json(name = "provider") val provider: String,
    @Json(name = "data") val data: Any? = null
)
