package flipboard.cn.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Response containing comment data
 */
@JsonClass(generateAdapter = true)
data class CommentResponse(
    @Json(name = "id")
    val id: String? = null,
    @Json(name = "content")
    val content: String? = null,
    @Json(name = "createdAt")
    val createdAt: String? = null,
    @Json(name = "user")
    val user: UserModel? = null,
    @Json(name = "likeCount")
    val likeCount: Int? = null,
    @Json(name = "commentCount")
    val commentCount: Int? = null,
    @Json(name = "hasLiked")
    val hasLiked: Boolean? = null,
    @Json(name = "replies")
    val replies: List<CommentResponse>? = null
)
