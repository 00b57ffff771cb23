package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonClass

/**
 * Both fields are required; the adapter throws when either is missing or null.
 */
@JsonClass(generateAdapter = true)
data class ThirdLoginRequest(
    val provider: String,
    val data: ThirdLoginData
)
