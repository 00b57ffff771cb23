/*
 * Binds one commentary item of a vote-style post into a RecyclerView row: author header and
 * badges, title and tags, linkified body text, like state and a liker summary, vote options and
 * participant avatars. All work happens in bind, which reads the CommentariesItem together with an
 * optional PostPreview (vote options, fallback likers) and an optional UserStatus (title, original
 * flag, participants). Because rows are recycled, bind resets every visibility, text and click
 * listener it touches on each call. It also writes flags back to the item (isShowAnimate,
 * needShowLikeAnimate, isShowVoteAnimate) and to the shared ShowIntoListAnimate object, so that
 * each animation plays once and not on every rebind. Clicks go to the nullable lambdas passed in,
 * and boldMatchedText bolds liker names in the summary.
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
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView

import flipboard.activities.FlipboardActivity
import flipboard.cn.R
import flipboard.gui.FlowLayout
import flipboard.gui.bigvcomment.BigVCommentariesDetailAdapter
import flipboard.gui.dialog.BattleTipDialogFragment
import flipboard.gui.view.avaterautoscrollview.AvatarAutoScrollView
import flipboard.gui.vote.VoteListener
import flipboard.gui.vote.VoteSubView
import flipboard.gui.vote.VoteView
import flipboard.io.GlideApp
import flipboard.model.CommentariesItem
import flipboard.model.PostCommonUsage
import flipboard.model.PostPreview
import flipboard.model.User
import flipboard.model.UserStatusDetailV2Response
import flipboard.model.VoteOption
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActivityUtil
import flipboard.util.FlipboardUtil
import flipboard.util.GlideCircleTransform
import flipboard.util.LetterSpacingUtils
import flipboard.util.LikeAnimationUtils
import flipboard.util.Load
import flipboard.util.TimeUtil
import flipboard.util.appContext
import flipboard.util.bindBattleBadgeView
import flipboard.util.buildHtmlText
import flipboard.util.extractLinks
import flipboard.util.replaceLinks
import flipboard.util.formatCount
import flipboard.util.hide
import flipboard.util.invisible
import flipboard.util.isNotNullOrEmpty
import flipboard.util.show
import flipboard.widget.LinkMovementMethodOverride

import java.util.ArrayList

/**
 * Views are looked up once per holder; bind only changes their contents, visibility and listeners.
 */
class DetailCommentVoteBodyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val headImage = itemView.findViewById<ImageView>(R.id.iv_head)

    /**
     * 大V，达人，官方icon
     * */
    private val vipIcon = itemView.findViewById<ImageView>(R.id.iv_vip_icon)

    /**
     * 关注
     * */
    private val followText = itemView.findViewById<TextView>(R.id.tv_follow)

    /**
     * 作者名字、
     * */
    private val authorNameText = itemView.findViewById<TextView>(R.id.tv_author_name)

    /**
     * 精选话题
     * */
    private val zinerIcon = itemView.findViewById<View>(R.id.iv_ziner_icon)

    /**
     * 编辑精选
     * */
    private val pickerIcon = itemView.findViewById<ImageView>(R.id.iv_picker_icon)

    /**
     * 大乱斗等级
     * */
    private val battleLevelIcon = itemView.findViewById<ImageView>(R.id.iv_battle_level_icon)

    /**
     * 大乱斗擂主
     * */
    private val battleKingIcon = itemView.findViewById<ImageView>(R.id.iv_battle_king_icon)

    /**
     * 作者介绍
     * */
    private val authorDescText = itemView.findViewById<TextView>(R.id.tv_author_desc)

    /**
     *  帖子标题
     * */
    private val titleText = itemView.findViewById<TextView>(R.id.tv_title)

    /**
     * Its children are cast to VoteSubView by index in bind, so child i must match preview option
     * i as laid out by bindOptions.
     */
    private val voteOptionsView: VoteView = itemView.findViewById(R.id.view_vote_options)
    /**
     * Cleared and refilled on each bind with at most 8 participant avatars.
     */
    private val avatarScrollView = itemView.findViewById<AvatarAutoScrollView>(R.id.avatar_scroll_view)

    // 参与人数
    private val participatorNumberText = itemView.findViewById<TextView>(R.id.tv_participator_number)
    /**
     * Shown on every bind, then hidden as soon as any vote option is selected.
     */
    private val noVoteHintText = itemView.findViewById<TextView>(R.id.tv_no_vote_hint)
    /**
     * Body text, built as HTML with clickable anchors only when the text contains links.
     */
    private val voteText = itemView.findViewById<TextView>(R.id.tv_vote_text)
    /**
     * Visible only when the status reports isOriginal == true.
     */
    private val originalText = itemView.findViewById<TextView>(R.id.tv_original)
    /**
     * Filled with a fresh tag adapter on every bind that has keywords.
     */
    private val tagListLayout = itemView.findViewById<FlowLayout>(R.id.fl_tag_list)

    //  The amount of like.
    private val clapText = itemView.findViewById<TextView>(R.id.tv_clap)

    //  The discussion's publish time
    private val commentTimeText = itemView.findViewById<TextView>(R.id.tv_comment_time)

    //  More actions
    private val moreIcon: ImageView = itemView.findViewById(R.id.iv_more)

    /**
     *  爆光数量
     * */
    private val exposureNumText: TextView = itemView.findViewById(R.id.tv_exposure_num)

    /**
     * 点赞
     * */
    val clapIcon: ImageView = itemView.findViewById(R.id.iv_clap)

    /**
     * Tap target for the liker summary; it forwards to onLikeRootClick.
     */
    private val likeBackgroundView= itemView.findViewById<View>(R.id.view_like_background)

    /**
     * The root view of show who like this item.
     * */
    private val likeRootGroup = itemView.findViewById<Group>(R.id.group_like_root)

    /**
     * The profile image of someone who liked this item.
     * */
    private val likeHeadImage = itemView.findViewById<ImageView>(R.id.iv_like_head)
    /**
     * Holds the two-avatar layout used when likeCount is 2 or more, while likeHeadImage is used
     * for exactly one like.
     */
    private val likeHeadMoreGroup = itemView.findViewById<Group>(R.id.group_like_head_more)

    /**
     * Two liked users profile head image.
     * */
    private val likeHeadImage1: ImageView = itemView.findViewById(R.id.iv_like_head_1)
    private val likeHeadImage2: ImageView = itemView.findViewById(R.id.iv_like_head_2)

    /**
     * Receives the liker summary with the names bolded by boldMatchedText.
     */
    private val likeText: TextView = itemView.findViewById(R.id.tv_like_text)

    /**
     * Kept on the holder so a later bind can cancel a background fade that is still running before
     * it starts a new one or resets to white.
     */
    var animator: ObjectAnimator? = null

    @SuppressLint("SetTextI18n")
    fun bind(
        commentariesItem: CommentariesItem,
        preview: PostPreview?,
        status: UserStatusDetailV2Response.UserStatus?,
        onLikeClick: ((CommentariesItem) -> Unit)?,
        onFollowClick: ((CommentariesItem) -> Unit)?,
        onMoreClick: ((CommentariesItem) -> Unit)?,
        onLikeRootClick: (() -> Unit)?,
        onOriginalClick: ((CommentariesItem) -> Unit)?,
        showIntoLikeAnimate: BigVCommentariesDetailAdapter.ShowIntoListAnimate,
        onVoteOptionClick: ((VoteView, View, VoteOption, Boolean) -> Unit)?
    ) {
        // A flagged item fades the row background from a tinted colour to white over 4000 ms,
        // animating the View's backgroundColor property through an ArgbEvaluator.
        if (commentariesItem.isShowAnimate) {
            animator?.cancel()
            animator = ObjectAnimator.ofInt(
                itemView, "backgroundColor",
                Color.parseColor("#FBF3F3"), Color.parseColor("#FFFFFF")
            )
            animator?.let {
                it.duration = 4000
                it.setEvaluator(ArgbEvaluator())
                it.repeatMode = ValueAnimator.REVERSE
                it.addUpdateListener {
                    // The fraction reaches 0.1 after about 400 ms of the 4000 ms. The flag is
                    // cleared then, so a rebind after that point shows plain white, while a rebind
                    // before it replays the fade from the start.
                    if ((it?.animatedFraction ?: 1f) >= 0.1) {
                        commentariesItem.isShowAnimate = false
                    }
                }
            }
            animator?.start()
        } else {
            animator?.cancel()
            // Resets a recycled row whose fade was cancelled midway.
            itemView.setBackgroundColor(itemView.context.resources.getColor(R.color.white))
        }
        //标题
        val title = commentariesItem.title
        // isNullOrBlank also hides whitespace-only titles.
        if (!title.isNullOrBlank()) {
            titleText.show()
            titleText.text = commentariesItem.title
        } else {
            titleText.hide()
        }

        // Tapping a tag opens its detail page with "post" as the source.
        if (commentariesItem.keywords.isNotNullOrEmpty()) {
            tagListLayout.show()
            tagListLayout.setAdapter(
                ShowTagListAdapter(
                    commentariesItem.keywords!!,
                    onTagClick = {
                        ActivityUtil.openSharpTagDetail(appContext(), it, "post")
                    })
            )
        } else {
            tagListLayout.hide()
        }

        /* avatar */
        Load.with(itemView.context)
            .load(commentariesItem.authorImage)
            .placeholder(R.drawable.avatar_default_rectangle)
            .into(headImage)

        /* Author name */
        authorNameText.text = commentariesItem.authorDisplayName

        // The introduction line appears only for VIP items with a non-blank introduction; all
        // other cases collapse it with GONE.
        if (commentariesItem.isVip()) {
            if (!commentariesItem.introduction.isNullOrBlank()) {
                authorDescText.visibility = View.VISIBLE
                authorDescText.text = commentariesItem.introduction
            } else {
                authorDescText.visibility = View.GONE
            }
        } else {
            authorDescText.visibility = View.GONE
        }

        /* Like status */
        clapText.text = commentariesItem.like_count.toString()
        clapText.isSelected = commentariesItem.is_liked
        clapIcon.isSelected = commentariesItem.is_liked
        // INVISIBLE rather than GONE keeps the count's space in the layout when it is zero or
        // negative.
        clapText.visibility = if (commentariesItem.like_count <= 0) View.INVISIBLE else View.VISIBLE

        // Stops any animation a previous bind left on the recycled icon.
        clapIcon.clearAnimation()
        // The adapter shares ShowIntoListAnimate across binds. The first bind plays the
        // celebration only on an item not yet liked and marks it shown. Later binds play the like
        // animation only after a clap click set needShowLikeAnimate and the item is now liked,
        // then clear the flag either way.
        if (!showIntoLikeAnimate.isShown) {
            if (!commentariesItem.is_liked) {
                // 未点赞才出现庆祝动画
                LikeAnimationUtils.playCelebrationAnimation(clapIcon)
            }
            showIntoLikeAnimate.isShown = true
        } else {
            if (commentariesItem.needShowLikeAnimate) {
                if (commentariesItem.is_liked) {
                    LikeAnimationUtils.playLikeAnimation(clapIcon)
                }
                commentariesItem.needShowLikeAnimate = false
            }
        }

        // 爆光
        exposureNumText.text = formatCount(commentariesItem.displayV2)
        /*
         * Build the content of description
         *
         * If the text field has links (ex: Web URL), we will linkify them.
         *
         * If the text has no links, we will show the original description.
         * */
        var text = commentariesItem.text
        // orEmpty turns a null body into no links, so a null text goes to the plain branch.
        val links = extractLinks(text.orEmpty())
        if (links.isNotNullOrEmpty()) {
            // Each extracted link is swapped for an anchor in a single pass, longest link first,
            // so no anchor is rewritten again.
            text = text?.let { t -> replaceLinks(t, links) { "<a href='$it'>网页链接</a>" } }
            // The preview title prefers the status title, falls back to its displayText, and is
            // the empty string when there is no status.
            val previewTitle = if (TextUtils.isEmpty(status?.title)) {
                status?.displayText ?: ""
            } else {
                status?.title ?: ""
            }
            // A 20-character title keeps only its first 15 characters, and a 10-character title is
            // kept whole.
            val previewTitle15 = if (previewTitle.length > 15) {
                previewTitle.subSequence(0, 15).toString()
            } else {
                previewTitle
            }
            // Usage data attached to link clicks in the body; the hashtag fields come from the
            // status's first hashtag and are null when there is none.
            val commonUsage = PostCommonUsage(
                status?.id,
                status?.hashtags?.firstOrNull()?.hashtagId,
                status?.hashtags?.firstOrNull()?.displayName,
                preview?.type,
                previewTitle15,
                UsageEvent.PostClickLinkPosition.posttext.toString()
            )
            /*
             * Linkify the HTML text; an empty SpannableStringBuilder is shown when nothing is built.
             * */
            val buildHtmlText = buildHtmlText(
                itemView.context,
                text,
                imgWidth = 62f,
                imgHeight = 15.8f,
                usage = commentariesItem.run {
                    commonUsage
                }
            )
            voteText.text = buildHtmlText ?: SpannableStringBuilder()
            // Anchors in the built text only respond to taps once a movement method is set.
            voteText.movementMethod = LinkMovementMethod.getInstance()
            voteText.setOnTouchListener(LinkMovementMethodOverride())
        } else {
            voteText.text = text
        }
        // Applied after the text is set, in both branches.
        LetterSpacingUtils.applyLetterSpacing(voteText)

        // A zero timestamp means there is no date and the view is hidden.
        if (commentariesItem.dateCreated == 0L) {
            commentTimeText.visibility = View.GONE
        } else {
            commentTimeText.visibility = View.VISIBLE
            commentTimeText.text = TimeUtil.formatFullDateTime(commentariesItem.dateCreated)
        }

        /* Set(Register) event */
        headImage.setOnClickListener {
            // A null user id is passed as an empty string.
            ActivityUtil.openBigVProfile(
                itemView.context,
                commentariesItem.userid.orEmpty(),
                "post"
            )
        }
        clapIcon.setOnClickListener {
            // Set before the callback so the next bind of this item plays the like animation if
            // the item is then liked.
            commentariesItem.needShowLikeAnimate = true
            onLikeClick?.invoke(commentariesItem)
        }

        // The vip icon is hidden for non-vip items unless a badge below shows it.
        if (commentariesItem.isVip()) {
            vipIcon.show()
            vipIcon.setImageResource(R.drawable.bigv_icon)
        } else {
            vipIcon.hide()
        }
        // The badge icons are reset before the badge loop.
        zinerIcon.hide()
        pickerIcon.hide()
        battleLevelIcon.hide()
        battleKingIcon.hide()
        // Badges are applied in list order. All four battle_ ids draw into the same
        // battleLevelIcon, so when several are shown the last one in the list sets its image. A
        // shown fpublisher badge reveals the vip icon with the publisher image even on a non-VIP
        // item.
        commentariesItem.user?.let { user ->

            user.badges?.forEach { badge ->
                if (badge.id == "ziner" && badge.show) {
                    zinerIcon.show()
                }
                if (badge.id == "picker" && badge.show) {
                    pickerIcon.show()
                }
                if (badge.id == "fpublisher" && badge.show) {
                    vipIcon.show()
                    vipIcon.setImageResource(R.drawable.publisher_icon)
                }

                if (badge.id == "battle_3" && badge.show) {
                    bindBattleBadgeView(
                        itemView.context,
                        battleLevelIcon,
                        R.drawable.battle_3_small,
                        badge
                    )
                }
                if (badge.id == "battle_7" && badge.show) {
                    bindBattleBadgeView(
                        itemView.context,
                        battleLevelIcon,
                        R.drawable.battle_7_small,
                        badge
                    )
                }
                if (badge.id == "battle_14" && badge.show) {
                    bindBattleBadgeView(
                        itemView.context,
                        battleLevelIcon,
                        R.drawable.battle_14_small,
                        badge
                    )
                }
                if (badge.id == "battle_21" && badge.show) {
                    bindBattleBadgeView(
                        itemView.context,
                        battleLevelIcon,
                        R.drawable.battle_21_small,
                        badge
                    )
                }
                if (badge.id == "battleKing" && badge.show) {
                    battleKingIcon.show()
                    battleKingIcon.setOnClickListener {
                        // The context is cast to FlipboardActivity, so this holder must be hosted
                        // by one or the tap throws.
                        BattleTipDialogFragment.newInstance(badge, false).showDialog(
                            itemView.context as FlipboardActivity,
                            "BattleTipDialogFragment"
                        )
                    }
                }
            }
        }
        // These listeners are set on every bind, whether or not the icons are visible.
        zinerIcon.setOnClickListener {
            FlipboardUtil.showZinerDialog(itemView.context as FlipboardActivity)
        }
        pickerIcon.setOnClickListener {
            FlipboardUtil.showEditorPickDialog(itemView.context as FlipboardActivity)
        }

        // For other users' items, the selected state and label follow isFollowing:
        // already_followed when following, add_follow otherwise.
        if (!commentariesItem.isMySelf()) {
            followText.hide()
            followText.isSelected = commentariesItem.isFollowing
            if (followText.isSelected) {
                followText.text = itemView.context.resources.getString(R.string.already_followed)
            } else {
                followText.text = itemView.context.resources.getString(R.string.add_follow)
            }
        } else {
            followText.hide()
        }
        followText.setOnClickListener {
            onFollowClick?.invoke(commentariesItem)
        }

        moreIcon.setOnClickListener {
            onMoreClick?.invoke(commentariesItem)
        }

        val likeCount = commentariesItem.like_count
        // Likers come from the item, falling back to the preview's metadata when the item's list
        // is null or empty.
        val likeUsers: ArrayList<User>? = if (commentariesItem.like_users.isNotNullOrEmpty()) {
            commentariesItem.like_users
        } else {
            preview?.flMetadata?.like_users
        }
        // An empty User() is used when fewer likers are known than needed; for example, likeCount
        // 3 with one known liker gives a default second user.
        val firstUser: User =
            if (likeUsers.isNotNullOrEmpty()) likeUsers!![0] else User()
        val secondUser: User = if (likeUsers.isNotNullOrEmpty()
            && (likeUsers?.size ?: 0) >= 2
        ) likeUsers!![1] else User()

        // The layout is picked by like count. For example, 0 hides the group, 1 shows one avatar
        // with one_user_like, 2 shows two avatars with two_user_like, and 5 uses more_user_like
        // with both names and 5.
        if (likeCount <= 0) {
            likeRootGroup.hide()
            likeHeadImage.hide()
            likeHeadMoreGroup.hide()
        } else if (likeCount == 1) {
            likeRootGroup.show()
            likeHeadImage.show()
            likeHeadMoreGroup.hide()
            Load.with(itemView.context)
                .loadUrl(firstUser.imageUrl)
                .placeholder(R.drawable.avatar_default_rectangle)
                .into(likeHeadImage)
            val oneUserLikeString =
                itemView.context.resources.getString(R.string.one_user_like, firstUser.displayName)
            val ssb = SpannableStringBuilder()
            ssb.append(oneUserLikeString)
            boldMatchedText(ssb, oneUserLikeString, firstUser.displayName)
            likeText.text = ssb
        } else if (likeCount >= 2) {
            likeRootGroup.show()
            // INVISIBLE keeps the single avatar in the layout while the two-avatar group is shown.
            likeHeadImage.invisible()
            likeHeadMoreGroup.show()
            Load.with(itemView.context)
                .loadUrl(firstUser.imageUrl)
                .placeholder(R.drawable.avatar_default_rectangle)
                .into(likeHeadImage1)
            Load.with(itemView.context)
                .loadUrl(secondUser.imageUrl)
                .placeholder(R.drawable.avatar_default_rectangle)
                .into(likeHeadImage2)

            val likeUserText = if (likeCount == 2) {
                itemView.context.resources.getString(
                    R.string.two_user_like,
                    firstUser.displayName,
                    secondUser.displayName
                )
            } else {
                itemView.context.resources.getString(
                    R.string.more_user_like,
                    firstUser.displayName,
                    secondUser.displayName,
                    likeCount
                )
            }
            // Each name is bolded at its first occurrence in the formatted string.
            val ssb = SpannableStringBuilder()
            ssb.append(likeUserText)
            boldMatchedText(ssb, likeUserText, firstUser.displayName)
            boldMatchedText(ssb, likeUserText, secondUser.displayName)
            likeText.text = ssb
        }
        likeBackgroundView.setOnClickListener {
            onLikeRootClick?.invoke()
        }

        /* Original label */
        if (status?.isOriginal == true) {
            originalText.show()
            originalText.setOnClickListener {
                onOriginalClick?.invoke(commentariesItem)
            }
        } else {
            originalText.hide()
        }

        // vote options
        if (voteOptionsView.tag != true) {
            val options = preview?.options ?: arrayListOf()
            voteOptionsView.bindOptions(options)
            val voteOptions = preview?.options
            if (preview != null && voteOptions != null) {
                // Each selected option is marked on the child view with the same index, and the
                // vote animation flag is cleared.
                for ((i, option) in voteOptions.withIndex()) {
                    if (option.selected == true) {
                        commentariesItem.isShowVoteAnimate = false
                        val voteOptionSubView = voteOptionsView.getChildAt(i) as VoteSubView
                        voteOptionsView.notifySelected(voteOptionSubView, true)
                    }
                }
            }
        }

        voteOptionsView.setVoteListener(object : VoteListener {
            // Only a tap that selects an option reaches the callback. Returning true for every tap
            // also consumes the taps on an option already selected.
            override fun onVoteClick(view: View?, index: Int, selected: Boolean): Boolean {
                if (selected) {
                    preview?.options?.let {
                        onVoteOptionClick?.invoke(voteOptionsView, view!!, it[index], selected)
                    }
                }
                return true
            }
        })

        status?.statusInteractiveData?.let { data ->
            if (data.participants.isNotNullOrEmpty()) {
                // 参与人item
                avatarScrollView.removeAllViews()
                avatarScrollView.canShowAnimator = false
                data.participants?.let {
                    // For example, 12 participants show only the first 8 avatars, each loaded with
                    // a circle transform.
                    val size = it.size.coerceAtMost(8)
                    for (index in 0 until size) {
                        val avatarUrl = it[index].imageUrl
                        // Inflated with a null parent and then added to the scroll view.
                        val headView = View.inflate(itemView.context, R.layout.layout_head, null)
                        val headImageView = headView.findViewById<ImageView>(R.id.iv_head)

                        GlideApp.with(itemView.context)
                            .load(avatarUrl)
                            .placeholder(R.drawable.avatar_default)
                            .transform(GlideCircleTransform(3, -1))
                            .into(headImageView)
                        avatarScrollView.addView(headView)
                    }
                }
            }
        }
        // Without a status or interactive data the count reads 0.
        participatorNumberText.text = "${status?.statusInteractiveData?.participantCount ?: 0}人参与"

        // 已投票则隐藏未投票提示
        val voteOptions = preview?.options ?: arrayListOf()
        // The hint is hidden once any option is selected.
        noVoteHintText.show()
        for (option in voteOptions) {
            if (option.selected == true) {
                noVoteHintText.hide()
                break
            }
        }
    }

    /**
     * Bolds the first occurrence of smallString. Indices come from bigString but the span goes on
     * ssb, so ssb must hold exactly bigString, as both callers ensure by appending it to an empty
     * builder. For example, "Ann and Bob" with "Bob" gives a span from 8 to 11. A string not found
     * leaves ssb unchanged.
     */
    fun boldMatchedText(ssb: SpannableStringBuilder, bigString: String, smallString: String) {
        val bigStringBuilder = ssb
        if (bigString.contains(smallString)) {
            val nameStartIndex: Int = bigString.indexOf(smallString)
            val nameEndIndex: Int = nameStartIndex + smallString.length

            bigStringBuilder.setSpan(
                StyleSpan(Typeface.BOLD),
                nameStartIndex,
                nameEndIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    companion object

}
