/*
 * Comment item holding a fold count and folded flag, tagged "tag_all_comment".
 */
package flipboard.gui.bigvcomment

class CommentFoldData(val foldCount: Int, var folded: Boolean) : BaseCommentData("tag_all_comment")
