/*
 * Binds one CommentariesItem into a recycled comment row, along with the post's status and
 * preview. It covers the title, hashtag tags, author header and badges, a body whose links become
 * tracked anchors, the time, the like state and a summary of who liked it. bindData runs on every
 * bind and sets both the shown and hidden state of each view, because the holder is reused for
 * other items. The holder also changes the item's isShowAnimate and needShowLikeAnimate flags and
 * the shared showIntoLikeAnimate object, so a later rebind does not replay animations. It keeps
 * backgroundAnimator between binds so that a later bind can cancel a running highlight.
 */
package flipboard.gui.bigvcomment.holder

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import flipboard.activities.FlipboardActivity
import flipboard.cn.R
import flipboard.gui.FlowLayout
import flipboard.gui.bigvcomment.BigVCommentariesDetailAdapter
import flipboard.gui.dialog.BattleTipDialogFragment
import flipboard.model.CommentariesItem
import flipboard.model.PostCommonUsage
import flipboard.model.PostPreview
import flipboard.model.User
import flipboard.model.UserStatusDetailV2Response
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActivityUtil
import flipboard.util.FlipboardUtil
import flipboard.util.LetterSpacingUtils
import flipboard.util.LikeAnimationUtils
import flipboard.util.Load
import flipboard.util.TimeUtil
import flipboard.util.bindBattleBadgeView
import flipboard.util.buildHtmlText
import flipboard.util.currentContext
import flipboard.util.extractLinks
import flipboard.util.replaceLinks
import flipboard.util.formatCount
import flipboard.util.gone
import flipboard.util.invisible
import flipboard.util.isNotNullOrEmpty
import flipboard.util.visible
import flipboard.widget.LinkMovementMethodOverride

/**
 * Holds the views of one comment row and fills them from the item and the callbacks handed to
 * bindData.
 */
class DetailCommentBigVHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Each view is looked up once, when the holder is built; the non-null casts throw at
     * construction if the inflated layout lacks one of these ids.
     */
    val authorName = itemView.findViewById<View>(R.id.tv_dav_name) as TextView
    val authorIntroduction = itemView.findViewById<View>(R.id.tv_dav_title) as TextView
    val commentText = itemView.findViewById<View>(R.id.tv_comment) as TextView
    val likeCountText = itemView.findViewById<View>(R.id.tv_clap) as TextView
    val commentTime = itemView.findViewById<View>(R.id.tv_comment_time) as TextView
    val likeIcon = itemView.findViewById<View>(R.id.iv_clap) as ImageView
    val avatar = itemView.findViewById<View>(R.id.iv_head) as ImageView
    val likeLayout = itemView.findViewById<View>(R.id.ll_clap) as LinearLayout
    val vipIcon = itemView.findViewById<View>(R.id.iv_vip_icon) as ImageView
    val battleLevelIcon = itemView.findViewById<View>(R.id.iv_battle_level_icon) as ImageView
    val battleKingIcon = itemView.findViewById<View>(R.id.iv_battle_king_icon) as ImageView
    val followText = itemView.findViewById<View>(R.id.tv_follow) as TextView
    val replyText = itemView.findViewById<View>(R.id.tv_reply) as TextView
    val moreIcon = itemView.findViewById<View>(R.id.iv_more) as ImageView
    val exposureText = itemView.findViewById<View>(R.id.tv_exposure_num) as TextView

    val likeRoot = itemView.findViewById<View>(R.id.rl_like_root) as View
    val likeHead = itemView.findViewById<View>(R.id.iv_like_head) as ImageView
    val likeHeadMore = itemView.findViewById<View>(R.id.fl_like_head_more) as View
    val likeHead1 = itemView.findViewById<View>(R.id.iv_like_head_1) as ImageView
    val likeHead2 = itemView.findViewById<View>(R.id.iv_like_head_2) as ImageView
    val likeText = itemView.findViewById<View>(R.id.tv_like_text) as TextView
    val divider = itemView.findViewById<View>(R.id.v_line)
    /**
     * These three are looked up without a cast, so they come back as platform types instead of
     * failing early.
     */
    val tagList = itemView.findViewById<FlowLayout>(R.id.fl_tag_list)
    val titleText = itemView.findViewById<TextView>(R.id.tv_title)

    val originalText = itemView.findViewById<TextView>(R.id.tv_original)
    val zinerIcon = itemView.findViewById<View>(R.id.iv_ziner_icon)
    val pickerIcon = itemView.findViewById<View>(R.id.iv_picker_icon)


    // 背景渐变动画的回收
    var backgroundAnimator: ObjectAnimator? = null

    /**
     * Every click callback is nullable; a null callback makes that click do nothing. The tag
     * adapter, the anchors and the badge dialogs open screens on their own, without going through
     * these callbacks.
     */
    @SuppressLint("SetTextI18n")
    fun bindData(commentariesItem: CommentariesItem,
                 status: UserStatusDetailV2Response.UserStatus?,
                 preview: PostPreview?,
                 onReplyClick: ((CommentariesItem) -> Unit)?,
                 onLikeClick: ((CommentariesItem) -> Unit)?,
                 onFollowClick: ((CommentariesItem) -> Unit)?,
                 onMoreClick: ((CommentariesItem) -> Unit)?,
                 onLikeRootClick: (() -> Unit)?,
                 onOriginalClick: ((CommentariesItem) -> Unit)?,
                 showIntoLikeAnimate: BigVCommentariesDetailAdapter.ShowIntoListAnimate) {
        // 背景渐变动画
        if (commentariesItem.isShowAnimate) {
            // The animator drives itemView's backgroundColor from the first parsed color to the
            // second, so the row fades out of its highlight.
            val backgroundColor = Color.parseColor("#FBF3F3")
            val originColor = Color.parseColor("#FFFFFF")
            backgroundAnimator = ObjectAnimator.ofInt(itemView, "backgroundColor", backgroundColor, originColor)

            backgroundAnimator?.duration = 4000
            // ArgbEvaluator blends each color channel on its own; a plain int evaluator would
            // interpolate the packed value and pass through unrelated colors.
            backgroundAnimator?.setEvaluator(ArgbEvaluator())
            backgroundAnimator?.repeatMode = ValueAnimator.REVERSE
            // The flag is cleared once a tenth of the animation has run, so rebinding the same
            // item later takes the else branch instead of replaying the highlight.
            backgroundAnimator?.addUpdateListener {
                val value = it?.animatedFraction ?: 1f
                if (value >= 0.1f) {
                    commentariesItem.isShowAnimate = false
                }
            }
            backgroundAnimator?.start()
        } else {
            // The holder may still own an animator from an earlier item. It is cancelled before
            // the background is reset, otherwise it would keep repainting this row.
            backgroundAnimator?.cancel()
            itemView.setBackgroundColor(itemView.context.resources.getColor(R.color.white))
        }
        // 评论title
        if (commentariesItem.title.isNullOrBlank()) {
            titleText.gone()
        } else {
            titleText.visible()
            titleText.text = commentariesItem.title
        }
        // 设置话题的一些东西
        if (commentariesItem.keywords.isNotNullOrEmpty()) {
            tagList.visible()
            // The non-null assertion relies on the check above; tapping a tag opens that tag's
            // detail page with the source "post".
            val showTagListAdapter = ShowTagListAdapter(commentariesItem.keywords!!) {
                ActivityUtil.openSharpTagDetail(currentContext(), it, "post")
            }

            tagList.adapter = showTagListAdapter
        } else {
            tagList.gone()
        }

        Load.with(itemView.context)
                .load(commentariesItem.authorImage)
                .placeholder(R.drawable.avatar_default_rectangle)
                .into(avatar)
        authorName.text = commentariesItem.authorDisplayName

        // 只有 VIP 用户显示介绍
        if (commentariesItem.isVip()) {
            // The introduction is shown only when the author is VIP and the text is not blank;
            // every other case hides it.
            if (commentariesItem.introduction.isNullOrBlank()) {
                authorIntroduction.visibility = View.GONE
            } else {
                authorIntroduction.visibility = View.VISIBLE
                authorIntroduction.text = commentariesItem.introduction
            }
        } else {
            authorIntroduction.visibility = View.GONE
        }
        likeCountText.text = commentariesItem.like_count.toString()
        likeCountText.isSelected = commentariesItem.is_liked
        likeIcon.isSelected = commentariesItem.is_liked

        // INVISIBLE keeps the count's space in the layout, so the icon does not shift when the
        // count drops to zero.
        likeCountText.visibility = if (commentariesItem.like_count <= 0) View.INVISIBLE else View.VISIBLE
        // 判断点击动画
        // 连带判断是否需要渐入动画和渐出动画
        likeIcon.clearAnimation()
        // showIntoLikeAnimate comes from the adapter and is shared by all rows. The first row
        // bound after it is reset plays the animation if it is not yet liked, and every later bind
        // skips this branch.
        if (!showIntoLikeAnimate.isShown) {
            if (!commentariesItem.is_liked) {
                LikeAnimationUtils.playLikeAnimation(likeIcon)
            }
            showIntoLikeAnimate.isShown = true
        } else {
            // needShowLikeAnimate is set by the like click just before the callback runs. The
            // rebind that follows plays the animation only if the item is now liked, and clears
            // the flag so it plays once.
            if (commentariesItem.needShowLikeAnimate) {
                if (commentariesItem.is_liked) {
                    LikeAnimationUtils.playLikeAnimation(likeIcon)
                }
                commentariesItem.needShowLikeAnimate = false
            }
        }
        exposureText.text = commentariesItem.displayV2.formatCount()

        // 渲染内容
        var formatCommentText = commentariesItem.text
        // Each extracted link is replaced with an anchor labelled "网页链接", all links in one pass,
        // longest first, so every occurrence becomes one anchor and no anchor is rewritten.
        val linkArrayList = extractLinks(commentariesItem.text.orEmpty())
        // Link handling runs only when the body contains links. Bodies without links go to the
        // plain-text branch below.
        if (linkArrayList.isNotNullOrEmpty()) {
            formatCommentText = formatCommentText?.let { t -> replaceLinks(t, linkArrayList) { "<a href='$it'>网页链接</a>" } }

            // The usage title falls back from status.title to displayText and then to an empty
            // string. It is cut to 15 characters, so a 20-character title keeps only its first 15.
            val formatTitle = if (TextUtils.isEmpty(status?.title)) {
                status?.displayText ?: ""
            } else {
                status?.title ?: ""
            }
            val formatTitleOut =
                    if (formatTitle.length > 15) {
                        formatTitle.subSequence(0, 15).toString()
                    } else {
                        formatTitle
                    }
            // The hashtag id and name come from the first hashtag; getOrNull gives null for both
            // when the list is empty or missing.
            val postCommonUsageBean = PostCommonUsage(status?.id, status?.hashtags?.getOrNull(0)?.hashtagId,
                    status?.hashtags?.getOrNull(0)?.displayName, preview?.type, formatTitleOut, UsageEvent.PostClickLinkPosition.comment.toString())
            val buildHtmlTextBuild = buildHtmlText(itemView.context, formatCommentText, 62f, 15.8f, postCommonUsageBean)
            // If buildHtmlText returns null, an empty builder is used, so the old item's text
            // never stays on the view.
            commentText.text = (buildHtmlTextBuild ?: SpannableStringBuilder())
            // The movement method is needed for the anchors to respond to taps; the touch listener
            // is added on top of it.
            commentText.movementMethod = LinkMovementMethod.getInstance()
            commentText.setOnTouchListener(LinkMovementMethodOverride())
        } else {
            // Without links the raw text is set as is, and no anchor or movement method is
            // configured.
            commentText.text = formatCommentText
        }
        // 设置字间距
        LetterSpacingUtils.applyLetterSpacing(commentText)

        // postedAt is preferred and dateCreated is the fallback. A zero value means no time; the
        // view is made visible first and hidden only when both are zero.
        commentTime.visibility = View.VISIBLE
        // For example, with postedAt at 0 and dateCreated non-zero, the row shows dateCreated;
        // INVISIBLE keeps the time's layout space.
        if (commentariesItem.postedAt == 0L) {
            if (commentariesItem.dateCreated == 0L) {
                commentTime.visibility = View.INVISIBLE
            } else {
                commentTime.text = TimeUtil.formatShortDateTime(commentariesItem.dateCreated)
            }
        } else {
            commentTime.text = TimeUtil.formatShortDateTime(commentariesItem.postedAt)
        }
        avatar.setOnClickListener {
            // A missing userid is passed as an empty string rather than null.
            ActivityUtil.openBigVProfile(itemView.context, commentariesItem.userid.orEmpty(), "post")
        }

        likeLayout.setOnClickListener {
            // The flag is set before the callback so that the rebind it triggers plays the like
            // animation (see the branch above).
            commentariesItem.needShowLikeAnimate = true
            onLikeClick?.invoke(commentariesItem)
        }
        // 判断v标志
        if (commentariesItem.isVip()) {
            vipIcon.visible()
            vipIcon.setImageResource(R.drawable.bigv_icon)
        } else {
            vipIcon.gone()
        }

        // ziner和picker默认不显示
        zinerIcon.gone()
        pickerIcon.gone()
        battleLevelIcon.gone()
        battleKingIcon.gone()
        commentariesItem.user?.let {
            it.badges?.forEach { badge ->
                if (badge.id == "ziner" && badge.show) {
                    zinerIcon.visible()
                }
                if (badge.id == "picker" && badge.show) {
                    pickerIcon.visible()
                }
                if (badge.id == "fpublisher" && badge.show) {
                    vipIcon.visible()
                    vipIcon.setImageResource(R.drawable.publisher_icon)
                }
                if (badge.id == "battle_3" && badge.show) {
                    // All four battle levels bind into the same battleLevelIcon, so when several
                    // are shown, the order of the badge list decides which bind runs last.
                    bindBattleBadgeView(itemView.context, battleLevelIcon, R.drawable.battle_3_small, badge)
                }
                if (badge.id == "battle_7" && badge.show) {
                    bindBattleBadgeView(itemView.context, battleLevelIcon, R.drawable.battle_7_small, badge)
                }
                if (badge.id == "battle_14" && badge.show) {
                    bindBattleBadgeView(itemView.context, battleLevelIcon, R.drawable.battle_14_small, badge)
                }
                if (badge.id == "battle_21" && badge.show) {
                    bindBattleBadgeView(itemView.context, battleLevelIcon, R.drawable.battle_21_small, badge)
                }
                if (badge.id == "battleKing" && badge.show) {
                    battleKingIcon.visible()
                    battleKingIcon.setOnClickListener {
                        //创建帮助弹窗
                        val battleDialogFragment = BattleTipDialogFragment.newInstance(badge, false)
                        // This cast, like the ziner and picker dialogs below, requires the row's
                        // context to be a FlipboardActivity and throws otherwise.
                        battleDialogFragment.showDialog(itemView.context as FlipboardActivity, "BattleTipDialogFragment")
                    }
                }
            }
        }
        // These listeners are set on every bind, but a tap can only reach them while the icon is
        // visible.
        zinerIcon.setOnClickListener {
            FlipboardUtil.showZinerDialog(itemView.context as FlipboardActivity)
        }
        pickerIcon.setOnClickListener {
            FlipboardUtil.showEditorPickDialog(itemView.context as FlipboardActivity)
        }

        // 判断是否是自己的评论
        if (!commentariesItem.isMySelf()) {
            // The follow button stays gone in both branches. For other users' comments its
            // selected state and label are still kept in step with isFollowing.
            followText.gone()
            followText.isSelected = commentariesItem.isFollowing
            if (followText.isSelected) {
                followText.text = itemView.context.resources.getString(R.string.already_followed)
            } else {
                followText.text = itemView.context.resources.getString(R.string.add_follow)
            }
        } else {
            followText.gone()
        }

        // 回复/关注/更多点击事件
        followText.setOnClickListener {
            onFollowClick?.invoke(commentariesItem)
        }
        replyText.setOnClickListener {
            onReplyClick?.invoke(commentariesItem)
        }
        moreIcon.setOnClickListener {
            onMoreClick?.invoke(commentariesItem)
        }

        // 点赞的相关统计
        val likeCount = commentariesItem.like_count
        // Likers come from the item and fall back to the preview's metadata when the item's list
        // is null or empty.
        val likeUsers: List<User>? = if (commentariesItem.like_users.isNotNullOrEmpty()) {
            commentariesItem.like_users
        } else {
            preview?.flMetadata?.like_users
        }
        // A missing liker is replaced with an empty User, so the image loads and string formatting
        // below still run. For example, a count of 3 with one listed user gives an empty user2.
        val user1 = if (likeUsers.isNotNullOrEmpty()) {
            likeUsers!![0]
        } else {
            User()
        }
        val user2 = if (likeUsers.isNotNullOrEmpty() && (likeUsers?.size ?: 0) >= 2) {
            likeUsers!![1]
        } else {
            User()
        }

        when {
            // like_count decides the layout: zero or below shows the divider and hides the like
            // row, 1 shows a single head, and 2 or more shows two heads.
            likeCount <= 0 -> {
                divider.visible()
                likeRoot.gone()
            }
            likeCount == 1 -> {
                divider.gone()
                likeRoot.visible()
                likeHead.visible()
                likeHeadMore.gone()

                Load.with(itemView.context).loadUrl(user1.imageUrl)
                        .placeholder(R.drawable.avatar_default_rectangle).into(likeHead)

                val likeString = itemView.context.resources.getString(R.string.one_user_like,
                        user1.displayName)
                val spannable = SpannableStringBuilder()
                spannable.append(likeString)
                // Only the first place the name appears in the formatted string is made bold.
                spannable.applyBoldSpan(likeString, user1.displayName.orEmpty())
                likeText.text = spannable
            }

            likeCount >= 2 -> {
                divider.gone()
                likeRoot.visible()
                likeHead.invisible()
                likeHeadMore.visible()

                Load.with(itemView.context).loadUrl(user1.imageUrl)
                        .placeholder(R.drawable.avatar_default_rectangle).into(likeHead1)

                Load.with(itemView.context).loadUrl(user2.imageUrl)
                        .placeholder(R.drawable.avatar_default_rectangle).into(likeHead2)

                // For example, a count of 2 uses two_user_like with both names, while a count of 5
                // uses more_user_like with both names and 5.
                val likeString = if (likeCount == 2) {
                    itemView.context.resources.getString(R.string.two_user_like,
                            user1.displayName, user2.displayName)
                } else {
                    itemView.context.resources.getString(R.string.more_user_like,
                            user1.displayName, user2.displayName, likeCount)
                }

                val spannable = SpannableStringBuilder()
                spannable.append(likeString)
                spannable.applyBoldSpan(likeString, user1.displayName.orEmpty())
                // If both likers have the same name, both calls bold the same first place it
                // appears.
                spannable.applyBoldSpan(likeString, user2.displayName.orEmpty())
                likeText.text = spannable
            }
        }

        likeRoot.setOnClickListener {
            onLikeRootClick?.invoke()
        }
        //点赞列表逻辑end

        // 是否是原创类型文章
        if (status?.isOriginal == true) {
            originalText.visible()
            originalText.setOnClickListener {
                onOriginalClick?.invoke(commentariesItem)
            }
        } else {
            originalText.gone()
        }
    }

    /**
     * @param string 文案
     * @param content 加粗文案
     */
    fun SpannableStringBuilder.applyBoldSpan(string: String, content: String) {
        if (string.contains(content)) {
            val start = string.indexOf(content)
            val end = start + content.length
            this.setSpan(StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    companion object
}
