/*
 * Binds one comment row in a comment list: author avatar, name with badge icons, comment body,
 * time, claps, an optional vote label and an optional quoted reply. `bind` first resets every
 * optional view to hidden, then shows only what the current `CommentariesItem` calls for, because
 * a recycled holder still carries the previous row's state. Badge icons are added by appending a
 * marker word to the name text and passing it to `setIconSpan`. `bindReplyText` and `toLinkedHtml`
 * build the quoted reply and turn links into HTML anchors. A few flags on the item carry state
 * between binds: `isShowAnimate`, `needShowLikeAnimateFromReply` and `isAlreadyOpen`.
 */
package flipboard.gui.comments.viewholders

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import flipboard.cn.R
import flipboard.model.BigvAuthor
import flipboard.model.CommentariesItem
import flipboard.service.FlipboardManager
import flipboard.toolbox.AndroidUtil
import flipboard.util.ActivityUtil
import flipboard.util.LetterSpacingUtils
import flipboard.util.LikeAnimationUtils
import flipboard.util.Load
import flipboard.util.MeasureViewUtils
import flipboard.util.RegexUtil
import flipboard.util.TimeUtil
import flipboard.util.extractLinks
import flipboard.util.replaceLinks
import flipboard.util.buildHtmlText
import flipboard.util.setBoldSpan
import flipboard.util.setIconSpan
import flipboard.util.showMuteDialog
import flipboard.util.getScreenWidth
import flipboard.util.hide
import flipboard.util.show
import flipboard.util.isVisible
import flipboard.util.hasItems
import flipboard.widget.LinkMovementMethodOverride

/**
 * One holder serves many comments over its lifetime, so every visual property set in `bind` for
 * one case must also be reset in the other cases.
 */
class ReplyCommentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Marker words appended to display text; each is later handed to `setIconSpan` with the text
     * that contains it. The two `SHOW_` markers are used only in the quoted reply line.
     */
    companion object {
        private const val ZINER_IMAGE_SPAN = "zinerImageSpan"
        private const val HOST_IMAGE_SPAN = "hostImageSpan"
        private const val PICKER_IMAGE_SPAN = "pickerImageSpan"
        private const val BATTLE_KING_IMAGE_SPAN = "battleKingImageSpan"
        private const val BATTLE_LEVEL_IMAGE_SPAN = "battleLevelImageSpan"
        private const val PO_IMAGE_SPAN = "poImageSpan"
        private const val SHOW_ZINER_IMAGE_SPAN = "showZinerImageSpan"
        private const val SHOW_PO_IMAGE_SPAN = "showPoImageSpan"
    }

    private val avatarView: ImageView = itemView.findViewById(R.id.iv_head)
    private val vipIconView: ImageView = itemView.findViewById(R.id.iv_vip_icon)
    private val authorNameView: TextView = itemView.findViewById(R.id.tv_author_name)
    private val authorDescView: TextView = itemView.findViewById(R.id.tv_author_desc)
    private val commentView: TextView = itemView.findViewById(R.id.tv_comment)
    private val likedByPoView: TextView = itemView.findViewById(R.id.tv_is_liked_by_po)
    private val timeView: TextView = itemView.findViewById(R.id.tv_comment_time)
    private val clapIconView: ImageView = itemView.findViewById(R.id.iv_clap)
    private val clapCountView: TextView = itemView.findViewById(R.id.tv_clap)
    private val moreView: View = itemView.findViewById(R.id.iv_more)
    private val replyTextLayout: View = itemView.findViewById(R.id.lyt_reply_text)
    private val replyTextView: TextView = itemView.findViewById(R.id.tv_reply_text)
    private val openReplyLayout: View = itemView.findViewById(R.id.lyt_open_reply)
    private val voteBackgroundView: View = itemView.findViewById(R.id.view_vote_background)
    private val voteSelectedView: TextView = itemView.findViewById(R.id.tv_vote_selected_option)
    private val noCommentView: ImageView = itemView.findViewById(R.id.iv_no_comment)
    /**
     * Kept so a later bind of this recycled holder can cancel a highlight animation still running
     * from an earlier bind.
     */
    private var backgroundAnimator: ObjectAnimator? = null

    /**
     * Callbacks may be null and are only invoked on taps. `isMine` is passed unchanged to
     * `onMoreClick`. The click listeners at the end are set in every case, including for deleted
     * comments.
     */
    @SuppressLint("SetTextI18n")
    fun bind(
        articleAuthor: CommentariesItem?,
        comment: CommentariesItem,
        onLikeClick: ((CommentariesItem) -> Unit)?,
        onItemClick: ((CommentariesItem) -> Unit)?,
        onMoreClick: ((CommentariesItem, Boolean) -> Unit)?,
        onReplyClick: ((CommentariesItem) -> Unit)?,
        isMine: Boolean
    ) {
        if (comment.isShowAnimate) {
            // Animates the row background from the first color to the second over 4 seconds.
            // `ArgbEvaluator` is needed because `ofInt` alone would interpolate the packed color
            // integer as a plain number.
            backgroundAnimator =
                ObjectAnimator.ofInt(itemView, "backgroundColor", Color.parseColor("#FBF3F3"), Color.parseColor("#FFFFFF")).apply {
                    duration = 4000L
                    setEvaluator(ArgbEvaluator())
                    repeatMode = ValueAnimator.REVERSE
                    addUpdateListener {
                        val fraction: Float = it?.animatedFraction ?: 1f
                        if (fraction >= 0.1) {
                            // Clearing the flag after 10% of the run means a rebind after that
                            // point, such as scrolling away and back, shows a plain white row
                            // instead of restarting the highlight.
                            comment.isShowAnimate = false
                        }
                    }
                }
            backgroundAnimator?.start()
        } else {
            // Cancelling first stops an old animation from overwriting the white background set on
            // the next line.
            backgroundAnimator?.cancel()
            itemView.setBackgroundColor(itemView.context.resources.getColor(R.color.white))
        }
        Load.with(itemView.context).load(comment.authorImage).placeholder(R.drawable.avatar_default_rectangle).into(avatarView)
        // Hide all optional views up front; the branches below only call `show`, so skipping this
        // would leak views from the previously bound comment.
        likedByPoView.hide()
        vipIconView.hide()
        moreView.hide()
        timeView.hide()
        openReplyLayout.hide()
        authorDescView.hide()
        voteBackgroundView.hide()
        voteSelectedView.hide()
        replyTextLayout.hide()
        clapCountView.hide()
        clapIconView.hide()
        noCommentView.hide()
        // Empty or null text is treated as a deleted comment: both name and body show the fixed
        // placeholder string in grey, and the more and clap icons stay hidden.
        if (TextUtils.isEmpty(comment.text)) {
            authorNameView.text = "该用户评论已删除"
            authorNameView.setTextColor(itemView.context.resources.getColor(R.color.color_999999))
            commentView.text = "该用户评论已删除"
            commentView.setTextColor(itemView.context.resources.getColor(R.color.color_999999))
        } else {
            moreView.show()
            clapIconView.show()
            if (comment.isLikedByPo) likedByPoView.show()
            if (comment.isVip()) {
                vipIconView.show()
                vipIconView.setImageResource(R.drawable.bigv_icon)
            }
            commentView.setTextColor(itemView.context.resources.getColor(R.color.color_000000))
            // `name` is kept as a plain-string mirror of `span`. Each badge appends the same
            // marker to both, so the text given to `setIconSpan` always equals the span's text.
            var name = comment.authorDisplayName ?: ""
            val span = SpannableStringBuilder(name)
            // Badges are handled in list order, so icons appear after the name in the order the
            // server lists them. `fpublisher` and `nocomment` change other views instead of adding
            // a marker.
            comment.author?.badges?.forEach { badge ->
                if (badge.id == "ziner" && badge.show) {
                    span.append(" $ZINER_IMAGE_SPAN")
                    name += " $ZINER_IMAGE_SPAN"
                    setIconSpan(itemView.context, span, name, ZINER_IMAGE_SPAN, R.mipmap.ic_ziner, true, "ziner")
                }
                if (badge.id == "hashtagOwner" && badge.show) {
                    span.append(" $HOST_IMAGE_SPAN")
                    name += " $HOST_IMAGE_SPAN"
                    setIconSpan(itemView.context, span, name, HOST_IMAGE_SPAN, R.mipmap.ic_host)
                }
                if (badge.id == "picker" && badge.show) {
                    span.append(" $PICKER_IMAGE_SPAN")
                    name += " $PICKER_IMAGE_SPAN"
                    setIconSpan(itemView.context, span, name, PICKER_IMAGE_SPAN, R.drawable.picker_icon, true, "picker")
                }
                if (badge.id == "fpublisher" && badge.show) {
                    vipIconView.show()
                    vipIconView.setImageResource(R.drawable.publisher_icon)
                }
                if (badge.id == "nocomment" && badge.show) {
                    noCommentView.show()
                    // A muted author's comment is drawn in a lighter grey. The icon's tap handler
                    // tells `showMuteDialog` whether the muted author is the signed-in user.
                    commentView.setTextColor(itemView.context.resources.getColor(R.color.color_CCCCCC))
                    noCommentView.setOnClickListener {
                        showMuteDialog(itemView.context, badge.data.expiredAt, comment.author?.userid == FlipboardManager.instance.user.userid)
                    }
                }
                if (badge.id == "battleKing" && badge.show) {
                    span.append(" $BATTLE_KING_IMAGE_SPAN")
                    name += " $BATTLE_KING_IMAGE_SPAN"
                    setIconSpan(
                        itemView.context, span, name,
                        BATTLE_KING_IMAGE_SPAN, R.drawable.battle_king_small_icon,
                        true, battleBadge = badge
                    )
                }
                if (badge.id == "battle_3" && badge.show) {
                    span.append(" $BATTLE_LEVEL_IMAGE_SPAN")
                    name += " $BATTLE_LEVEL_IMAGE_SPAN"
                    setIconSpan(
                        itemView.context, span, name,
                        BATTLE_LEVEL_IMAGE_SPAN, R.drawable.battle_3_small, true,
                        battleBadge = badge
                    )
                }
                if (badge.id == "battle_7" && badge.show) {
                    span.append(" $BATTLE_LEVEL_IMAGE_SPAN")
                    name += " $BATTLE_LEVEL_IMAGE_SPAN"
                    setIconSpan(
                        itemView.context, span, name,
                        BATTLE_LEVEL_IMAGE_SPAN, R.drawable.battle_7_small, true,
                        battleBadge = badge
                    )
                }
                if (badge.id == "battle_14" && badge.show) {
                    span.append(" $BATTLE_LEVEL_IMAGE_SPAN")
                    name += " $BATTLE_LEVEL_IMAGE_SPAN"
                    setIconSpan(
                        itemView.context, span, name,
                        BATTLE_LEVEL_IMAGE_SPAN, R.drawable.battle_14_small, true,
                        battleBadge = badge
                    )
                }
                if (badge.id == "battle_21" && badge.show) {
                    span.append(" $BATTLE_LEVEL_IMAGE_SPAN")
                    name += " $BATTLE_LEVEL_IMAGE_SPAN"
                    setIconSpan(
                        itemView.context, span, name,
                        BATTLE_LEVEL_IMAGE_SPAN, R.drawable.battle_21_small, true,
                        battleBadge = badge
                    )
                }
            }
            // Appends the PO icon after all badges when the commenter's user id matches the
            // article author's id.
            if (articleAuthor?.userid == comment.userid) {
                span.append(" $PO_IMAGE_SPAN")
                name += " $PO_IMAGE_SPAN"
                setIconSpan(itemView.context, span, name, PO_IMAGE_SPAN, R.mipmap.ic_po)
            }
            authorNameView.setTextColor(itemView.context.resources.getColor(R.color.color_000000))
            // Name text contains clickable spans, so a link movement method is needed; the touch
            // listener replaces default touch handling on this view.
            authorNameView.movementMethod = LinkMovementMethod.getInstance()
            authorNameView.setOnTouchListener(LinkMovementMethodOverride())
            authorNameView.text = span
            // The introduction is shown only for VIP authors with a non-blank introduction;
            // otherwise it stays hidden from the reset above.
            if (comment.isVip() && !comment.introduction.isNullOrBlank()) {
                authorDescView.visibility = View.VISIBLE
                authorDescView.text = comment.introduction
            }
            clapCountView.text = comment.like_count.toString()
            clapCountView.isSelected = comment.is_liked
            clapIconView.isSelected = comment.is_liked
            // A zero or negative count hides the number but leaves the clap icon visible, so the
            // like button is still reachable.
            clapCountView.visibility = if (comment.like_count <= 0) View.GONE else View.VISIBLE
            clapIconView.clearAnimation()
            // The flag is set by the clap tap listener below. After the like round-trip rebinds
            // this row, the animation plays once if the comment is now liked, and the flag is
            // always cleared so later binds do not replay it.
            if (comment.needShowLikeAnimateFromReply) {
                if (comment.is_liked) LikeAnimationUtils.playLikeAnimation(clapIconView)
                comment.needShowLikeAnimateFromReply = false
            }

            val commentText = comment.text ?: ""
            val urlsList = commentText.extractLinks()
            // HTML is built only when the text contains links; otherwise plain text is set, and
            // the movement method from an earlier linked bind may remain on the view.
            if (urlsList.hasItems()) {
                commentView.text = buildHtmlText(itemView.context, toLinkedHtml(commentText), 72F, 18.2F)
                commentView.movementMethod = LinkMovementMethod.getInstance()
                commentView.setOnTouchListener(LinkMovementMethodOverride())
            } else {
                commentView.text = commentText
            }
            LetterSpacingUtils.applyLetterSpacing(commentView)
            // A creation time of 0 is treated as unknown, and no timestamp is shown.
            if (comment.dateCreated == 0L) {
                timeView.hide()
            } else {
                timeView.show()
                timeView.text = TimeUtil.formatShortDateTime(comment.dateCreated)
            }
            /*投票只显示第一个选项*/
            if (comment.displayVoteWhenComment) {
                comment.voteData?.options?.firstOrNull()?.let { firstOptionItem ->
                    if (!TextUtils.isEmpty(firstOptionItem.commentGroupText)) {
                        voteBackgroundView.show()
                        voteSelectedView.show()
                        // Colors are applied only when they pass the hex check, because
                        // `Color.parseColor` throws `IllegalArgumentException` on malformed input.
                        if (RegexUtil.isHexColor(firstOptionItem.backgroundColor)) {
                            voteSelectedView.setBackgroundColor(Color.parseColor(firstOptionItem.backgroundColor!!))
                        }
                        if (RegexUtil.isHexColor(firstOptionItem.textColor)) {
                            voteSelectedView.setTextColor(Color.parseColor(firstOptionItem.textColor!!))
                        }
                        voteSelectedView.text = firstOptionItem.commentGroupText
                    }
                }
            }
            // The quoted block appears only when the comment has a non-empty `replyId` and
            // `isReplyComment()` returns true. An empty quoted text shows the deleted placeholder.
            if ((!TextUtils.isEmpty(comment.replyId)) && comment.isReplyComment()) {
                replyTextLayout.show()
                if (TextUtils.isEmpty(comment.replyText)) {
                    replyTextView.text = "该用户评论已删除"
                } else {
                    val totalWidth = getScreenWidth()
                    // Width available to the reply text is the screen width minus 28dp on each
                    // side. For example, a 1080px screen at density 3 gives 28dp = 84px and 1080 -
                    // 168 = 912px.
                    val contentWidth: Int = totalWidth - (AndroidUtil.dpToPx(itemView.context, 28f) * 2)
                    // `isAlreadyOpen` lives on the item, so an expanded reply stays expanded when
                    // the row is rebound. 10000 lines acts as no limit.
                    if (comment.isAlreadyOpen) {
                        openReplyLayout.hide()
                        replyTextView.maxLines = 10000
                    } else {
                        openReplyLayout.show()
                        replyTextView.maxLines = 3
                    }
                    bindReplyText(itemView, articleAuthor, comment.replyAuthor, comment)
                    // Expanding changes the view directly and records the choice on the item,
                    // without needing a rebind.
                    openReplyLayout.setOnClickListener {
                        comment.isAlreadyOpen = true
                        replyTextView.maxLines = 10000
                        openReplyLayout.hide()
                    }
                    /*若回复在三行内即可完整显示，则展开并隐藏展开按钮*/
                    if (openReplyLayout.isVisible()) {
                        // Measures the same text at 4 and then 3 lines at the real content width.
                        // Equal heights mean the text needs no more than 3 lines, so the expand
                        // button is hidden. For example, a two-line reply gives the same height
                        // both times, while a five-line reply is taller at 4 lines.
                        replyTextView.maxLines = 4
                        MeasureViewUtils.measureView(replyTextView, contentWidth)

                        val height1 = replyTextView.measuredHeight

                        replyTextView.maxLines = 3
                        MeasureViewUtils.measureView(replyTextView, contentWidth)
                        val height2 = replyTextView.measuredHeight
                        if (height1 == height2) {
                            replyTextView.maxLines = 10000
                            openReplyLayout.hide()
                        } else {
                            openReplyLayout.show()
                        }
                    }
                }
            }
        }
        // An empty string is passed when the user id is null.
        avatarView.setOnClickListener {
            ActivityUtil.openBigVProfile(itemView.context, comment.userid ?: "", "post")
        }
        // Sets the flag before calling back so the rebind that follows the like can play the
        // animation.
        clapIconView.setOnClickListener {
            comment.needShowLikeAnimateFromReply = true
            onLikeClick?.invoke(comment)
        }
        moreView.setOnClickListener { onMoreClick?.invoke(comment, isMine) }
    }

    /**
     * Builds a line of the form `name [ziner marker] [po marker] : body`, with the name bold and
     * the markers turned into icons. The name comes from `comment.replyAuthor`, while badges and
     * the PO check use `author`; `bind` passes the same object for both.
     */
    fun bindReplyText(itemView: View, articleAuthor: CommentariesItem?, author: BigvAuthor?, comment: CommentariesItem) {
        val name = comment.replyAuthor?.authorDisplayName ?: ""
        var commentReplyText = comment.replyText

        if (TextUtils.isEmpty(commentReplyText)) {
            replyTextView.text = "该用户评论已删除"
        } else {
            var needZinerImageSpan = false
            var needPoImageSpan = false
            // `return@forEach` only skips to the next badge, so the flag ends true if any badge is
            // a shown `ziner`.
            author?.badges?.forEach { badge ->
                if (badge.id == "ziner" && badge.show) {
                    needZinerImageSpan = true
                    return@forEach
                }
            }
            // The PO icon is added when the quoted author's id equals the article author's id.
            needPoImageSpan = articleAuthor?.userid == author?.userid
            commentReplyText = toLinkedHtml(commentReplyText ?: "")
            var showZinerIcon = name
            if (needZinerImageSpan) {
                showZinerIcon = "$showZinerIcon $SHOW_ZINER_IMAGE_SPAN"
            }
            var showPoIcon = showZinerIcon
            if (needPoImageSpan) {
                showPoIcon = "$showZinerIcon $SHOW_PO_IMAGE_SPAN"
            }
            // Two parallel strings are built. `htmlText` has the name HTML-encoded for parsing,
            // while `commentReplyText` keeps the raw name and markers, and this is the text given
            // to `setBoldSpan` and `setIconSpan`. The body part of both is already HTML from
            // `toLinkedHtml`.
            val htmlText = "${TextUtils.htmlEncode(showPoIcon)} : $commentReplyText"
            commentReplyText = "$showPoIcon : $commentReplyText"
            var span = buildHtmlText(itemView.context, htmlText, 62F, 15.8F)
            // Falls back to an empty builder when `buildHtmlText` returns null, so the span calls
            // below always get a non-null target.
            if (span == null) {
                span = SpannableStringBuilder()
            }
            setBoldSpan(span, commentReplyText, name)
            if (needZinerImageSpan) {
                setIconSpan(itemView.context, span, commentReplyText, SHOW_ZINER_IMAGE_SPAN, R.mipmap.ic_ziner)
            }
            if (needPoImageSpan) {
                setIconSpan(itemView.context, span, commentReplyText, SHOW_PO_IMAGE_SPAN, R.mipmap.ic_po)
            }
            replyTextView.movementMethod = LinkMovementMethod.getInstance()
            replyTextView.setOnTouchListener(LinkMovementMethodOverride())
            replyTextView.text = span
        }
    }

    /**
     * Encodes the whole text, then encodes each extracted link the same way so it can be found
     * inside the encoded HTML. For example, a link containing `&` appears as `&amp;` in `html`,
     * and only the encoded form matches. Each match is replaced by an anchor with a fixed label
     * instead of the URL.
     */
    private fun toLinkedHtml(text: String): String {
        var html = TextUtils.htmlEncode(text)
        val links = text.extractLinks().map { TextUtils.htmlEncode(it) }
        html = replaceLinks(html, links) { "<a href='$it'>网页链接</a>" }
        return html
    }
}
