/*
 * Event carrying two ids, a like flag and the LikeCommentaryFrom origin value.
 */
package flipboard.event

class LikeCommentaryEvent constructor(
        val sourceUrl: String,
        val commentaryId: String,
        val liked: Boolean,
        val likeCommentaryFrom: LikeCommentaryFrom
)
