/*
 * Holds the optional code, token and openId values for a third-party login.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ThirdLoginData(
    val code: String? = null,
    val token: String? = null,
    val openId: String? = null
)
