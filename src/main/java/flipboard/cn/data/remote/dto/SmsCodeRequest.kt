/*
 * Request body holding only a phone number, serialized under key phone.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SmsCodeRequest(@Json(name = "phone") val phone: String)
