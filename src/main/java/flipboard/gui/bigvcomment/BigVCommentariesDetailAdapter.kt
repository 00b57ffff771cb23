/*
 * Drives a RecyclerView that shows a post's detail page as one flat list of rows: an optional post
 * header, the featured author's comment, a section title, ordered comments, and fold rows that
 * stand for collapsed groups. The refresh methods rebuild the shared `items` list from scratch and
 * then call notifyDataSetChanged. getItemViewType maps each row to a view type by its class and
 * flags, onCreateViewHolder inflates the matching holder, and onBindViewHolder passes the row, the
 * stored callbacks and `statusResponse` into that holder. Callers set the callbacks and context
 * fields before the list is bound, because binding reads them as they are at that moment.
 */
package flipboard.gui.bigvcomment

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dueeeke.videocontroller.StandardVideoController
import com.dueeeke.videoplayer.ijk.IjkPlayer
import com.dueeeke.videoplayer.player.VideoView
import flipboard.activities.comment.ArticleCommentaryClassification
import flipboard.cn.R
import flipboard.gui.bigvcomment.commentsort.CommentaryClassification
import flipboard.gui.bigvcomment.holder.DetailCommentBigVHolder
import flipboard.gui.bigvcomment.holder.DetailCommentHolder
import flipboard.gui.bigvcomment.holder.DetailCommentVoteBodyHolder
import flipboard.gui.bigvcomment.holder.DetailHeadHolder
import flipboard.gui.bigvcomment.holder.DetailImageHeadHolder
import flipboard.gui.bigvcomment.holder.DetailTitleHolder
import flipboard.gui.bigvcomment.holder.DetailVideoHeadHolder
import flipboard.gui.bigvcomment.holder.DetailVoteHeadHolder
import flipboard.gui.bigvcomment.holder.FoldingCommentHolder
import flipboard.gui.view.VideoVodControlView
import flipboard.gui.vote.VoteView
import flipboard.model.CommentariesItem
import flipboard.model.Hashtag
import flipboard.model.PostPreview
import flipboard.model.UserStatusDetailV2Response
import flipboard.model.VoteOption
import flipboard.util.isNotNullOrEmpty

/**
 * The three constructor callbacks are fixed for the adapter's lifetime. The var callbacks below
 * can be replaced at any time, and the next bind picks up the new value.
 */
