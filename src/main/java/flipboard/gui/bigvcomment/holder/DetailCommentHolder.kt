/*
 * Binds one comment into a RecyclerView row. Every optional view is first hidden, then shown again
 * from the comment's data: author name and badges, like state, link-aware comment text, a quoted
 * reply, up to three nested replies, a vote option and the divider. Nested replies go through
 * ReplyCommentAdapter into DetailReplyCommentHolder, and bindReplyText builds the quoted reply
 * line. The item's own flags (isShowAnimate, needShowLikeAnimate, isAlreadyOpen) are changed
 * during binding, so a later rebind of the recycled row does not replay a highlight or like
 * animation and keeps an expanded reply open.
 */
package flipboard.gui.bigvcomment.holder

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import flipboard.activities.FlipboardActivity
import flipboard.cn.R
import flipboard.gui.dialog.BattleTipDialogFragment
import flipboard.model.BigvAuthor
import flipboard.model.CommentariesItem
import flipboard.model.PostCommonUsage
import flipboard.model.UserStatusDetailV2Response
import flipboard.service.FlipboardManager
import flipboard.toolbox.AndroidUtil
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActivityUtil
import flipboard.util.isVisible
import flipboard.util.setGone
import flipboard.util.setInvisible
import flipboard.util.FlipboardUtil
import flipboard.util.setVisible
import flipboard.util.LetterSpacingUtils
import flipboard.util.LikeAnimationUtils
import flipboard.util.Load
import flipboard.util.MeasureViewUtils
import flipboard.util.RegexUtil
import flipboard.util.TimeUtil
import flipboard.util.setHeight
import flipboard.util.bindBattleBadgeView
import flipboard.util.buildHtmlText
import flipboard.util.extractLinks
import flipboard.util.replaceLinks
import flipboard.util.getScreenWidth
import flipboard.util.dp2px
import flipboard.util.setBoldSpan
import flipboard.util.setIconSpan
import flipboard.util.showMuteDialog
import flipboard.util.isNotNullOrEmpty
import flipboard.widget.LinkMovementMethodOverride

/**
 * Looks up all child views once at construction, so bindComment can be called again for each item
 * the recycled row shows.
 */
class DetailCommentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val authorNameView: TextView = itemView.findViewById(R.id.tv_author_name)
    val authorDescView: TextView = itemView.findViewById(R.id.tv_author_desc)
    val commentView: TextView = itemView.findViewById(R.id.tv_comment)
    val clapCountView: TextView = itemView.findViewById(R.id.tv_clap)
    val commentTimeView: TextView = itemView.findViewById(R.id.tv_comment_time)
    val clapIcon: ImageView = itemView.findViewById(R.id.iv_clap)
    val headIcon: ImageView = itemView.findViewById(R.id.iv_head)
    val vipIcon: ImageView = itemView.findViewById(R.id.iv_vip_icon)
    val battleLevelIcon: ImageView = itemView.findViewById(R.id.iv_battle_level_icon)
    val battleKingIcon: ImageView = itemView.findViewById(R.id.iv_battle_king_icon)
    val dividerLine: View = itemView.findViewById(R.id.view_line)
    val replyTextView: TextView = itemView.findViewById(R.id.tv_reply_text)
    val replyTextLayout: View = itemView.findViewById(R.id.lyt_reply_text)
    val openReplyLayout: View = itemView.findViewById(R.id.lyt_open_reply)
    val zinerIcon: ImageView = itemView.findViewById(R.id.iv_ziner_icon)
    val hostIcon: ImageView = itemView.findViewById(R.id.iv_host_icon)
    val pickerIcon: ImageView = itemView.findViewById(R.id.iv_picker_icon)
    val poIcon: ImageView = itemView.findViewById(R.id.iv_po_icon)
    val likedByPoView: TextView = itemView.findViewById(R.id.tv_is_liked_by_po)
    val stickyIcon: View = itemView.findViewById(R.id.tv_icon_sticky)
    private val replyCommentsRecycler: RecyclerView = itemView.findViewById(R.id.rcy_reply_comment)
    private val commentCountLayout: View = itemView.findViewById(R.id.lyt_comment_count)
    private val commentCountView: TextView = itemView.findViewById(R.id.tv_comment_count)
    private val voteBackgroundView: View = itemView.findViewById(R.id.view_vote_background)
    private val voteSelectedOptionView: TextView = itemView.findViewById(R.id.tv_vote_selected_option)
    private val moreIcon: View = itemView.findViewById(R.id.iv_more)
    private val noCommentIcon: ImageView = itemView.findViewById(R.id.iv_no_comment)
    /**
     * Kept on the holder so a later bind of a different item can cancel a highlight that is still
     * running on this reused row.
     */
    var likeAnimator: ObjectAnimator? = null
    /**
     * Resets the row and then rebuilds it from commentariesItem. Nothing from an earlier bind is
     * trusted, because any view left visible would show through on the next item. Callbacks and
     * showHostLine are passed unchanged into the nested reply adapter, so nested rows get the same
     * handlers.
     */
    @SuppressLint("SetTextI18n")
    fun bindComment(
        hostComment: CommentariesItem?,
        commentariesItem: CommentariesItem,
        status: UserStatusDetailV2Response.UserStatus?,
        onReplyClick: ((CommentariesItem) -> Unit)?,
        onItemClick: ((CommentariesItem) -> Unit)?,
        onLikeClick: ((CommentariesItem, Boolean) -> Unit)?,
        onCommentCountClick: ((CommentariesItem) -> Unit)?,
        showHostLine: Boolean
    ) {
        // The highlight fades the row background from a tinted colour to white over 4000 ms, with
        // ArgbEvaluator blending the two colours channel by channel.
        if(commentariesItem.isShowAnimate){
            likeAnimator = ObjectAnimator.ofInt(itemView,"backgroundColor", Color.parseColor("#FBF3F3"), Color.parseColor("#FFFFFF"))
            likeAnimator?.duration = 4000
            likeAnimator?.setEvaluator(ArgbEvaluator())
            likeAnimator?.repeatMode = ValueAnimator.REVERSE
            likeAnimator?.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener{
                override fun onAnimationUpdate(p0: ValueAnimator) {
                    // The flag is cleared once a tenth of the animation has passed, so rebinding
                    // this item later takes the else branch and shows a plain white row.
                    if(p0?.animatedFraction?:1F >= 0.1){
                        commentariesItem.isShowAnimate = false
                    }
                }

            })
            likeAnimator?.start()
        }else {
            // Stops any fade left over from an earlier item on this reused row before the
            // background is forced back to white.
            likeAnimator?.cancel()
            itemView.setBackgroundColor(itemView.context.resources.getColor(R.color.white))
        }
        Load.with(itemView.context).load(commentariesItem.authorImage).placeholder(R.drawable.avatar_default_rectangle)
                .into(headIcon)
        headIcon.setOnClickListener{
            ActivityUtil.openBigVProfile(itemView.context, commentariesItem.userid ?: "", "post")
        }

        // Every optional view starts gone; each branch below only turns on what its data needs, so
        // the order of this reset and the later setVisible calls matters.
        setGone(voteBackgroundView)
        setGone(voteSelectedOptionView)
        setGone(likedByPoView)
        setGone(commentTimeView)
        setGone(moreIcon)
        setGone(vipIcon)
        setGone(stickyIcon)
        setGone(commentView)
        setGone(replyTextLayout)
        setGone(authorDescView)
        setGone(zinerIcon)
        setGone(hostIcon)
        setGone(pickerIcon)
        setGone(poIcon)
        setGone(openReplyLayout)

        setGone(clapCountView)
        setGone(clapIcon)
        setGone(battleLevelIcon)
        setGone(battleKingIcon)
        setGone(noCommentIcon)
        commentView?.setTextColor(Color.BLACK)
        // An empty display name is treated as a deleted comment. Only the placeholder name and the
        // avatar are shown, and no like, more or badge views are restored.
        if (TextUtils.isEmpty(commentariesItem.authorDisplayName)){
            authorNameView.text = "该用户评论已删除"
            authorNameView.setTextColor(itemView.context.resources.getColor(R.color.color_999999))
            authorNameView.setTextSize(14f)
            authorNameView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
        }else {
            setVisible(moreIcon)
            setVisible(clapIcon)
            if(commentariesItem.isLikedByPo) setVisible(likedByPoView)
            authorNameView.text = commentariesItem.authorDisplayName
            authorNameView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
            authorNameView.setTextColor(itemView.context.resources.getColor(R.color.color_000000))
            authorNameView.setTextSize(10f)
            // The VIP check runs before the badge loop, so an "fpublisher" badge later replaces
            // the icon image while leaving it visible.
            if (commentariesItem.isVip()) {
                setVisible(vipIcon)
                vipIcon.setImageResource(R.drawable.bigv_icon)
            }
            val badges = commentariesItem.author?.badges
            badges?.forEach { badge ->
                if (badge.id == "ziner"&& badge.show) {
                    setVisible(zinerIcon)
                }
                if (badge.id == "hashtagOwner"&& badge.show) {
                    setVisible(hostIcon)
                }
                if (badge.id == "picker"&& badge.show) {
                    setVisible(pickerIcon)
                }
                if (badge.id == "fpublisher"&& badge.show) {
                    setVisible(vipIcon)
                    vipIcon.setImageResource(R.drawable.publisher_icon)
                }
                // A shown "nocomment" badge greys the comment text. The mute dialog is told
                // whether the author is the signed-in user.
                if (badge.id == "nocomment"&& badge.show) {
                    setVisible(noCommentIcon)
                    commentView?.setTextColor(itemView.context.resources.getColor(R.color.color_CCCCCC))
                    noCommentIcon.setOnClickListener {
                        showMuteDialog(itemView.context, badge.data.expiredAt, commentariesItem.author?.userid == FlipboardManager.instance.user.uid)
                    }
                }
                // All four level badges draw into the same battleLevelIcon view.
                if (badge.id == "battle_3"&& badge.show) {
                    bindBattleBadgeView(itemView.context, battleLevelIcon, R.drawable.battle_3_small, badge)
                }
                if (badge.id == "battle_7"&& badge.show) {
                    bindBattleBadgeView(itemView.context, battleLevelIcon, R.drawable.battle_7_small, badge)
                }
                if (badge.id == "battle_14"&& badge.show) {
                    bindBattleBadgeView(itemView.context, battleLevelIcon, R.drawable.battle_14_small, badge)
                }
                if (badge.id == "battle_21"&& badge.show) {
                    bindBattleBadgeView(itemView.context, battleLevelIcon, R.drawable.battle_21_small, badge)
                }
                if (badge.id == "battleKing"&& badge.show) {
                    setVisible(battleKingIcon)
                    battleKingIcon.setOnClickListener {
                        // The click handler casts the context to FlipboardActivity, so this row
                        // has to be hosted by one.
                        BattleTipDialogFragment.newInstance(badge, false).showDialog(itemView.context as FlipboardActivity, "BattleTipDialogFragment")
                    }
                }
            }

            zinerIcon.setOnClickListener {
                FlipboardUtil.showZinerDialog(itemView.context as FlipboardActivity)
            }
            pickerIcon.setOnClickListener {
                FlipboardUtil.showEditorPickDialog(itemView.context as FlipboardActivity)
            }

            if (hostComment?.userid == commentariesItem.userid) {
                setVisible(poIcon)
            }
            if (commentariesItem.isVip() && !commentariesItem.introduction.isNullOrBlank()) {
                setVisible(authorDescView)
                authorDescView.text = commentariesItem.introduction
            }
            // The count text is always set, but it is hidden when like_count is 0 or less, leaving
            // only the clap icon.
            clapCountView.text = commentariesItem.like_count.toString()
            clapCountView.isSelected = commentariesItem.is_liked
            clapIcon.isSelected = commentariesItem.is_liked
            clapCountView.visibility = if (commentariesItem.like_count <= 0) View.GONE else View.VISIBLE
            clapIcon.clearAnimation()
            // needShowLikeAnimate is a one-shot flag. It is set when the clap is tapped and
            // cleared here after at most one play, so scrolling the row back does not animate
            // again.
            if (commentariesItem.needShowLikeAnimate) {
                if (commentariesItem.is_liked) {
                    LikeAnimationUtils.playLikeAnimation(clapIcon)
                }
                commentariesItem.needShowLikeAnimate = false
            }

            var commentText = commentariesItem.text
            if (!TextUtils.isEmpty(commentText)) {
                // Every extracted URL is replaced in the text by an HTML anchor with fixed link
                // text, all in one pass, longest first, then rendered through buildHtmlText. Text
                // without links is set as plain text and keeps its literal characters.
                val links = extractLinks(commentText?:"")
                // Links need LinkMovementMethod to be clickable. The touch listener is installed
                // alongside it.
                if(links.isNotNullOrEmpty()){
                    commentText = commentText?.let { t -> replaceLinks(t, links) { "<a href='" + it + "'>网页链接</a>" } }
                    commentView?.setMovementMethod(LinkMovementMethod.getInstance())
                    commentView?.setOnTouchListener(LinkMovementMethodOverride())
                    // The usage title falls back to displayText when the status title is empty,
                    // and it is cut to 15 characters. For example, a 20-character title keeps only
                    // its first 15.
                    val title = if (TextUtils.isEmpty(status?.title)) (status?.displayText ?: "") else (status?.title ?: "")
                    val practiceTitle = if (title.length > 15) title.subSequence(0, 15).toString() else title
                    // Only the first hashtag and the first preview are read. An empty hashtags or
                    // previews list yields null for those fields.
                    val param = PostCommonUsage(status?.id, status?.hashtags?.firstOrNull()?.hashtagId, status?.hashtags?.firstOrNull()?.displayName, status?.previews?.firstOrNull()?.type, practiceTitle, UsageEvent.PostClickLinkPosition.comment.toString())
                    // If buildHtmlText returns null, the view gets an empty builder and shows
                    // nothing.
                    val commentTextSpannable = buildHtmlText(itemView.context, commentText, 72F, 18.2F, param)
                    commentView?.text = commentTextSpannable ?: SpannableStringBuilder()
                }else{
                    commentView?.text = commentText
                }
                // Letter spacing is applied to both text views each time comment text exists,
                // whether or not the item has a reply.
                LetterSpacingUtils.applyLetterSpacing(replyTextView)
                LetterSpacingUtils.applyLetterSpacing(commentView)
                setVisible(commentView)
            }
            // A zero timestamp makes the time view invisible rather than gone, so it still takes
            // its space in the layout.
            if (commentariesItem.dateCreated==0L) {
                setInvisible(commentTimeView)
            } else {
                setVisible(commentTimeView)
                commentTimeView.text = TimeUtil.formatShortDateTime(commentariesItem.dateCreated)
            }
            clapIcon.setOnClickListener {
                commentariesItem.needShowLikeAnimate = true
                onReplyClick?.invoke(commentariesItem)
            }
            moreIcon.setOnClickListener {
                onLikeClick?.invoke(commentariesItem, showHostLine)
            }
            // Sticky comments show the sticky marker; it was hidden in the reset above.
            if (commentariesItem.isStickyComment) {
                setVisible(stickyIcon)
            }
            // A non-empty replyId means this comment quotes another one, shown in the reply box.
            if (!TextUtils.isEmpty(commentariesItem.replyId)) {
                setVisible(replyTextLayout)
                // The measuring width is the screen width minus 28 dp on each side, used below to
                // measure the reply text off-screen.
                val width = (getScreenWidth() - AndroidUtil.dpToPx(itemView.context, 28f) * 2)
                // isAlreadyOpen lives on the item, so a reply the user expanded stays fully shown
                // when the row is rebound.
                if(commentariesItem.isAlreadyOpen){
                    setGone(openReplyLayout)
                    replyTextView.maxLines = 10000
                }else{
                    setVisible(openReplyLayout)
                    replyTextView.maxLines = 3
                }
                bindReplyText(itemView, hostComment, commentariesItem.replyAuthor, commentariesItem, status)
                // Expanding also sets the flag on the item, so the expanded state outlives this
                // bind.
                openReplyLayout.setOnClickListener {
                    commentariesItem.isAlreadyOpen = true
                    replyTextView.maxLines = 10000
                    setGone(openReplyLayout)
                }
                // Hide the expand button when the reply already fits in three lines
                if(openReplyLayout.isVisible()){
                    // The reply is measured at a 4-line cap and then at a 3-line cap. Equal
                    // heights mean the text has at most three lines: a 2-line reply measures the
                    // same both times, so the button is removed and the cap lifted. A 5-line reply
                    // measures taller at 4 lines, so the button stays.
                    replyTextView.maxLines = 4
                    MeasureViewUtils.measureView(replyTextView, width)
                    val maxHeight = replyTextView.measuredHeight
                    replyTextView.maxLines = 3
                    MeasureViewUtils.measureView(replyTextView, width)
                    val minHeight = replyTextView.measuredHeight
                    if(maxHeight == minHeight){
                        replyTextView.maxLines = 10000
                        setGone(openReplyLayout)
                    }else{
                        setVisible(openReplyLayout)
                    }
                }
            }
        }
        // The nested list and the count footer are reset before the two branches below decide
        // whether either appears.
        setGone(replyCommentsRecycler)
        setGone(commentCountLayout)
        if (commentariesItem.replyComments.isNotNullOrEmpty()) {
            setVisible(replyCommentsRecycler)
            // Vertical scrolling is turned off so the nested list does not take scroll gestures
            // from the outer list.
            replyCommentsRecycler.layoutManager = object :LinearLayoutManager(itemView.context){
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
            // At most the first three replies are bound. For example, 5 replies show rows 0 to 2
            // here, and the footer reports all 5.
            val subList = commentariesItem.replyComments.subList(0, Math.min(3, commentariesItem.replyComments.size))
            replyCommentsRecycler.adapter = ReplyCommentAdapter(hostComment, subList, status, onReplyClick, onItemClick, onLikeClick, showHostLine)
            // The footer appears only when replies exceed three. It is 80 dp tall, and a tap opens
            // the full discussion of this item.
            if (commentariesItem.replyComments.size > 3) {
                commentCountView.text = "共 ${commentariesItem.replyComments.size} 条讨论"
                itemView.context.dp2px(80F).apply {
                    commentCountLayout.setHeight(this)
                }
                setVisible(commentCountLayout)
                commentCountLayout.setOnClickListener {
                    onCommentCountClick?.invoke(commentariesItem)
                }
            } else {
                setGone(commentCountLayout)
            }
        } else if (commentariesItem.hostComment != null) {
            commentCountView.text = "共 ${commentariesItem.hostComment?.replyComments?.size ?: 0} 条讨论"
            itemView.context.dp2px(54F).apply {
                commentCountLayout.setHeight(this)
            }
            setVisible(commentCountLayout)
            commentCountLayout.setOnClickListener {
                commentariesItem.hostComment?.run { onCommentCountClick?.invoke(this) }
            }
        }
        // Only the first vote option is read, and only when it has group text. Each colour is
        // applied only when its string passes the hex check; otherwise that colour is not set.
        if (commentariesItem.displayVoteWhenComment) {
            commentariesItem.voteData?.options?.firstOrNull()?.let {
                if (!TextUtils.isEmpty(it.commentGroupText)) {
                    setVisible(voteBackgroundView)
                    setVisible(voteSelectedOptionView)
                    if (RegexUtil.isHexColor(it.backgroundColor)) voteSelectedOptionView.setBackgroundColor(Color.parseColor(it.backgroundColor!!))
                    if (RegexUtil.isHexColor(it.textColor)) voteSelectedOptionView.setTextColor(Color.parseColor(it.textColor!!))
                    voteSelectedOptionView.text = it.commentGroupText
                }
            }
        }
        // isNotShowLine makes the divider invisible rather than gone, so row height stays the same
        // either way.
        if (!commentariesItem.isNotShowLine) {
            dividerLine.visibility = View.VISIBLE
        } else {
            dividerLine.visibility = View.INVISIBLE
        }
    }

    /**
     * Adapter for the nested reply rows. It holds the already-trimmed list of at most three items
     * and forwards the parent row's host, status and callbacks to each child holder.
     */
    class ReplyCommentAdapter(
            private val hostComment: CommentariesItem?,
            private val dataList: List<CommentariesItem>,
            private val status: UserStatusDetailV2Response.UserStatus?,
            private val onReplyClick: ((CommentariesItem) -> Unit)?,
            private val onItemClick: ((CommentariesItem) -> Unit)?,
            private val onLikeClick: ((CommentariesItem, Boolean) -> Unit)?,
            private val showHostLine: Boolean
    ) : RecyclerView.Adapter<DetailReplyCommentHolder>() {
        override fun onBindViewHolder(holder: DetailReplyCommentHolder, position: Int) {
            val replyComment = dataList[position]
            holder.bindComment(hostComment, replyComment, status, onReplyClick, onItemClick, onLikeClick, showHostLine)
        }

        /**
         * The row layout is inflated with the parent only for layout params and is not attached,
         * as RecyclerView requires.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailReplyCommentHolder {
            return DetailReplyCommentHolder(LayoutInflater.from(parent.context).inflate(R.layout.holder_comment_detail_reply_comment, parent, false))
        }

        override fun getItemCount(): Int = dataList.size
    }
    /**
     * Builds the quoted reply as "name [ziner marker] [po marker] : reply". The string is rendered
     * through buildHtmlText, then the author name is bolded and each marker word is replaced by
     * its icon span. An empty reply text shows the deleted placeholder and returns early, leaving
     * the movement method and touch listener unset.
     */
    fun bindReplyText(itemView: View, hostComment: CommentariesItem?, replyAuthor: BigvAuthor?, commentariesItem: CommentariesItem, status: UserStatusDetailV2Response.UserStatus?) {
        val authorName = commentariesItem.replyAuthor?.authorDisplayName ?: ""
        var replyText = commentariesItem.replyText
        if (TextUtils.isEmpty(replyText)) {
            replyTextView.text = "该用户评论已删除"
            return
        }
        // A reply author counts as host only with a shown "ziner" badge; a null author or badge
        // list gives false.
        val isHost = replyAuthor?.badges?.any { it.id == "ziner"&& it.show } == true
        // Compares the parent comment's userid with the reply author's userid to decide whether
        // the po marker is added.
        val isPo = hostComment?.userid == replyAuthor?.userid
        val links = extractLinks(replyText ?: "")
        replyText = replyText?.let { t -> replaceLinks(t, links) { "<a href='" + it + "'>网页链接</a>" } }
        // For example, author "A" who is both host and po gives "A showZinerImageSpan
        // showPoImageSpan : text". The marker words are plain text here and become icons only
        // through setIconSpan below.
        var commentText = if (isHost) {
            "$authorName showZinerImageSpan"
        } else {
            authorName
        }
        commentText = if (isPo) {
            "$commentText showPoImageSpan"
        } else {
            commentText
        }
        commentText += " : $replyText"
        val title = if (TextUtils.isEmpty(status?.title)) (status?.displayText ?: "") else (status?.title ?: "")
        val practiceTitle = if (title.length > 15) title.subSequence(0, 15).toString() else title
        val param = PostCommonUsage(status?.id, status?.hashtags?.firstOrNull()?.hashtagId, status?.hashtags?.firstOrNull()?.displayName, status?.previews?.firstOrNull()?.type, practiceTitle, UsageEvent.PostClickLinkPosition.comment.toString())
        // The reply uses its own size arguments to buildHtmlText, distinct from those for the main
        // comment text. A null result falls back to an empty builder so the span calls below
        // always get a non-null target.
        val commentTextSpannable = buildHtmlText(itemView.context, commentText, 62f, 15.8F, param) ?: SpannableStringBuilder()
        // The bold span is placed by finding authorName in commentText. It has to run on the same
        // string that was rendered, or the offsets will not match.
        setBoldSpan(commentTextSpannable, commentText, authorName)
        if (isHost) {
            setIconSpan(itemView.context, commentTextSpannable, commentText, "showZinerImageSpan", R.mipmap.ic_ziner)
        }
        if (isPo) {
            setIconSpan(itemView.context, commentTextSpannable, commentText, "showPoImageSpan", R.mipmap.ic_po)
        }
        // The movement method and touch listener make the anchors produced from extracted links
        // clickable inside the reply box.
        replyTextView.movementMethod = LinkMovementMethod.getInstance()
        replyTextView.setOnTouchListener(LinkMovementMethodOverride())
        replyTextView.text = commentTextSpannable
    }

    companion object
}
