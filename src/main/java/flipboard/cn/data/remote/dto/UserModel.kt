package flipboard.cn.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A user as shown beside a comment or a vote; every field may be absent.
 */
@JsonClass(generateAdapter = true)
data class UserModel(
    @Json(name = "id") val id: String? = null,
    @Json(name = "name") val name: String? = null,
    @Json(name = "avatarUrl") val avatarUrl: String? = null
)