class BigVCommentariesDetailAdapter(
    val onLikeToggle: ((CommentariesItem, Boolean) -> Unit)? = null,
    val onCommentClick: ((CommentariesItem) -> Unit)? = null,
    val onReportClick: ((CommentariesItem) -> Unit)? = null,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View-type ids shared by getItemViewType and onCreateViewHolder. Each value must stay
     * distinct, or two row kinds would reuse each other's holders.
     */
    companion object {
        const val TYPE_HEAD = 0
        const val TYPE_TITLE = 1
        const val TYPE_COMMENT = 2
        const val TYPE_BIG_V_COMMENT = 3
        const val TYPE_FOLDING_COMMENT = 4
        const val TYPE_HEAD_IMAGE = 5
        const val TYPE_HEAD_VIDEO = 6
        const val TYPE_HEAD_VOTE = 7
        const val TYPE_COMMENT_VOTE = 8
    }

    var onFoldClick: ((CommentFoldData) -> Unit)? = null
    var onAvatarClick: ((CommentariesItem?) -> Unit)? = null
    var onLikeClick: ((CommentariesItem?) -> Unit)? = null
    var onReplyClick: ((CommentariesItem?) -> Unit)? = null
    var onDeleteClick: (() -> Unit)? = null
    var onRetryClick: (() -> Unit)? = null
    var onMoreClick: ((CommentariesItem?) -> Unit)? = null
    var onCheckedChange: ((Boolean) -> Unit)? = null
    var onUrlClick: ((String) -> Unit)? = null
    var onTopicClick: (() -> Unit)? = null
    var onVoteOptionClick: ((VoteView, rootView: View, VoteOption, animate: Boolean) -> Unit)? = null
    var onVideoControl: ((player: VideoView<IjkPlayer>, videoController: StandardVideoController, customVideoController: VideoVodControlView) -> Unit)? = null
    var onVideoEnd: (() -> Unit)? = null
    var onAttachmentClick: ((attachment: UserStatusDetailV2Response.Attachment?) -> Unit)? = null
    /**
     * Written by refreshItems and read on every bind, so rows bound later see the latest
     * classification.
     */
    var classification: CommentaryClassification? = null
    /**
     * Passed unchanged to each plain comment holder on bind.
     */
    var expanded: Boolean = false
    var statusResponse: UserStatusDetailV2Response? = null
    var context: Context? = null
    var sourceId: String = ""
    var hashtag: Hashtag? = null

    var previews: List<PostPreview>? = null
    /**
     * Holds the most recently bound holder of each of these kinds. RecyclerView recycles holders,
     * so these may point at a row that has since scrolled off or been rebound.
     */
    private var commentHolder: DetailCommentHolder? = null
    var voteBodyHolder: DetailCommentVoteBodyHolder? = null

    var titleHolder: DetailTitleHolder? = null

    var showFooter: Boolean = false
    /**
     * Starts true and is cleared after the first vote-body bind. Only that first bind gets the
     * vote animation until a caller sets this to true again.
     */
    var voteAnimatePending = true

    /**
     * Rows in display order, mixing headers, titles, fold markers and comments. Every public
     * mutator here calls notifyDataSetChanged after changing this list.
     */
    internal val items = arrayListOf<BaseCommentData>()
    /**
     * One instance is shared by every big-V and vote-body holder, so its isShown flag is common to
     * all of those rows.
     */
    private val showAnimate = ShowIntoListAnimate()

    /**
     * Picks the view type from the row's runtime class. Subclass checks must come before the
     * CommentariesItem fallback.
     */
    override fun getItemViewType(position: Int): Int {
        val data = items[position]
        return when {
            data is CommentTitleData -> {
                TYPE_TITLE
            }

            // Post headers branch on their type string. "article" and "video" have their own
            // layouts, and any other value, including null, gets the vote header.
            data is PostPreview ->
                when (data.type) {
                    "article" -> TYPE_HEAD
                    "video" -> TYPE_HEAD_VIDEO
                    else -> TYPE_HEAD_VOTE
                }

            data is CommentImageHead -> {
                TYPE_HEAD_IMAGE
            }

            data is CommentFoldData -> {
                TYPE_FOLDING_COMMENT
            }

            // A comment only uses the big-V layouts when isBigVUser is set, which refreshItems
            // does for bigVComment. Among those, isVote picks the vote body. For example,
            // isBigVUser=true and isVote=false gives TYPE_BIG_V_COMMENT.
            data is CommentariesItem -> {
                if (data.isBigVUser) {
                    if (data.isVote)
                        TYPE_COMMENT_VOTE
                    else
                        TYPE_BIG_V_COMMENT
                } else {
                    TYPE_COMMENT
                }
            }

            else -> TYPE_COMMENT
        }
    }

    /** Shows the given comments as a flat list, in their order. */
    fun setData(commentaries: List<CommentariesItem>) {
        items.clear()
        items.addAll(commentaries)
        notifyDataSetChanged()
    }

    /**
     * Builds top-level comments, then one fold row counting otherComments, then those other
     * comments only when selectAll is true. For example, 2 top-level and 5 other comments with
     * selectAll=false gives 3 rows: 2 comments and a fold row showing 5.
     */
    fun updateCommentaries(articleCommentaryClassification: ArticleCommentaryClassification, selectAll: Boolean) {
        items.clear()
        if (isNotNullOrEmpty(articleCommentaryClassification.topLevelComments)) {
            items.addAll(articleCommentaryClassification.topLevelComments)
        }
        if (isNotNullOrEmpty(articleCommentaryClassification.otherComments)) {
            val fold = CommentFoldData(articleCommentaryClassification.otherComments.size, selectAll)
            items.add(fold)
            if (selectAll){
                items.addAll(articleCommentaryClassification.otherComments)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Rebuilds the whole list in a fixed order: post preview, image head, big-V comment, section
     * title, sticky, pinned, the chosen comment list, then a fold row with any pending comments.
     * selectedOptionId picks the list: "0" means all comments, "1" means the author's comments,
     * and any other id is a vote option. expanded picks latest versus hot order.
     */
    fun refreshItems(imageHead: CommentImageHead?, originData: PostPreview?, commentaryClassification: CommentaryClassification?, replyId: String?, showAnimatePosition: Boolean, showAnimateIndex: ((index: Int) -> Unit)?, showReplyAnimate: ((item: CommentariesItem, index: Int) -> Unit)? = null, expendAll: Boolean, commentTitleData:CommentTitleData) {
        classification = commentaryClassification
        items.clear()
        originData?.let {
            items.add(it)
        }
        imageHead?.let {
            items.add(it)
        }
        if (commentaryClassification != null) {
            // Flags are set on the model object itself, so getItemViewType routes it to
            // TYPE_COMMENT_VOTE when the preview type is "vote", and to TYPE_BIG_V_COMMENT
            // otherwise.
            commentaryClassification.bigVComment?.let {
                it.isBigVUser = true
                it.isVote = commentaryClassification.previewType == "vote"
                items.add(it)
            }

            if (commentTitleData.selectedOptionId == "0") {
                // The title row is added only if something will follow it. For example, with
                // expanded=false, a sticky comment and 3 hot comments, the rows are title, sticky,
                // then the 3 hot comments. With none of these, no title row is added.
                if (commentTitleData.expanded) {
                    if (isNotNullOrEmpty(commentaryClassification.latestComments) || commentaryClassification.stickyComment != null || commentaryClassification.pinnedComment != null) {
                        items.add(commentTitleData)
                    }
                    commentaryClassification.stickyComment?.let { items.add(it) }
                    commentaryClassification.pinnedComment?.let { items.add(it) }
                    if (isNotNullOrEmpty(commentaryClassification.latestComments)) {
                        items.addAll(commentaryClassification.latestComments)
                    }
                } else {
                    if (isNotNullOrEmpty(commentaryClassification.hotComments) || commentaryClassification.stickyComment != null || commentaryClassification.pinnedComment != null) {
                        items.add(commentTitleData)
                    }
                    commentaryClassification.stickyComment?.let { items.add(it) }
                    commentaryClassification.pinnedComment?.let { items.add(it) }
                    if (isNotNullOrEmpty(commentaryClassification.hotComments)) {
                        items.addAll(commentaryClassification.hotComments)
                    }
                }
            } else if (commentTitleData.selectedOptionId == "1" ) {
                if (commentTitleData.expanded) {
                    // In the "1" branch, a sticky or pinned comment counts only when it exists and
                    // its userid equals the bigVComment userid.
                    val containsBigVInLatest = isNotNullOrEmpty(commentaryClassification.authorCommentsByDate) || (commentaryClassification.stickyComment != null && commentaryClassification.stickyComment?.userid == commentaryClassification.bigVComment?.userid) || (commentaryClassification.pinnedComment != null && commentaryClassification.pinnedComment?.userid == commentaryClassification.bigVComment?.userid)

                    if (containsBigVInLatest) {
                        items.add(commentTitleData)
                    }
                    // The null check comes after the userid comparison, but the let still adds
                    // only a non-null comment.
                    if (commentaryClassification.stickyComment?.userid == commentaryClassification.bigVComment?.userid && commentaryClassification.stickyComment != null) {
                        commentaryClassification.stickyComment?.let { items.add(it) }
                    }
                    if (commentaryClassification.pinnedComment?.userid == commentaryClassification.bigVComment?.userid && commentaryClassification.pinnedComment != null) {
                        commentaryClassification.pinnedComment?.let { items.add(it) }
                    }
                    if (isNotNullOrEmpty(commentaryClassification.authorCommentsByDate)) {
                        items.addAll(commentaryClassification.authorCommentsByDate)
                    }
                } else {
                    val containsBigVInLikes = isNotNullOrEmpty(commentaryClassification.authorCommentsByLikes) || (commentaryClassification.stickyComment != null && commentaryClassification.stickyComment?.userid == commentaryClassification.bigVComment?.userid) || (commentaryClassification.pinnedComment != null && commentaryClassification.pinnedComment?.userid == commentaryClassification.bigVComment?.userid)
                    if (containsBigVInLikes) {
                        items.add(commentTitleData)
                    }
                    if (commentaryClassification.stickyComment?.userid == commentaryClassification.bigVComment?.userid && commentaryClassification.stickyComment != null) {
                        commentaryClassification.stickyComment?.let { items.add(it) }
                    }
                    if (commentaryClassification.pinnedComment?.userid == commentaryClassification.bigVComment?.userid && commentaryClassification.pinnedComment != null) {
                        commentaryClassification.pinnedComment?.let { items.add(it) }
                    }
                    if (isNotNullOrEmpty(commentaryClassification.authorCommentsByLikes)) {
                        items.addAll(commentaryClassification.authorCommentsByLikes)
                    }
                }
            } else if (commentaryClassification.bigVComment?.isVote == true ) {
                // comments grouped by the selected vote option
                val voteGroup = commentaryClassification.voteGroups[commentTitleData.selectedOptionId]
                if (commentTitleData.expanded) {
                    if (isNotNullOrEmpty(voteGroup?.second)||commentaryClassification.stickyComment != null||commentaryClassification.pinnedComment != null){
                        items.add(commentTitleData)
                    }
                    if (commentaryClassification.stickyComment != null) {

                        // A sticky or pinned comment is shown in a vote group only when the first
                        // option in its voteData matches the selected option id. An empty options
                        // list matches no option.
                        if (commentaryClassification.stickyComment?.voteData?.options?.firstOrNull()?.id == commentTitleData.selectedOptionId) {
                            commentaryClassification.stickyComment?.let { items.add(it) }
                        }
                    }
                    if (commentaryClassification.pinnedComment != null) {
                        if (commentaryClassification.pinnedComment?.voteData?.options?.firstOrNull()?.id == commentTitleData.selectedOptionId) {
                            commentaryClassification.pinnedComment?.let { items.add(it) }
                        }
                    }
                    // A missing group adds nothing, so the rows end after the title and any
                    // matching sticky or pinned comment.
                    items.addAll(voteGroup?.second ?: arrayListOf())
                } else {
                    if (isNotNullOrEmpty(voteGroup?.first)||commentaryClassification.stickyComment != null||commentaryClassification.pinnedComment != null){
                        items.add(commentTitleData)
                    }

                    if (commentaryClassification.stickyComment != null) {
                        if (commentaryClassification.stickyComment?.voteData?.options?.firstOrNull()?.id == commentTitleData.selectedOptionId) {
                            commentaryClassification.stickyComment?.let { items.add(it) }
                        }
                    }
                    if (commentaryClassification.pinnedComment != null) {
                        if (commentaryClassification.pinnedComment?.voteData?.options?.firstOrNull()?.id == commentTitleData.selectedOptionId) {
                            commentaryClassification.pinnedComment?.let { items.add(it) }
                        }
                    }
                    items.addAll(voteGroup?.first ?: arrayListOf())
                }
            }
            // Highlighting is computed from authorCommentsByLikes and userid equality whatever
            // option is selected. The userid comparisons are also true when both sides are null,
            // for example when there is no sticky comment and no big-V comment.
            val containsBigV = isNotNullOrEmpty(commentaryClassification.authorCommentsByLikes) || commentaryClassification.stickyComment?.userid == commentaryClassification.bigVComment?.userid || commentaryClassification.pinnedComment?.userid == commentaryClassification.bigVComment?.userid
            commentTitleData.highlighted = containsBigV

            // Pending comments always go last, behind a fold row that carries their count. They
            // are listed only when expendAll is true, so a collapsed fold adds a single row.
            if (commentaryClassification.pendingComments.isNotEmpty()) {
                val fold = CommentFoldData(commentaryClassification.pendingComments.size, expendAll)
                items.add(fold)
                if (expendAll){
                    items.addAll(commentaryClassification.pendingComments)
                }
            }
        }
        // Marks the comment or reply matching replyId so its holder can animate it, and reports
        // where the list should scroll. The loop does not stop at the first match, so every
        // matching item is marked and reported.
        if (showAnimatePosition && !replyId.isNullOrBlank()) {
            items.forEachIndexed { index, commentariesItem ->
                if (commentariesItem is CommentariesItem) {
                    if (commentariesItem.id == replyId) {
                        if (showAnimateIndex != null) {
                            showAnimateIndex(index)
                        }
                        commentariesItem.isShowAnimate = true
                    }
                    commentariesItem.replyComments.forEachIndexed { replyIndex, commentaryReplyItem ->
                        if (commentaryReplyItem.id == replyId) {
                            commentaryReplyItem.isShowAnimate = true
                            // Replies at index 4 or later are handed to showReplyAnimate with an
                            // offset of 2. For example, replyIndex 5 is reported as 7. Earlier
                            // replies report only the parent's row index.
                            if (replyIndex > 3) {
                                showReplyAnimate?.let { it1 -> it1(commentariesItem, (replyIndex + 2)) }
                            } else if (showAnimateIndex != null) {
                                showAnimateIndex(index)
                            }
                        }
                    }
                }
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Updates the follow flag on every top-level comment row by this user. Comments nested in
     * replyComments are not visited. The full rebind that follows redraws every row.
     */
    fun updateFollowing(userId: String, isFollowing: Boolean) {
        items.forEach {
            if (it is CommentariesItem) {
                if (it.userid == userId) {
                    it.isFollowing = isFollowing
                }
            }
        }

        notifyDataSetChanged()
    }

    /**
     * Each branch needs both the holder class and the data class to match. A row with no match is
     * left unbound. The vote header branch checks only the holder and reads its content from
     * statusResponse.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = items[position]
        // Only the last row hides its divider. The flag is recomputed on every bind, so an item
        // that was once last shows its divider again after more items are added below it.
        if (data is CommentariesItem) {
            data.isNotShowLine = position == items.size - 1
        }
        if (holder is DetailTitleHolder && data is CommentTitleData) {
            titleHolder = holder
            holder.bindData(data, classification, previews?.firstOrNull(), onCheckedChange, onUrlClick)
        } else if (holder is DetailHeadHolder && data is PostPreview) {
            holder.bindData(data, classification?.bigVComment, onTopicClick, onRetryClick, hashtag)
        } else if (holder is DetailImageHeadHolder && data is CommentImageHead) {
            holder.bindContent(sourceId, hashtag, data, statusResponse, onAttachmentClick)
        } else if (holder is DetailCommentHolder && data is CommentariesItem) {
            // Only applies when the first preview of the status is a vote. In that case, the
            // comment's displayVoteWhenComment mirrors that preview's flag, and a missing flag
            // counts as false.
            commentHolder = holder
            if (statusResponse?.userStatus?.previews?.firstOrNull()?.type == "vote") {
                data.displayVoteWhenComment = statusResponse?.userStatus?.previews?.first()?.displayVoteWhenComment == true
            }
            holder.bindComment(classification?.bigVComment, data, statusResponse?.userStatus, onLikeClick, onMoreClick, onLikeToggle, onReportClick, expanded)
        } else if (holder is DetailCommentBigVHolder && data is CommentariesItem) {
            // The status author's user object replaces the comment's own user before binding,
            // whenever statusResponse carries a user.
            statusResponse?.user?.let { data.user = it }
            holder.bindData(data, statusResponse?.userStatus, previews?.firstOrNull(), onAvatarClick, onLikeClick, onMoreClick, onReplyClick, onDeleteClick, onCommentClick, showAnimate)
        } else if (holder is FoldingCommentHolder && data is CommentFoldData) {
            holder.bindFoldData(data, onFoldClick)
        } else if (holder is DetailVideoHeadHolder && data is PostPreview) {
            holder.onBindViewHolder(data, statusResponse, classification?.bigVComment, onVideoControl, onLikeClick, onVideoEnd)
        } else if (holder is DetailVoteHeadHolder) {
            holder.bind(statusResponse, onAttachmentClick)
        } else if (holder is DetailCommentVoteBodyHolder && data is CommentariesItem) {
            voteBodyHolder = holder
            // Consumes the pending flag, so a recycled or rebound vote body gets
            // isShowVoteAnimate=false after its first bind.
            data.isShowVoteAnimate = voteAnimatePending
            holder.bind(data, previews?.firstOrNull(), statusResponse?.userStatus, onLikeClick, onMoreClick, onReplyClick, onDeleteClick, onCommentClick, showAnimate, onVoteOptionClick)
            voteAnimatePending = false
        }
    }

    /**
     * The View.inflate calls pass a null root, so the root layout_ attributes of those layouts are
     * not resolved against the parent. The other types inflate with the parent and
     * attachToRoot=false.
     */
    @SuppressLint("InflateParams")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_HEAD -> {
                val view = View.inflate(parent.context, R.layout.holder_comment_detail_head, null)
                DetailHeadHolder(view)
            }

            TYPE_TITLE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.holder_comment_detail_title, parent, false)
                DetailTitleHolder(view)
            }

            TYPE_COMMENT -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.holder_comment_detail_comment, parent, false)
                DetailCommentHolder(view)
            }

            TYPE_BIG_V_COMMENT -> {
                val view = View.inflate(parent.context, R.layout.holder_comment_detail_big_v_comment, null)
                DetailCommentBigVHolder(view)
            }

            TYPE_FOLDING_COMMENT -> {
                val view = View.inflate(parent.context, R.layout.holder_comment_detail_folding, null)
                FoldingCommentHolder(view)
            }

            TYPE_HEAD_IMAGE -> {
                val view = View.inflate(parent.context, R.layout.holder_comment_detail_image_head, null)
                DetailImageHeadHolder(view)
            }

            TYPE_HEAD_VIDEO -> {
                val view = View.inflate(parent.context, R.layout.holder_comment_detail_video_head, null)
                DetailVideoHeadHolder(view)
            }

            TYPE_HEAD_VOTE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.holder_comment_detail_vote_head, parent, false)
                DetailVoteHeadHolder(view)
            }

            TYPE_COMMENT_VOTE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.holder_comment_detail_vote_body, parent, false)
                DetailCommentVoteBodyHolder(view)
            }

            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.holder_comment_detail_comment, parent, false)
                DetailCommentHolder(view)
            }
        }
    }


    /**
     * Counts every row, including headers, titles and fold markers, not just comments.
     */
    override fun getItemCount() = items.size

    /**
     * Mutable holder for a single shown flag. It is passed by reference so every holder that
     * receives it reads and writes the same value.
     */
    class ShowIntoListAnimate {
        var isShown: Boolean = false
    }
}
