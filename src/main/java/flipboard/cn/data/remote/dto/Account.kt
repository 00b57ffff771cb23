package flipboard.cn.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The signed-in user's profile, as users/profile returns it; id and name are required.
 */
@JsonClass(generateAdapter = true)
data class Account(
    @Json(name = "id") val id: String,
    @Json(name = "name") val name: String,
    @Json(name = "avatarUrl") val avatarUrl: String? = null,
    @Json(name = "phone") val phone: String? = null,
    @Json(name = "email") val email: String? = null,
    @Json(name = "signature") val signature: String? = null,
    @Json(name = "gender") val gender: Int? = null,
    @Json(name = "dob") val dob: String? = null
)
