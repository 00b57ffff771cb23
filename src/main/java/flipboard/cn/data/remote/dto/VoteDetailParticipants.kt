/*
 * Moshi-serialized holder for a participant total, a participated flag and a UserModel list, each
 * nullable and defaulting to null.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VoteDetailParticipants(
    @Json(name = "total") val total: Int? = null,
    @Json(name = "hasParticipated") val hasParticipated: Boolean? = null,
    @Json(name = "users") val users: List<UserModel>? = null,
)
