/*
 * Sorts a status's flat comment list into the groups the comment screen shows. First it picks the
 * status's own comment. For image, video and vote previews this comment is built from the
 * response; otherwise it is found by id and taken out of the list. The remaining comments are
 * split into roots and replies, and each reply is attached to its root. Sticky and pinned roots
 * are then removed, so they never appear in the latest or hot lists. The later steps read earlier
 * results: author replies look up their host in the hot-ordered roots, and vote groups filter the
 * finished hot and latest lists.
 */
package flipboard.gui.bigvcomment.commentsort

import android.text.TextUtils
import flipboard.model.CommentariesItem
import flipboard.model.PostPreview
import flipboard.model.UserStatusDetailV2Response
import flipboard.model.VoteOption

/**
 * Holds the result of one classification; every field is filled only by
 * getCommentaryClassification, and the lists contain the same item objects the caller passed in.
 */
class CommentaryClassification {
    var bigVComment: CommentariesItem? = null
    var stickyComment: CommentariesItem? = null
    var pinnedComment: CommentariesItem? = null
    val hotComments = arrayListOf<CommentariesItem>()
    val authorCommentsByLikes = arrayListOf<CommentariesItem>()
    val latestComments = arrayListOf<CommentariesItem>()
    val authorCommentsByDate = arrayListOf<CommentariesItem>()
    val pendingComments = arrayListOf<CommentariesItem>()
    var previewType: String? = null
    val voteGroups = hashMapOf<String, Pair<List<CommentariesItem>, List<CommentariesItem>>>() // 存储投票的评论分组
    var selectedOption: VoteOption? = null

