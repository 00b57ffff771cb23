/*
 * Wraps one Hashtag with code, success flag and time, and every field has a default.
 */
package flipboard.model

data class HashtagDetailResponse(
    val code: Int = 0,
    val hashtag: Hashtag = Hashtag(),
    val success: Boolean = false,
    val time: Int = 0
)
