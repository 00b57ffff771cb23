/*
 * Binds one video status from a hashtag status feed into a RecyclerView row: cover and duration,
 * an author or hashtag header, tags, badges, counters, link-aware text and a highlighted
 * commentary. bindItem is the only entry point; it picks the header through bindUserInfo or
 * bindHashtagInfo based on the fromPage string, and sends every tap to the nullable callbacks it
 * receives. Since holders are recycled, most views get their visibility set on both branches of
 * each condition. The item's needShowLikeAnimate flag links the clap click to the next bind, which
 * plays the like animation once and then clears the flag.
 */
package flipboard.gui.circle.holder

import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import flipboard.activities.FlipboardActivity
import flipboard.cn.R
import flipboard.gui.FlowLayout
import flipboard.gui.bigvcomment.holder.ShowTagListAdapter
import flipboard.model.Hashtag
import flipboard.model.HashtagStatusesResponse
import flipboard.model.PostPreview
import flipboard.model.userstatus.StatusType
import flipboard.service.FlipboardManager
import flipboard.toolbox.AndroidUtil
import flipboard.util.ActivityUtil
import flipboard.util.CustomMovementMethod
import flipboard.util.FlipboardUtil
import flipboard.util.LetterSpacingUtils
import flipboard.util.LikeAnimationUtils
import flipboard.util.Load
import flipboard.util.TimeUtil
import flipboard.util.gone
import flipboard.util.visible
import flipboard.util.setViewHeight
import flipboard.util.hasItems
import flipboard.util.currentContext
import flipboard.util.isFliptester
import flipboard.util.extractLinks
import flipboard.util.replaceLinks
import flipboard.util.buildHtmlText
import flipboard.util.formatCount
import flipboard.util.setBoldSpan
import flipboard.widget.LinkMovementMethodOverride

/**
 * Every child view is looked up once, when the holder is built, so later binds reuse these
 * references instead of searching the view tree again.
 */
class CircleVideoItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val avatar = itemView.findViewById<ImageView>(R.id.iv_head)
    private val name = itemView.findViewById<TextView>(R.id.tv_name)
    private val description = itemView.findViewById<TextView>(R.id.tv_description)
    private val comment = itemView.findViewById<TextView>(R.id.tv_comment)
    private val title = itemView.findViewById<TextView>(R.id.tv_title)
    private val root = itemView.findViewById<View>(R.id.rl_root)
    private val commentNum = itemView.findViewById<TextView>(R.id.tv_comment_num)
    private val clapIcon = itemView.findViewById<ImageView>(R.id.iv_clap)
    private val clapNum = itemView.findViewById<TextView>(R.id.tv_clap_num)
    private val shareIcon = itemView.findViewById<ImageView>(R.id.iv_share)
    private val clapLayout = itemView.findViewById<LinearLayout>(R.id.lyt_clap)
    private val bigVIcon = itemView.findViewById<ImageView>(R.id.iv_big_v_icon)
    private val time = itemView.findViewById<TextView>(R.id.tv_time)
    private val from = itemView.findViewById<TextView>(R.id.tv_from)
    private val publishOrFrom = itemView.findViewById<TextView>(R.id.tv_publish_or_from)
    private val videoCover = itemView.findViewById<ImageView>(R.id.iv_video_cover)
    private val playIcon = itemView.findViewById<ImageView>(R.id.iv_play_icon)
    private val videoTime = itemView.findViewById<TextView>(R.id.tv_video_time)
    private val coverFrame = itemView.findViewById<FrameLayout>(R.id.fyt_cover)
    private val promotedIcon = itemView.findViewById<View>(R.id.iv_promoted)
    private val stickyIcon = itemView.findViewById<View>(R.id.iv_sticky)
    private val follow = itemView.findViewById<TextView>(R.id.tv_follow)
    private val tagList = itemView.findViewById<FlowLayout>(R.id.fl_tag_list)
    private val original = itemView.findViewById<TextView>(R.id.tv_original)
    private val exposureNum = itemView.findViewById<TextView>(R.id.tv_exposure_num)
    private val zinerIcon = itemView.findViewById<ImageView>(R.id.iv_ziner_icon)
    private val hostIcon = itemView.findViewById<ImageView>(R.id.iv_host_icon)
    private val pickerIcon = itemView.findViewById<ImageView>(R.id.iv_picker_icon)
    private val buzzLayout = itemView.findViewById<View>(R.id.ryt_buzz)
    private val buzzLikeCount = itemView.findViewById<TextView>(R.id.tv_buzz_like_count)
    private val buzzCommentContent = itemView.findViewById<TextView>(R.id.tv_buzz_comment_content)
    private val postReview = itemView.findViewById<View>(R.id.fyt_post_review)

    /**
     * Gives code outside the holder the same clap container whose click listener bindItem sets.
     */
    fun getClapLayout(): LinearLayout {
        return clapLayout
    }

    /**
     * position goes back only through the hashtag and like callbacks, and fromPage picks the
     * header mode. Every callback is nullable, and a null callback makes its tap do nothing.
     */
    fun bindItem(
        position: Int, fromPage: String, item: HashtagStatusesResponse.Item,
        onHashtagClick: ((item: HashtagStatusesResponse.Item, hashtag: Hashtag?, post: PostPreview, position: Int) -> Unit)?,
        onBound: ((item: HashtagStatusesResponse.Item, post: PostPreview?) -> Unit)?,
        onLikeClick: ((item: HashtagStatusesResponse.Item, post: PostPreview, position: Int) -> Unit)?,
        onShareClick: ((item: HashtagStatusesResponse.Item, post: PostPreview) -> Unit)?,
        onFollowClick: ((item: HashtagStatusesResponse.Item) -> Unit)?,
        onOriginalClick: ((item: HashtagStatusesResponse.Item) -> Unit)?
    ) {
        // The badge icons are hidden first because bindUserInfo only ever makes them visible.
        // Without this reset, a recycled row would keep the previous user's badges.
        zinerIcon.gone()
        hostIcon.gone()
        pickerIcon.gone()
        if (item.previews.isNotEmpty()) {
            // Items in the new, preprocessing or post-failed states get the placeholder background
            // with no play icon or duration. Any other status uses the first preview's cover image
            // when it is not empty.
            if (item.status != StatusType.STATUS_NEW.type && item.status != StatusType.STATUS_PREPROCESSING.type && item.status != StatusType.STATUS_POST_FAILED.type) {
                val coverImage = item.previews.get(0).coverImage
                if (coverImage.isNullOrEmpty().not()) {
                    Load.with(itemView.context)
                        .load(item.previews[0].coverImage)
                        .placeholder(R.color.lightgray_background)
                        .into(videoCover)
                    playIcon.visibility = View.VISIBLE
                    videoTime.visibility = View.VISIBLE
                } else {
                    videoCover.setImageResource(R.drawable.video_analysis_bg)
                    videoTime.visibility = View.GONE
                }
            } else {
                videoCover.setImageResource(R.drawable.video_analysis_bg)
                playIcon.visibility = View.GONE
                videoTime.visibility = View.GONE
            }

            // The cover frame's height and the duration are set only when play info has entries.
            item.previews[0].playInfoList?.let {
                if (hasItems(it)) {
                    val ratio = it[0].width.toFloat() / it[0].height
                    // The frame width is the screen width minus 32dp on each side, and it is in
                    // pixels.
                    val width = AndroidUtil.getScreenWidth() - AndroidUtil.dpToPx(itemView.context, 32f) * 2
                    // The aspect ratio is floored at 0.85, so tall videos are capped in height.
                    // With a 1000 px width, a 16:9 video (ratio 1.78) gives a height of 562, while
                    // a 9:16 video (ratio 0.56) is held to 1000 / 0.85 = 1176.
                    if (ratio >= 0.85) {
                        setViewHeight(coverFrame, (width / ratio).toInt())
                    } else {
                        setViewHeight(coverFrame, (width / 0.85).toInt())
                    }

                    // Durations may arrive as decimal strings such as "12.7"; the fractional part
                    // is cut off before toInt, so this shows 12 seconds. A string with no usable
                    // digits counts as 0.
                    var durationStr = item.previews[0].playInfoList?.get(0)?.duration ?: "0"
                    if (durationStr.indexOf('.') > 0) {
                        durationStr = durationStr.substring(0, durationStr.indexOf('.'))
                    }
                    videoTime.text = TimeUtil.formatDuration(durationStr.toIntOrNull() ?: 0)
                }
            }
        }

        // When there are no previews, an empty PostPreview stands in, so the share, like and
        // hashtag callbacks always get a non-null post.
        val post = if (item.previews.isNotEmpty()) {
            item.previews[0]
        } else {
            PostPreview()
        }

        // fromPage is compared as a literal string. The two list pages show either the user or the
        // hashtag header, chosen by forceUser, and show the "from" row only when showFrom is set.
        // FollowFragment shows the user header with the subscribe source. Every other page shows
        // the user header, sets up the follow button and hides the "from" row.
        if (fromPage == "MyCircleListFragment" || fromPage == "SharpTagsDetailListFragment") {
            //from is user
            follow.gone()
            if (item.forceUser) {
                bindUserInfo(item)
            } else {
                bindHashtagInfo(item)
            }

            publishOrFrom.visibility = if (item.showFrom) View.VISIBLE else View.GONE
            from.visibility = if (item.showFrom) View.VISIBLE else View.GONE
        } else if (fromPage == "FollowFragment") {
            //from is hashtag
            follow.gone()
            bindUserInfo(item, true)
        } else {
            val valueUserId = item.user?.userid == FlipboardManager.instance.user.userid
            follow.visibility = View.GONE
            // A null user or a null isFollowing counts as not followed.
            if (item.user?.isFollowing == true) {
                follow.isSelected = true
                follow.text = itemView.context.resources.getString(R.string.already_followed)
                follow.setTextColor(itemView.context.resources.getColor(R.color.white))
            } else {
                follow.isSelected = false
                follow.text = itemView.context.resources.getString(R.string.add_follow)
                follow.setTextColor(itemView.context.resources.getColor(R.color.black))
            }

            follow.setOnClickListener {
                onFollowClick?.invoke(item)
            }

            bindUserInfo(item)
            publishOrFrom.visibility = View.GONE
            from.visibility = View.GONE
        }

        // A new adapter is built on every bind. Tapping a tag opens its detail page with the
        // "postfeed" source, using currentContext rather than the row's context.
        if (hasItems(item.keywords)) {
            tagList.gone().let { }
            tagList.visible()
            val adapter = ShowTagListAdapter(item.keywords) { tag ->
                ActivityUtil.openSharpTagDetail(
                    currentContext(),
                    tag,
                    "postfeed"
                )
            }
            tagList.adapter = adapter
        } else {
            tagList.gone()
        }

        // The sticky branch below hides this icon again, so a sticky item never shows the promoted
        // icon.
        if (item.isPromoted2Hashtags) {
            promotedIcon.visible()
        } else {
            promotedIcon.gone()
        }

        if (item.isOriginal) {
            original.visible()
            original.setOnClickListener {
                onOriginalClick?.invoke(item)
            }
        } else {
            original.gone()
        }

        // Sticky items show the sticky icon, hide the promoted icon and the follow button, and set
        // the follow state and listener the same way the default page branch does.
        if (item.fltype == HashtagStatusesResponse.FlType.TYPE_STICKY_STATUS.type) {
            stickyIcon.visible()
            promotedIcon.gone()
            follow.gone()
            if (item.user?.isFollowing == true) {
                follow.isSelected = true
                follow.text = itemView.context.resources.getString(R.string.already_followed)
                follow.setTextColor(itemView.context.resources.getColor(R.color.white))
            } else {
                follow.isSelected = false
                follow.text = itemView.context.resources.getString(R.string.add_follow)
                follow.setTextColor(itemView.context.resources.getColor(R.color.black))
            }
            follow.setOnClickListener {
                onFollowClick?.invoke(item)
            }
        } else {
            stickyIcon.gone()
        }


        item.postedAt.let {
            if (it.isNullOrBlank()) {
                time?.visibility = View.GONE
            } else {
                time?.text = TimeUtil.formatIsoRelative(it)
            }
        }

        title.visibility =
            if (item.title.isNullOrBlank()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        title.text = item.title

        // The text is hidden only when isDisplayTextHidden is exactly true. A null value shows it.
        comment.visibility =
            if (item.isDisplayTextHidden != null && item.isDisplayTextHidden == true) {
                View.GONE
            } else {
                View.VISIBLE
            }
        var tempStr = item.displayText
        var links = extractLinks(tempStr)
        var contentText: SpannableStringBuilder = SpannableStringBuilder(tempStr)
        // Only text that contains links is rendered as HTML. Each raw URL is replaced by an
        // anchor, and the text then needs a movement method to make the links clickable. The
        // click listener is set for every item, so a reused row opens the item it now shows.
        if (hasItems(links)) {
            // turn plain links into html anchors
            tempStr = replaceLinks(tempStr, links) { "<a href='$it'>网页链接</a>" }
            // buildHtmlText may return null, and in that case the text becomes empty rather than
            // falling back to the raw string.
            val element = buildHtmlText(itemView.context, tempStr, 62f, 15.8f)
            contentText = element ?: SpannableStringBuilder()
            comment.movementMethod = LinkMovementMethod.getInstance()
            comment.setOnTouchListener(LinkMovementMethodOverride())
        }

        // Tapping the text opens the same target as tapping the row: the first hashtag, or null
        // when there is none.
        comment.setOnClickListener {
            onHashtagClick?.invoke(item, item.hashtags?.firstOrNull(), post, position)
        }
        // For fliptesters, debug tags are put in front of the text. Freshness 3, source "rec",
        // display 10 and enter 2 produce "[3][rec][d:10][e:2]". The source tag is dropped when it
        // is blank, and missing interaction data prints as "null" inside the d and e tags.
        if (isFliptester()) {
            val finalText = "[" + item.freshnessLevel + "]" + run {
                val from = item.feedSource?.from
                if (from.isNullOrBlank().not()) {
                    "[" + item.feedSource?.from + "]"
                } else {
                    ""
                }
            } + "[d:" + item.statusInteractiveData?.display + "][e:" + item.statusInteractiveData?.enter + "]"
            comment.text = contentText.insert(0, finalText)
        } else {
            comment.text = contentText
        }
        LetterSpacingUtils.applyLetterSpacing(comment)

        // Counters change only when interaction data is present. A count of zero hides its number
        // and leaves the icon. is_liked drives the selected state of both the clap icon and its
        // number, and clearAnimation stops an animation a recycled row may still be running.
        item.statusInteractiveData?.apply {
            var commentCount = commentCount
            commentNum?.visibility = if (commentCount > 0) View.VISIBLE else View.GONE
            commentNum?.text = commentCount.toString()

            var likeCount = like_count
            clapNum?.visibility = if (likeCount > 0) View.VISIBLE else View.GONE
            clapNum?.text = likeCount.toString()
            clapNum?.isSelected = item.statusInteractiveData!!.is_liked
            clapIcon?.isSelected = item.statusInteractiveData!!.is_liked
            clapIcon?.clearAnimation()

            exposureNum.text = formatCount(displayV2)
            // The clap click sets this flag before calling onLikeClick. The next bind plays the
            // animation only if the item is now liked, then clears the flag so later rebinds of
            // the same item do not replay it.
            if (item.needShowLikeAnimate) {
                if (item.statusInteractiveData!!.is_liked) {
                    LikeAnimationUtils.playLikeAnimation(clapIcon)
                }
                item.needShowLikeAnimate = false
            }

        }

        root.setOnClickListener {
            onHashtagClick?.invoke(item, item.hashtags?.firstOrNull(), post, position)
        }

        shareIcon.setOnClickListener {
            onShareClick?.invoke(item, post)
        }

        clapLayout.setOnClickListener {
            // The flag has to be set before the callback runs, so that any rebind the callback
            // triggers can already see it.
            item.needShowLikeAnimate = true
            onLikeClick?.invoke(item, post, position)
        }

        // The share icon shows only for published items. Unpublished items also hide the comment
        // count; a published item's is left to the counters above.
        shareIcon.visibility = if (item.isPublished()) View.VISIBLE else View.GONE
        if (item.isPublished().not()) {
            commentNum.visibility = View.GONE
        }

        // onBound runs after the main views and listeners are bound, but before the commentary and
        // the review marker are set.
        onBound?.invoke(item, post)

        // first insightful commentary
        buzzLayout.visibility = View.GONE
        // The commentary block starts hidden on each bind. When the list has items, only its first
        // commentary is shown.
        if (hasItems(item.insightfulCommentaries)) {
            buzzLayout.visibility = View.VISIBLE
            val commentItem = item.insightfulCommentaries?.firstOrNull()
            commentItem?.let {
                buzzLikeCount.text = "${commentItem.like_count}鼓掌"
                val links = extractLinks(commentItem.text ?: "")
                // The anchors are written into a local copy, so the commentary model keeps its
                // original text for later binds.
                val commentText = commentItem.text?.let { t -> replaceLinks(t, links) { link -> "<a href='$link'>网页链接</a>" } }
                // The author name is trimmed and followed by a full-width colon. A missing author
                // leaves just the colon.
                val authorPrefix = "${it.author?.authorDisplayName?.trim() ?: ""}："
                val buzzContent = "${authorPrefix}${commentText}"
                val buzzSpannable: SpannableStringBuilder =
                    buildHtmlText(itemView.context, buzzContent, 62f, 15.8f) ?: SpannableStringBuilder()
                // Only the author prefix is made bold, so the name stands apart from the
                // commentary text that follows.
                setBoldSpan(buzzSpannable, buzzContent, authorPrefix)
                buzzCommentContent.text = buzzSpannable
                buzzCommentContent.movementMethod = CustomMovementMethod.getInstance()
                // Tapping the commentary opens the same target as tapping the row, with the same
                // first hashtag and post.
                buzzCommentContent.setOnClickListener {
                    onHashtagClick?.invoke(item, item.hashtags?.firstOrNull(), post, position)
                }
            }
        }

        postReview.gone()
        // The review marker is hidden first, then shown only for the posted and publishing
        // statuses.
        if (item.status == StatusType.STATUS_POSTED.type || item.status == StatusType.STATUS_PUBLISHING.type) {
            postReview.visible()
        }
    }

    /**
     * Builds the header around the first hashtag, with its logo and name, and puts the posting
     * user in the "from" label. When there are no hashtags, the avatar and name keep whatever they
     * showed before.
     */
    private fun bindHashtagInfo(item: HashtagStatusesResponse.Item) {
        var hashtag = item.hashtags?.firstOrNull()
        if (hashtag != null) {
            Load.with(itemView.context).load(hashtag.logoImage).into(avatar)
            name.text = hashtag.displayName
        }
        publishOrFrom.text = "来自于"
        from.text = item.user?.displayName
        bigVIcon.visibility = View.GONE

        description.visibility = View.GONE

        // Taps on the avatar and the name open the first hashtag's circle. Taps on "from" open the
        // posting user's profile, with a null user id passed as an empty string.
        avatar?.setOnClickListener {
            item.hashtags?.firstOrNull()?.apply {
                ActivityUtil.openCircleById(itemView.context, hashtagId, "postfeed")
            }
        }

        from?.setOnClickListener {
            ActivityUtil.openBigVProfile(
                itemView.context,
                item.user?.userid.orEmpty(),
                "postfeed"
            )
        }

        name.setOnClickListener {
            item.hashtags?.firstOrNull()?.apply {
                ActivityUtil.openCircleById(itemView.context, hashtagId, "postfeed")
            }
        }
    }

    /**
     * Builds the header around the posting user. isSubscribe only changes the source sent when the
     * avatar is tapped, from "postfeed" to "subscribe".
     */
    private fun bindUserInfo(item: HashtagStatusesResponse.Item, isSubscribe: Boolean? = false) {
        Load.with(itemView.context).load(item.user?.imageUrl).into(avatar)
        name.text = item.user?.displayName
        publishOrFrom.text = "发布于"
        description.visibility = View.VISIBLE
        description.text = item.user?.introduction

        // The "from" label shows the first hashtag's name. With no hashtags it is not updated and
        // keeps its earlier text.
        val topic = item.hashtags?.run {
            firstOrNull()
        }
        topic?.let {
            from.text = it.displayName
        }

        // The VIP icon is shown for VIP users and hidden otherwise, so a recycled holder does not
        // keep it from an earlier user.
        if (item.user?.isVip() == true) {
            bigVIcon.visible()
            bigVIcon.setImageResource(R.drawable.bigv_icon)
        } else {
            bigVIcon.gone()
        }
        // Each badge that is marked to show turns on its icon, and badges not marked to show stay
        // hidden from the reset in bindItem. A shown "fpublisher" badge swaps the VIP icon for the
        // publisher icon, so it wins over the VIP drawable when both apply.
        item?.user?.badges?.forEach { badge ->
            if (badge.id == "ziner" && badge.show) {
                zinerIcon.visible()
            }
            if (badge.id == "hashtagOwner" && badge.show) {
                hostIcon.visible()
            }
            if (badge.id == "picker" && badge.show) {
                pickerIcon.visible()
            }
            if (badge.id == "fpublisher" && badge.show) {
                bigVIcon.visible()
                bigVIcon.setImageResource(R.drawable.publisher_icon)
            }
        }
        // Both dialog listeners cast the row's context to FlipboardActivity. The row must
        // therefore be hosted in one, or the tap throws ClassCastException.
        zinerIcon.setOnClickListener {
            FlipboardUtil.showZinerDialog(itemView.context as FlipboardActivity)
        }

        pickerIcon.setOnClickListener {
            FlipboardUtil.showEditorPickDialog(itemView.context as FlipboardActivity)
        }

        avatar.setOnClickListener {
            ActivityUtil.openBigVProfile(
                itemView.context,
                item.user?.userid.orEmpty(),
                if (isSubscribe == true) "subscribe" else "postfeed"
            )
        }

        // Tapping "from" opens the first hashtag's circle. With no hashtags, the tap does nothing.
        from.setOnClickListener {
            item.hashtags?.firstOrNull()?.apply {
                ActivityUtil.openCircleById(itemView.context, hashtagId, "postfeed")
            }
        }
        name.setOnClickListener {
            ActivityUtil.openBigVProfile(
                itemView.context,
                item.user?.userid.orEmpty(),
                "postfeed"
            )
        }
    }

    companion object
}