    companion object {
        fun getCommentaryClassification(
            commentaryList: ArrayList<CommentariesItem>,
            stickyComment: CommentariesItem?,
            pinnedComment: CommentariesItem?,
            statusCommentId: String,
            response: UserStatusDetailV2Response?
        ): CommentaryClassification {
            val bigVCommentWrapper = CommentaryClassification()
            // Only the first preview counts; with no response or no previews this is null and the
            // id-lookup branch below runs.
            bigVCommentWrapper.previewType = response?.userStatus?.previews?.firstOrNull()?.type

            // In this branch commentaryList is left untouched, so a comment whose id equals
            // statusCommentId is still classified as an ordinary root or reply.
            if (bigVCommentWrapper.previewType == "image" || bigVCommentWrapper.previewType == "video" || bigVCommentWrapper.previewType == "vote") {
                val bigV = CommentariesItem().apply {
                    setImageCommentaryByUserStatusDetailV2Response(response)
                }
                bigVCommentWrapper.bigVComment = bigV
                bigVCommentWrapper.bigVComment?.isBigVComment = true
            } else {
                val bigV = commentaryList.firstOrNull { it.id == statusCommentId }
                if (bigV != null) {
                    bigV.keywords = response?.userStatus?.keywords
                    bigVCommentWrapper.bigVComment = bigV
                    bigVCommentWrapper.bigVComment?.isBigVComment = true
                    bigVCommentWrapper.bigVComment?.displayV2 = response?.userStatus?.statusInteractiveData?.displayV2 ?: 0
                    // Removing it keeps the status's own comment out of the root, reply and author
                    // lists built from commentaryList below.
                    commentaryList.remove(bigV)
                }
            }

            val rootList = arrayListOf<CommentariesItem>()//根评论
            val conversationList = arrayListOf<CommentariesItem>()//所有回复
            commentaryList.forEach {
                // A comment counts as a reply only when both rootId and replyId are set. Resetting
                // allCommentLikeCount to the comment's own likes keeps a second run over the same
                // items from adding reply likes twice.
                if (TextUtils.isEmpty(it.rootId) || TextUtils.isEmpty(it.replyId)) {
                    it.allCommentLikeCount = it.like_count
                    rootList.add(it)
                } else {
                    conversationList.add(it)
                }
            }
            // Replies are put in oldest-first order so each root's replyComments list ends up in
            // chronological order.
            conversationList.sortWith(Comparator { o1, o2 ->
                return@Comparator o1.dateCreated.compareTo(o2.dateCreated)
            })
            // Placeholder roots keyed by rootId, so orphans of the same missing root end up under
            // one placeholder.
            val fakeRoots = HashMap<String, CommentariesItem>()
            conversationList.forEach { conversation ->
                var parent: CommentariesItem? = null
                // There is no break, so a reply is attached to every root with a matching id. For
                // example, a root with 3 likes and replies with 2 and 5 likes ends with
                // allCommentLikeCount 10 and replies in oldest-first order.
                rootList.forEach {
                    if (it.id == conversation.rootId) {
                        it.replyComments.add(conversation)
                        it.allCommentLikeCount += conversation.like_count
                        parent = it
                    }
                }
                //如果父评论被删除并且没有任何子评论存在，这时候子评论会成为孤儿
                if (parent == null) {
                    // A reply whose rootId matches no root gets a placeholder root that carries
                    // only rootId, so the reply is still shown. A reply with a null rootId is
                    // dropped. Orphans that share a rootId share one placeholder.
                    val fakeRoot = conversation.rootId?.let { fakeRoots.getOrPut(it) { CommentariesItem(rootId = it).also { root -> rootList.add(root) } } }
                    fakeRoot?.let {
                        it.replyComments.add(conversation)
                        it.allCommentLikeCount += conversation.like_count
                    }
                }
            }
            //置顶
            var sticky: CommentariesItem? = null
            // The caller's stickyComment object, not the list's copy, is stored, and it takes over
            // the copy's replies. If its id is not among the roots, the stickyComment field stays
            // null.
            if (stickyComment != null) {
                sticky = rootList.firstOrNull { it.id == stickyComment.id }
                sticky?.apply {
                    stickyComment.isStickyComment = true
                    stickyComment.replyComments = this.replyComments
                    bigVCommentWrapper.stickyComment = stickyComment
                    rootList.remove(this)
                }
            }
            //阁下
            var pinned: CommentariesItem? = null
            // Same handling as sticky, but no flag is set, so a pinned comment is marked only by
            // being held in pinnedComment.
            if (pinnedComment != null) {
                pinned = rootList.firstOrNull { it.id == pinnedComment.id }
                pinned?.apply {
                    pinnedComment.replyComments = this.replyComments
                    bigVCommentWrapper.pinnedComment = pinnedComment
                    rootList.remove(this)
                }
            }
            //最新
            rootList.sortWith { item1, item2 ->
                return@sortWith item2.dateCreated.compareTo(item1.dateCreated)
            }
            // Copies the newest-first order now, because rootList is re-sorted for the hot list
            // next.
            bigVCommentWrapper.latestComments.addAll(rootList)
            //最热
            rootList.sortWith { item1, item2 ->
                return@sortWith item2.like_count - item1.like_count
            }
            // Hot order: higher allCommentLikeCount first, then more replies, then newer. Full ties
            // keep the order of the like_count sort just above.
            rootList.sortWith { item1, item2 ->
                if (item2.allCommentLikeCount == item1.allCommentLikeCount) {
                    // For example, two roots each with allCommentLikeCount 10, one with 1 reply
                    // and one with 3: the root with 3 replies comes first.
                    if (item2.replyComments.size == item1.replyComments.size) {
                        return@sortWith item2.dateCreated.compareTo(item1.dateCreated)
                    }
                    return@sortWith item2.replyComments.size - item1.replyComments.size
                } else {
                    return@sortWith item2.allCommentLikeCount - item1.allCommentLikeCount
                }
            }
            bigVCommentWrapper.hotComments.addAll(rootList)
            //博主回复
            val authorComments = mutableListOf<CommentariesItem>()
            // The loop covers replies and also the sticky and pinned roots, but not a status
            // comment that was found by id, since that one was removed. A comment counts as the
            // author's when its userid matches the status comment's userid.
            commentaryList?.forEach { comment ->
                if (bigVCommentWrapper.bigVComment != null && bigVCommentWrapper.bigVComment?.userid == comment.userid) {
                    for (it in rootList) {
                        val root = it
                        // Only roots still in rootList with more than one reply can act as host,
                        // so sticky and pinned roots never do, and an author's root comment gets
                        // no hostComment.
                        if (root.replyComments.size > 1 && root.replyComments.contains(comment)) {
                            comment.hostComment = root
                            break
                        }
                    }
                    authorComments.add(comment)
                }
            }
            authorComments.sortWith { item1, item2 ->
                return@sortWith item2.dateCreated.compareTo(item1.dateCreated)
            }
            bigVCommentWrapper.authorCommentsByDate.addAll(authorComments)
            // The sort is stable, so author comments with equal like_count keep the newest-first
            // order from the sort above.
            authorComments.sortWith { item1, item2 ->
                return@sortWith item2.like_count - item1.like_count
            }
            bigVCommentWrapper.authorCommentsByLikes.addAll(authorComments)
            if (bigVCommentWrapper.previewType == "vote") {
                bigVCommentWrapper.voteGroups.clear()
                // A vote previewType comes from a non-null first preview, so first() has an
                // element here. Every option is checked for selected, and the last selected option
                // wins.
                response?.userStatus?.previews?.first()?.options?.forEach { option ->
                    if (option.commentGroup == true) {
                        // A sticky or pinned comment that voted for this option gets its options
                        // replaced by the response's option object, so it shows that option's
                        // current data.
                        bigVCommentWrapper.stickyComment?.voteData?.options?.first()?.apply {
                            if (this.id == option.id) {
                                bigVCommentWrapper.stickyComment?.voteData?.options = arrayListOf(option)
                            }
                        }
                        bigVCommentWrapper.pinnedComment?.voteData?.options?.first()?.apply {
                            if (this.id == option.id) {
                                bigVCommentWrapper.pinnedComment?.voteData?.options = arrayListOf(option)
                            }
                        }

                        // The filter also rewrites each matching item's options to the single
                        // response option; the predicate then re-checks the same id, so those
                        // items are kept. The lists keep hot order here and latest order below.
                        val hotCommentList = bigVCommentWrapper.hotComments.filter { item ->
                            if (item.voteData?.options?.first()?.id == option.id) {
                                item.voteData?.options = arrayListOf(option)
                            }
                            item.voteData?.options?.first()?.id == option.id
                        }
                        val latestCommentList = bigVCommentWrapper.latestComments.filter { item ->
                            if (item.voteData?.options?.first()?.id == option.id) {
                                item.voteData?.options = arrayListOf(option)
                            }
                            item.voteData?.options?.first()?.id == option.id
                        }
                        val hotAndLatestPair = Pair(hotCommentList, latestCommentList)

                        // Options without an id share one key, so a later one replaces an earlier
                        // one's groups.
                        bigVCommentWrapper.voteGroups[option.id ?: ""] = hotAndLatestPair
                    }
                    if (option.selected == true) {
                        bigVCommentWrapper.selectedOption = option
                    }
                }
            }

            return bigVCommentWrapper
        }
    }
}
