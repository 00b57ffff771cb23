package flipboard.activities.comment

/**
 * Event that carries a comment count as an Int and nothing else.
 */
class CommentCountChangeEvent(val count: Int)
