/*
 * Wraps the login phone and code inside a data object.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SmsLoginRequest(
    @Json(name = "data") val data: SmsLoginData
)
