/*
 * Binds one reply comment into a RecyclerView row of a comment detail list: a background
 * highlight, the author line, clap state, the comment body, its time and click handlers. The
 * author line is built by appending placeholder words to a SpannableStringBuilder and to a plain
 * string copy in step, then letting setIconSpan turn each placeholder into an icon; the two texts
 * must be extended identically before each setIconSpan call. Flags on the comment item
 * (isShowAnimate, needShowLikeAnimate) are cleared during or after a bind, so an animation plays
 * only on the bind that asked for it. Click handlers hand the item back to caller-supplied
 * callbacks.
 */
package flipboard.gui.bigvcomment.holder

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import flipboard.cn.R
import flipboard.model.CommentariesItem
import flipboard.model.PostCommonUsage
import flipboard.model.UserStatusDetailV2Response
import flipboard.service.FlipboardManager
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActivityUtil
import flipboard.util.gone
import flipboard.util.invisible
import flipboard.util.visible
import flipboard.util.LetterSpacingUtils
import flipboard.util.LikeAnimationUtils
import flipboard.util.Load
import flipboard.util.TimeUtil
import flipboard.util.buildHtmlText
import flipboard.util.extractLinks
import flipboard.util.replaceLinks
import flipboard.util.setIconSpan
import flipboard.util.showMuteDialog
import flipboard.util.isNotNullOrEmpty
import flipboard.widget.LinkMovementMethodOverride

/**
 * Row holder whose views are looked up once; every view state that bindComment changes is set
 * again on each bind, because recycled rows keep what the last bind left.
 */
class DetailReplyCommentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val headImage: ImageView = itemView.findViewById(R.id.iv_head)
    val vipIcon: ImageView = itemView.findViewById(R.id.iv_vip_icon)
    val authorName: TextView = itemView.findViewById(R.id.tv_author_name)
    val commentText: TextView =
        itemView.findViewById(R.id.tv_comment)
    /**
     * Label shown only when the comment item's isLikedByPo flag is set.
     */
    val likedByPoText: TextView =
        itemView.findViewById(R.id.tv_is_liked_by_po)
    val timeText: TextView = itemView.findViewById(R.id.tv_comment_time)
    val clapIcon: ImageView = itemView.findViewById(R.id.iv_clap)
    val clapCount: TextView = itemView.findViewById(R.id.tv_clap)
    /**
     * Opens the reply sheet through openReplyBottomSheet; see the listener at the end of
     * bindComment.
     */
    val moreButton: View = itemView.findViewById(R.id.iv_more)
    /**
     * Shown only when the author carries a visible "nocomment" badge; tapping it opens the mute
     * dialog.
     */
    val noCommentIcon: ImageView = itemView.findViewById(R.id.iv_no_comment)

    /**
     * Kept on the holder so that a later bind of a recycled row can cancel a highlight still
     * running from an earlier item.
     */
    var highlightAnimator: ObjectAnimator? = null

    /**
     * Fills the row from comment; topComment is only compared by userid to decide the PO icons,
     * userStatus only feeds the analytics data attached to links in the body, and replyToComment
     * is passed unchanged to openReplyBottomSheet. Null callbacks make the matching taps do
     * nothing.
     */
    fun bindComment(
        topComment: CommentariesItem?,
        comment: CommentariesItem,
        userStatus: UserStatusDetailV2Response.UserStatus?,
        onClapClick: ((CommentariesItem) -> Unit)?,
        openCommentBottomSheet: ((CommentariesItem) -> Unit)?,
        openReplyBottomSheet: ((commentData: CommentariesItem, replyToComment: Boolean) -> Unit)?,
        replyToComment: Boolean
    ) {

        // Highlight the comment by fading its background to white
        if (comment.isShowAnimate) {
            highlightAnimator =
                ObjectAnimator.ofInt(
                    itemView, "backgroundColor",
                    Color.parseColor("#FBF3F3"),
                    Color.parseColor("#FFFFFF")
                )
            // A 4000 ms run from the light tint to white.
            highlightAnimator?.duration = 4000
            highlightAnimator?.setEvaluator(ArgbEvaluator())
            highlightAnimator?.repeatMode = ValueAnimator.REVERSE
            // Once 10% of the animation has passed, the item's flag is cleared, so rebinding the
            // same item later shows a plain white row instead of restarting the highlight.
            highlightAnimator?.addUpdateListener { valueAnimator ->
                if ((valueAnimator?.animatedFraction ?: 1f) >= 0.1) {
                    comment.isShowAnimate = false
                }
            }
            highlightAnimator?.start()
        } else {
            // The row may be recycled from a highlighted item, so its animator is stopped and the
            // background forced to white; otherwise the old tint would stay.
            highlightAnimator?.cancel()
            itemView.setBackgroundColor(itemView.context.resources.getColor(R.color.white))
        }

        // Toggled on every bind, so a recycled row never keeps the label from a previous item.
        if (comment.isLikedByPo) {
            likedByPoText.visible()
        } else {
            likedByPoText.gone()
        }

        // vipIcon is hidden when the comment is not VIP; a publisher badge below may show it again.
        if (comment.isVip()) {
            vipIcon.visible()
            vipIcon.setImageResource(R.drawable.bigv_icon)
        } else {
            vipIcon.gone()
        }
        // Reset to the default look before the badge loop; a visible "nocomment" badge shows the
        // icon again and greys the text.
        noCommentIcon.gone()
        commentText.setTextColor(Color.BLACK)
        Load.with(itemView.context)
            .load(comment.authorImage)
            .placeholder(R.drawable.avatar_default_rectangle)
            .into(headImage)
        // The local string shadows the authorName TextView property, which is why the view is
        // reached through this.authorName below. A null display name falls back to a
        // deleted-comment notice.
        var authorName = comment.authorDisplayName ?: "该用户评论已删除"
        val builder = SpannableStringBuilder(authorName)

        // Badge icons are set as image spans over placeholder words appended to the name
        comment.author?.badges?.let { badges ->
            badges.forEach { badge ->

                if (badge.id == "ziner" && badge.show) {

                    builder.append(" zinerImageSpan")
                    authorName += " zinerImageSpan"

                    itemView.context.setIconSpan(
                        builder,
                        authorName,
                        "zinerImageSpan",
                        R.mipmap.ic_ziner,
                        true,
                        "ziner"
                    )
                }

                if (badge.id == "hashtagOwner" && badge.show) {

                    builder.append(" hostImageSpan")
                    authorName += " hostImageSpan"

                    itemView.context.setIconSpan(
                        builder,
                        authorName,
                        "hostImageSpan",
                        R.mipmap.ic_host
                    )
                }

                if (badge.id == "picker" && badge.show) {

                    builder.append(" pickerImageSpan")
                    authorName += " pickerImageSpan"

                    itemView.context.setIconSpan(
                        builder,
                        authorName,
                        "pickerImageSpan",
                        R.drawable.picker_icon,
                        true,
                        "picker"
                    )
                }

                // A publisher badge shows vipIcon and swaps its image even when isVip() was false,
                // overriding the choice made above.
                if (badge.id == "fpublisher" && badge.show) {
                    vipIcon.visible()
                    vipIcon.setImageResource(R.drawable.publisher_icon)
                }

                if (badge.id == "nocomment" && badge.show) {
                    noCommentIcon.visible()
                    commentText.setTextColor(itemView.context.resources.getColor(R.color.color_CCCCCC))
                    noCommentIcon.setOnClickListener {
                        // The dialog gets the badge's expiry and whether the muted author is the
                        // signed-in user.
                        showMuteDialog(
                            itemView.context,
                            badge.data.expiredAt,
                            if (comment.author?.userid == FlipboardManager.instance.user.userid) {
                                true
                            } else {
                                false
                            }
                        )
                    }
                }

                // Battle badges pass the badge object itself to setIconSpan as battleBadge, unlike
                // the other badges, which pass a fixed tag or nothing.
                if (badge.id == "battleKing" && badge.show) {
                    builder.append(" battleKingImageSpan")
                    authorName += " battleKingImageSpan"

                    itemView.context.setIconSpan(
                        builder,
                        authorName,
                        "battleKingImageSpan",
                        R.drawable.battle_king_small_icon, true, battleBadge = badge
                    )
                }

                // The battle level badges differ only in the icon resource; each appends the same
                // placeholder word.
                if (badge.id == "battle_3" && badge.show) {

                    builder.append(" battleLevelImageSpan")
                    authorName += " battleLevelImageSpan"

                    itemView.context.setIconSpan(
                        builder,
                        authorName,
                        "battleLevelImageSpan",
                        R.drawable.battle_3_small, true, battleBadge = badge
                    )
                }

                if (badge.id == "battle_7" && badge.show) {

                    builder.append(" battleLevelImageSpan")
                    authorName += " battleLevelImageSpan"

                    itemView.context.setIconSpan(
                        builder,
                        authorName,
                        "battleLevelImageSpan",
                        R.drawable.battle_7_small, true, battleBadge = badge
                    )
                }

                if (badge.id == "battle_14" && badge.show) {

                    builder.append(" battleLevelImageSpan")
                    authorName += " battleLevelImageSpan"

                    itemView.context.setIconSpan(
                        builder,
                        authorName,
                        "battleLevelImageSpan",
                        R.drawable.battle_14_small, true, battleBadge = badge
                    )
                }

                if (badge.id == "battle_21" && badge.show) {

                    builder.append(" battleLevelImageSpan")
                    authorName += " battleLevelImageSpan"

                    itemView.context.setIconSpan(
                        builder,
                        authorName,
                        "battleLevelImageSpan",
                        R.drawable.battle_21_small, true, battleBadge = badge
                    )
                }

            }
        }

        // Adds the PO icon when this comment's author has the same userid as topComment. A null
        // topComment compares as null, so it matches only a comment whose userid is also null.
        if (topComment?.userid == comment.userid) {

            builder.append(" poImageSpan")
            authorName += " poImageSpan"

            itemView.context.setIconSpan(
                builder,
                authorName,
                "poImageSpan",
                R.mipmap.ic_po
            )
        }

        // The reply target is added only when replyId is non-empty, isReplyComment() holds and
        // replyAuthor is non-null.
        if (!TextUtils.isEmpty(comment.replyId) && comment.isReplyComment()) {
            comment.replyAuthor?.let { replyAuthor ->
                if (TextUtils.isEmpty(comment.replyText)) {

                    // When the replied-to text is empty, the target is shown as an arrow icon
                    // followed by a deleted-comment notice instead of the reply author's name.
                    builder.append("  arrow  该用户评论已删除")
                    authorName += "  arrow  该用户评论已删除"

                    itemView.context.setIconSpan(
                        builder,
                        authorName,
                        "arrow",
                        R.mipmap.ic_reply_arrow
                    )

                    // Grey out the trailing deleted-comment notice
                    val colorSpan =
                        ForegroundColorSpan(itemView.context.resources.getColor(R.color.color_999999))
                    // The notice is 8 characters long, so the last 8 of the text are greyed. For a
                    // name "Ann": 3 + 9 for the two-space, arrow, two-space separator + 8 = 20
                    // characters, so the span covers indices 12 to 20.
                    builder.setSpan(
                        colorSpan,
                        authorName.length - 8,
                        authorName.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                } else {

                    builder.append("  arrow  ${comment.replyAuthor?.authorDisplayName ?: ""}")
                    // The separator, the "arrow" placeholder and the reply author's display name
                    // are added to authorName as well, so it stays identical to the builder text.
                    authorName += "  arrow  ${comment.replyAuthor?.authorDisplayName ?: ""}"

                    itemView.context.setIconSpan(
                        builder,
                        authorName,
                        "arrow",
                        R.mipmap.ic_reply_arrow
                    )

                    // The reply author's badges are handled like the comment author's, but with
                    // their own placeholder words ending in "Reply", and without the publisher and
                    // nocomment cases.
                    replyAuthor.badges?.let { badges ->
                        badges.forEach { badge ->

                            if (badge.id == "ziner" && badge.show) {

                                builder.append(" zinerReplyImageSpan")
                                authorName += " zinerReplyImageSpan"

                                itemView.context.setIconSpan(
                                    builder,
                                    authorName,
                                    "zinerReplyImageSpan",
                                    R.mipmap.ic_ziner,
                                    true,
                                    "ziner"
                                )
                            }

                            if (badge.id == "hashtagOwner" && badge.show) {

                                builder.append(" hostReplyImageSpan")
                                authorName += " hostReplyImageSpan"

                                itemView.context.setIconSpan(
                                    builder,
                                    authorName,
                                    "hostReplyImageSpan",
                                    R.mipmap.ic_host
                                )
                            }

                            if (badge.id == "picker" && badge.show) {

                                builder.append(" pickerReplyImageSpan")
                                authorName += " pickerReplyImageSpan"

                                itemView.context.setIconSpan(
                                    builder,
                                    authorName,
                                    "pickerReplyImageSpan",
                                    R.drawable.picker_icon,
                                    true,
                                    "picker"
                                )
                            }

                            if (badge.id == "battleKing" && badge.show) {
                                builder.append(" battleKingReplyImageSpan")
                                authorName += " battleKingReplyImageSpan"

                                itemView.context.setIconSpan(
                                    builder,
                                    authorName,
                                    "battleKingReplyImageSpan",
                                    R.drawable.battle_king_small_icon, true, battleBadge = badge
                                )
                            }

                            if (badge.id == "battle_3" && badge.show) {

                                builder.append(" battleLevelReplyImageSpan")
                                authorName += " battleLevelReplyImageSpan"

                                itemView.context.setIconSpan(
                                    builder,
                                    authorName,
                                    "battleLevelReplyImageSpan",
                                    R.drawable.battle_3_small, true, battleBadge = badge
                                )
                            }

                            if (badge.id == "battle_7" && badge.show) {

                                builder.append(" battleLevelReplyImageSpan")
                                authorName += " battleLevelReplyImageSpan"

                                itemView.context.setIconSpan(
                                    builder,
                                    authorName,
                                    "battleLevelReplyImageSpan",
                                    R.drawable.battle_7_small, true, battleBadge = badge
                                )
                            }

                            if (badge.id == "battle_14" && badge.show) {

                                builder.append(" battleLevelReplyImageSpan")
                                authorName += " battleLevelReplyImageSpan"

                                itemView.context.setIconSpan(
                                    builder,
                                    authorName,
                                    "battleLevelReplyImageSpan",
                                    R.drawable.battle_14_small, true, battleBadge = badge
                                )
                            }

                            if (badge.id == "battle_21" && badge.show) {

                                builder.append(" battleLevelReplyImageSpan")
                                authorName += " battleLevelReplyImageSpan"

                                itemView.context.setIconSpan(
                                    builder,
                                    authorName,
                                    "battleLevelReplyImageSpan",
                                    R.drawable.battle_21_small, true, battleBadge = badge
                                )
                            }
                        }
                    }

                    // The reply author's PO icon is added whether or not they have badges.
                    if (topComment?.userid == replyAuthor.userid) {

                        builder.append(" poReplyImageSpan")
                        authorName += " poReplyImageSpan"

                        itemView.context.setIconSpan(
                            builder,
                            authorName,
                            "poReplyImageSpan",
                            R.mipmap.ic_po
                        )
                    }
                }
            }
        }

        // Both are needed for clickable spans in the name to react to taps; the text is set last
        // so that all appended placeholders and icons are already in place.
        this.authorName.movementMethod = LinkMovementMethod.getInstance()
        this.authorName.setOnTouchListener(LinkMovementMethodOverride())
        this.authorName.text = builder

        // The count text is set on every bind, but hidden when it is zero or negative.
        clapCount.text = comment.like_count.toString()
        clapCount.isSelected = comment.is_liked
        clapIcon.isSelected = comment.is_liked
        clapCount.visibility = if (comment.like_count <= 0) View.GONE else View.VISIBLE
        // Stops any like animation left on the icon from this row's previous item.
        clapIcon.clearAnimation()
        // The flag is set by the clap listener below; the animation plays only if the item is now
        // liked, and the flag is cleared so that later binds do not play it again.
        if (comment.needShowLikeAnimate) {
            if (comment.is_liked) {
                LikeAnimationUtils.playLikeAnimation(clapIcon)
            }
            comment.needShowLikeAnimate = false
        }

        // A null body is treated as empty, which takes the plain-text branch.
        var commentBody = comment.text ?: ""

        val url = extractLinks(commentBody)

        if (url.isNotNullOrEmpty()) {
            // Every plain URL found in the text is replaced, in one pass, longest first, with an
            // anchor whose visible text is a fixed link label, so the raw address is not shown.
            commentBody = replaceLinks(commentBody, url) { "<a href='$it'>网页链接</a>" }
            // Title falls back to displayText and then to empty; more than 15 characters are cut
            // to the first 15, so a 20-character title keeps characters 0 to 14.
            var postTitle =
                if (TextUtils.isEmpty(userStatus?.title)) userStatus?.displayText ?: "" else userStatus?.title
                    ?: ""
            if (postTitle.length > 15) {
                postTitle = postTitle.subSequence(0, 15).toString()
            }
            // Only the first hashtag and the first preview of the post are used for the analytics
            // fields.
            val postCommonUsage = PostCommonUsage(
                position = UsageEvent.PostClickLinkPosition.comment.toString(),
                itemId = userStatus?.id,
                circleId = userStatus?.hashtags?.firstOrNull()?.hashtagId,
                type = userStatus?.previews?.firstOrNull()?.type,
                circleName = userStatus?.hashtags?.firstOrNull()?.displayName,
                title = postTitle
            )
            val htmlText = buildHtmlText(itemView.context,
                commentBody,
                72f,
                18.2f,
                usage = postCommonUsage
            )
            // A null result from buildHtmlText leaves the body empty rather than showing raw
            // markup.
            commentText.text = htmlText ?: SpannableStringBuilder()
            // The link-handling setup is applied only on this branch, where the body has anchors.
            commentText.movementMethod = LinkMovementMethod.getInstance()
            commentText.setOnTouchListener(LinkMovementMethodOverride())
        } else {
            commentText.text = commentBody
        }
        // Applied after either branch so that spacing covers whichever text was set.
        LetterSpacingUtils.applyLetterSpacing(commentText)

        // A zero timestamp hides the time but keeps its space in the layout; a dated comment
        // shows it again.
        if (comment.dateCreated == 0L) {
            timeText.invisible()
        } else {
            timeText.visible()
            timeText.text = TimeUtil.formatShortDateTime(comment.dateCreated)
        }

        // A comment without a userid opens the profile with an empty id.
        headImage.setOnClickListener {
            ActivityUtil.openBigVProfile(itemView.context, comment.userid ?: "", "post")
        }

        clapIcon.setOnClickListener {
            // The flag is set before the callback so that when the caller rebinds this row after
            // the clap, the like animation plays once.
            comment.needShowLikeAnimate = true
            onClapClick?.invoke(comment)
        }

        moreButton.setOnClickListener {
            // The item is marked as a second-level comment before it goes to the reply sheet,
            // along with the replyToComment value given to this bind.
            comment.isSecondLevelComment = true
            openReplyBottomSheet?.invoke(comment, replyToComment)
        }

    }

    companion object

}
