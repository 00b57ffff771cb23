package flipboard.cn.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Request body for creating a new comment
 */
@JsonClass(generateAdapter = true)
data class CommentRequest(
    @Json(name = "itemId")
    val itemId: String,
    @Json(name = "itemType")
    val itemType: String,
    @Json(name = "content")
    val content: String,
    @Json(name = "replyTo")
    val replyTo: String? = null
)
