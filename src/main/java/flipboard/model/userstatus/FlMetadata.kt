/*
 * Comment count, like flag and like count, defaulting to zero or false.
 */
package flipboard.model.userstatus

data class FlMetadata(
    val commentCount: Int = 0,
    val is_liked: Boolean = false,
    val like_count: Int = 0
)
