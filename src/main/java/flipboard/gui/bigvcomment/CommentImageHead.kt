/*
 * Comment item wrapping an optional, nullable list of PostPreview objects with the default tag.
 */
package flipboard.gui.bigvcomment

import flipboard.model.PostPreview

class CommentImageHead(val previews: List<PostPreview>?) : BaseCommentData()
