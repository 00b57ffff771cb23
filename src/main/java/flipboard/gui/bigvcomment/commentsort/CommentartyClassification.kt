/*
 * Splits a status's comments into a featured (big V) comment, a sticky comment, collapsed comments
 * and four sorted lists of the rest. The companion function fills a new instance in this order:
 * featured item, sticky item, collapse split, then sorting. As it goes, it removes the featured
 * and sticky items from the caller's list. The author lists keep only non-collapsed comments whose
 * userid matches the featured comment's.
 */
package flipboard.gui.bigvcomment.commentsort

import flipboard.model.CommentariesItem
import flipboard.model.UserStatusDetailV2Response

class CommentartyClassification {


    var bigVComment: CommentariesItem? = null
    var stickyComment: CommentariesItem? = null
    var previewType: String? = null
    var likeSortedComments: ArrayList<CommentariesItem> = ArrayList()
    var authorLikeSortedComments: ArrayList<CommentariesItem> = ArrayList()
    var dateSortedComments: ArrayList<CommentariesItem> = ArrayList()
    var authorDateSortedComments: ArrayList<CommentariesItem> = ArrayList()
    var collapsedComments: ArrayList<CommentariesItem> = ArrayList()

    companion object {
        fun getCommentaryClassification(commentaryList: ArrayList<CommentariesItem>, stickyCommentItem: CommentariesItem?, statusCommentId: String, response: UserStatusDetailV2Response?): CommentartyClassification {
            val classification = CommentartyClassification()
            classification.previewType = response?.userStatus?.previews?.firstOrNull()?.type
            if (classification.previewType == "image" || classification.previewType == "video") {
                // For image or video previews the featured item is built from the response, so no
                // list item is removed and a comment whose id matches statusCommentId stays among
                // the others.
                val imageItem = CommentariesItem()
                imageItem.setImageCommentaryByUserStatusDetailV2Response(response)
                classification.bigVComment = imageItem
                imageItem.isBigVComment = true
            } else {
                val bigVItem = commentaryList.firstOrNull { it.id == statusCommentId }
                if (bigVItem != null) {
                    classification.bigVComment = bigVItem
                    bigVItem.isBigVComment = true
                    commentaryList.remove(bigVItem)
                }
            }

            stickyCommentItem?.apply {
                // The sticky comment is kept only if its id is in the list, and the passed item,
                // not the list's entry, is flagged and stored.
                val stickyItem = commentaryList.firstOrNull { it.id== stickyCommentItem.id }
                if (stickyItem != null) {
                    isStickyComment = true
                    classification.stickyComment = this
                    commentaryList.remove(stickyItem)
                }
            }
            var comments = ArrayList<CommentariesItem>()
            for (commentaryItem in commentaryList) {
                // A null collapse counts as not collapsed.
                if (commentaryItem.collapse == true) {
                    classification.collapsedComments.add(commentaryItem)
                } else {
                    comments.add(commentaryItem)
                }
            }
            // Newest first; equal dates compare as equal.
            comments.sortWith(Comparator(fun(o1: CommentariesItem, o2: CommentariesItem): Int {
                return o2.dateCreated.compareTo(o1.dateCreated)
            }))
            // addAll copies the current order, so the later like sort of comments does not change
            // this list.
            classification.dateSortedComments.addAll(comments)
            // The sort is stable and starts from date order, so ties in like count keep descending
            // dateCreated: (5 likes, date 1), (5, date 3), (2, date 2) end as date 3, date 1, then
            // the 2-like item.
            comments.sortWith(Comparator(fun(o1: CommentariesItem, o2: CommentariesItem): Int {
                val diff = o2.like_count - o1.like_count
                return diff
            }))
            classification.likeSortedComments.addAll(comments)

            val authorComments = ArrayList<CommentariesItem>()
            for (commentaryItem in comments) {
                // With no featured comment the author lists stay empty.
                if (classification.bigVComment != null && classification.bigVComment?.userid == commentaryItem.userid) {
                    authorComments.add(commentaryItem)
                }
            }
            authorComments.sortWith(Comparator(fun(o1: CommentariesItem, o2: CommentariesItem): Int {
                return o2.dateCreated.compareTo(o1.dateCreated)
            }))
            classification.authorDateSortedComments.addAll(authorComments)
            // This is the same stable re-sort, so author comments with equal like counts keep
            // descending date order.
            authorComments.sortWith(Comparator(fun(o1: CommentariesItem, o2: CommentariesItem): Int {
                val diff = o2.like_count - o1.like_count
                return diff
            }))
            classification.authorLikeSortedComments.addAll(authorComments)

            return classification
        }
    }
}
