/*
 * Carries a comment count together with a success flag and a comments-disabled flag.
 */
package flipboard.model

data class CommentsCount(
    val success: Boolean,
    val count: Int,
    val commentDisabled: Boolean
)
