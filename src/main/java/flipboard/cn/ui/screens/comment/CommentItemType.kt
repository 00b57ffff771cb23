/*
 * String constants that name the three comment item kinds: article, poll and video.
 */
package flipboard.cn.ui.screens.comment

object CommentItemType {
    const val ARTICLE = "article"
    const val POLL = "poll"
    const val VIDEO = "video"
}
