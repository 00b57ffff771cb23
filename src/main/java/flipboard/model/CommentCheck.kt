/*
 * Carries a reply-disabled flag together with a numeric code and a time value.
 */
package flipboard.model

data class CommentCheck(
    val disableReply: Boolean,
    val code: Int,
    val time: Int
)
