/*
 * Phone number plus its received code, serialized under keys phone and code.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SmsLoginData(
    @Json(name = "phone") val phone: String,
    @Json(name = "code") val code: String
)
