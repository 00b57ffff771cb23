/*
 * Splits a flat list of comments into top-level comments that each carry their replies. An item
 * with both rootId and replyId set counts as a reply. Replies are sorted oldest first and attached
 * to their root, whose allCommentLikeCount adds its own likes to those of every reply.
 * commentCount counts every item, replies included.
 */
package flipboard.activities.comment

import android.text.TextUtils
import flipboard.model.CommentariesItem

class ArticleCommentaryClassification {

    var commentCount: Int = 0
    val topLevelComments = ArrayList<CommentariesItem>()
    val otherComments = ArrayList<CommentariesItem>()


    companion object {


        // A null list gives an empty result with count 0. For example, A with 2 likes plus replies
        // B (1 like) and C (5 likes) rooted at A give topLevelComments [A], A.allCommentLikeCount
        // 8 and commentCount 3.
        fun getCommentaryClassification(commentaries: ArrayList<CommentariesItem>?): ArticleCommentaryClassification {
            val classi = ArticleCommentaryClassification()
            commentaries ?: return classi
            classi.commentCount = commentaries.size
            val replyComment = ArrayList<CommentariesItem>()
            for (commentariesItem in commentaries) {
                if (!TextUtils.isEmpty(commentariesItem.rootId) && !TextUtils.isEmpty(commentariesItem.replyId)) {
                    replyComment.add(commentariesItem)
                } else {
                    commentariesItem.allCommentLikeCount = commentariesItem.like_count
                    classi.topLevelComments.add(commentariesItem)
                }
            }
            //按时间排序
            replyComment.sortWith(Comparator { o1, o2 -> o1.dateCreated.compareTo(o2.dateCreated) })

            val placeholders = HashMap<String, CommentariesItem>()
            for (replyItem in replyComment) {
                var rootItem: CommentariesItem? = null
                // The scan covers the whole input, replies included, and a reply attaches to every
                // item whose id equals its rootId.
                for (comment in commentaries) {
                    if (comment.id == replyItem.rootId) {
                        comment.replyComments.add(replyItem)
                        comment.allCommentLikeCount += replyItem.like_count
                        rootItem = comment
                    }
                }
                if (rootItem == null) {
                    // A placeholder root is created for a reply whose root is absent and added to
                    // topLevelComments; later replies with that rootId attach to the same one. For
                    // example, two orphan replies with like counts 3 and 4 give a placeholder with
                    // a total of 7.
                    rootItem = replyItem.rootId?.let { placeholders.getOrPut(it) { CommentariesItem(rootId = it).also { p -> classi.topLevelComments.add(p) } } }
                    if (rootItem != null) {
                        rootItem.replyComments.add(replyItem)
                        rootItem.allCommentLikeCount += replyItem.like_count
                    }
                }
            }
            return classi

        }


    }


}
