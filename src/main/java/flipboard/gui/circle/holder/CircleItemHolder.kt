/*
 * Binds one status item from a hashtag feed into a recycled list row. The row shows a header for
 * the author or the circle, tag chips, post text with link anchors, a preview card for the first
 * preview, interaction counts and an optional highlighted commentary. The caller passes the item,
 * the hosting screen's name in from, and optional callbacks. onBindViewHolder picks a header mode
 * from from and hands off to bindUser or bindHashtag, which share the avatar, name and from views.
 * Because the holder is reused, each bind resets the badge icons and the commentary area and sets
 * visibility explicitly on the views it toggles.
 */
package flipboard.gui.circle.holder

import android.annotation.SuppressLint
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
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
import flipboard.service.FlipboardManager
import flipboard.util.ActivityUtil
import flipboard.util.CustomMovementMethod
import flipboard.util.FlipboardUtil
import flipboard.util.LetterSpacingUtils
import flipboard.util.LikeAnimationUtils
import flipboard.util.Load
import flipboard.util.TimeUtil
import flipboard.util.appContext
import flipboard.util.buildHtmlText
import flipboard.util.extractLinks
import flipboard.util.replaceLinks
import flipboard.util.formatCount
import flipboard.util.gone
import flipboard.util.hasItems
import flipboard.util.isFliptester
import flipboard.util.setBoldSpan
import flipboard.util.visible
import flipboard.widget.LinkMovementMethodOverride

/**
 * Views are looked up once, when the holder is built; every later bind only rewrites their
 * content, visibility and listeners.
 */
class CircleItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val avatar: ImageView = itemView.findViewById(R.id.iv_head)
    val name: TextView = itemView.findViewById(R.id.tv_name)
    val description: TextView = itemView.findViewById(R.id.tv_description)
    val title: TextView = itemView.findViewById(R.id.tv_title)
    val commentText: TextView = itemView.findViewById(R.id.tv_comment)
    val newImage: ImageView = itemView.findViewById(R.id.iv_new)
    val newTitle: TextView = itemView.findViewById(R.id.tv_new_title)
    val newsTitleNoPicture: TextView = itemView.findViewById(R.id.tv_news_title_no_picture)
    val root: View = itemView.findViewById(R.id.rl_root)
    val publisherName: TextView = itemView.findViewById(R.id.tv_publisher_display_name)
    val publisherNameNoPicture: TextView = itemView.findViewById(R.id.tv_publisher_name_no_picture)
    val commentNum: TextView = itemView.findViewById(R.id.tv_comment_num)
    val clapIcon: ImageView = itemView.findViewById(R.id.iv_clap)
    val clapNum: TextView = itemView.findViewById(R.id.tv_clap_num)
    val shareIcon: ImageView = itemView.findViewById(R.id.iv_share)
    @JvmField
    val clapLayout: LinearLayout = itemView.findViewById(R.id.lyt_clap)
    val bigVIcon: ImageView = itemView.findViewById(R.id.iv_big_v_icon)
    val time: TextView = itemView.findViewById(R.id.tv_time)
    val publishOrFrom: TextView = itemView.findViewById(R.id.tv_publish_or_from)
    val fromText: TextView = itemView.findViewById(R.id.tv_from)
    /**
     * After a bind exactly one of these two groups is visible, depending on whether the preview
     * has an image.
     */
    val hasPictureGroup: View = itemView.findViewById(R.id.vg_has_picture)
    val noPictureGroup: View = itemView.findViewById(R.id.vg_no_picture)
    val promotedIcon: View = itemView.findViewById(R.id.iv_promoted)
    val stickyIcon: View = itemView.findViewById(R.id.iv_sticky)
    val follow: TextView = itemView.findViewById(R.id.tv_follow)
    val original: TextView = itemView.findViewById(R.id.tv_original)
    val tagList: FlowLayout = itemView.findViewById(R.id.fl_tag_list)
    val exposureNum: TextView = itemView.findViewById(R.id.tv_exposure_num)
    val zinerIcon: ImageView = itemView.findViewById(R.id.iv_ziner_icon)
    val hostIcon: ImageView = itemView.findViewById(R.id.iv_host_icon)
    val pickerIcon: ImageView = itemView.findViewById(R.id.iv_picker_icon)

    // 笔友评论替换区
    val buzz: View = itemView.findViewById(R.id.ryt_buzz)
    val buzzLikeCount: TextView = itemView.findViewById(R.id.tv_buzz_like_count)
    val buzzCommentContent: TextView = itemView.findViewById(R.id.tv_buzz_comment_content)


    /**
     * from selects the header mode. "MyCircleListFragment" and "SharpTagsDetailListFragment" show
     * the circle, or the user when forceUser is set, plus a from line. "FollowFragment" shows the
     * user with profile source "subscribe". Any other value shows the user with follow-button
     * state. A null callback makes its click do nothing.
     */
    @SuppressLint("SetTextI18n")
    fun onBindViewHolder(
        position: Int,
        from: String,
        item: HashtagStatusesResponse.Item,
        onCommentClick: ((item: HashtagStatusesResponse.Item, hashtag: Hashtag?, preview: PostPreview?, position: Int) -> Unit)?,
        onItemBound: ((item: HashtagStatusesResponse.Item, preview: PostPreview?) -> Unit)?,
        onClapClick: ((item: HashtagStatusesResponse.Item, preview: PostPreview?, position: Int) -> Unit)?,
        onShareClick: ((item: HashtagStatusesResponse.Item, preview: PostPreview?) -> Unit)?,
        onFollowClick: ((item: HashtagStatusesResponse.Item) -> Unit)?,
        onOriginalClick: ((item: HashtagStatusesResponse.Item) -> Unit)?
    ) {
        // Badge icons are only ever made visible inside bindUser, so they are hidden here first;
        // otherwise a recycled row would keep badges from a previous author.
        zinerIcon.gone()
        hostIcon.gone()
        pickerIcon.gone()
        // An item without previews is bound against an empty PostPreview, so the card, counts and
        // callbacks below always have a preview to work with.
        val preview = if (item.previews.isNotEmpty()) {
            item.previews[0]
        } else {
            PostPreview()
        }

        val feedSource = item.feedSource

        if (from == "MyCircleListFragment" || from == "SharpTagsDetailListFragment") {
            follow.gone()
            if (item.forceUser) {
                bindUser(item)
            } else {
                bindHashtag(item)
            }
            publishOrFrom.visibility = if (item.showFrom) VISIBLE else GONE
            fromText.visibility = if (item.showFrom) VISIBLE else GONE
        } else {
            if (from == "FollowFragment") {
                follow.gone()
                // Passing true makes an avatar tap open the profile with source "subscribe"
                // instead of "postfeed".
                bindUser(item, true)
            } else {
                follow.visibility = if (item.user?.userid == FlipboardManager.instance.user.uid) GONE else GONE
                // The follow text, color and selected state follow item.user.isFollowing; with no
                // user the not-followed state is shown.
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
                bindUser(item)
                publishOrFrom.gone()
                fromText.gone()
            }
        }

        // Tapping a tag opens its detail page, reporting "sharptag" inside a tag detail list and
        // "postfeed" anywhere else.
        if (item.keywords.hasItems()) {
            tagList.visible()
            val adapter = ShowTagListAdapter(item.keywords) {
                ActivityUtil.openSharpTagDetail(
                    appContext(),
                    it,
                    if (from == "SharpTagsDetailListFragment") "sharptag" else "postfeed"
                )
            }
            tagList.adapter = adapter
        } else {
            tagList.gone()
        }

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

        // This runs after the promoted check, so a sticky item hides the promoted icon even when
        // isPromoted2Hashtags is true. The follow button is hidden here, but its text, color and
        // listener are still refreshed.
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



        // When postedAt is empty the time view is hidden; otherwise it is shown with the
        // relative time.
        if (item.postedAt.isEmpty()) {
            time.visibility = GONE
        } else {
            time.visibility = VISIBLE
            time.text = TimeUtil.formatIsoRelative(item.postedAt)
        }

        title.apply {
            // isNullOrBlank hides both null and whitespace-only titles.
            visibility = if (item.title.isNullOrBlank()) GONE else VISIBLE
            text = item.title
        }

        commentText.visibility = if (item.isDisplayTextHidden == true) GONE else VISIBLE
        // Links found in displayText become anchors labelled 网页链接, and the result is rendered as
        // HTML. Text without links skips the HTML step and is used as plain spannable text.
        var content = item.displayText
        val uris = content.extractLinks()
        var buildContent = SpannableStringBuilder(content)
        if (uris.hasItems()) {
            content = replaceLinks(content, uris) { "<a href='$it'>网页链接</a>" }
            // If buildHtmlText returns null, the comment is left empty rather than falling back to
            // the raw text.
            buildContent = buildHtmlText(
                itemView.context,
                content,
                62f,
                15.8f
            ) ?: SpannableStringBuilder()
            commentText.movementMethod = LinkMovementMethod.getInstance()
            commentText.setOnTouchListener(LinkMovementMethodOverride())
        }
        commentText.setOnClickListener {
            onCommentClick?.invoke(item, item.hashtags?.getOrNull(0), preview, position)
        }

        // Test users see a debug prefix before the text. For example, freshnessLevel 2, a blank
        // feedSource.from, display 5 and enter 1 give "[2][d:5][e:1]"; a from of "rec" would add
        // "[rec]" after the level.
        if (isFliptester()) {
            val tag =
                "[${item.freshnessLevel}]${if (item.feedSource?.from.isNullOrBlank()) "" else "[${item.feedSource?.from}]"}[d:${item.statusInteractiveData.display}][e:${item.statusInteractiveData.enter}]"
            buildContent = buildContent.insert(0, tag)
        }

        commentText.text = buildContent
        LetterSpacingUtils.applyLetterSpacing(commentText)
        if (!preview.image.isNullOrBlank()) {
            hasPictureGroup.visibility = VISIBLE
            noPictureGroup.visibility = GONE
            Load.with(itemView.context).load(preview.image).into(newImage)
        } else {
            hasPictureGroup.visibility = GONE
            noPictureGroup.visibility = VISIBLE
        }
        // Title and publisher are written to both the picture and no-picture variants, so
        // whichever group is visible shows them.
        newTitle.text = preview.title
        newsTitleNoPicture.text = preview.title
        if (!preview.publisherDisplayName.isNullOrBlank()) {
            publisherName.visibility = VISIBLE
            publisherNameNoPicture.visibility = VISIBLE
            publisherName.text = preview.publisherDisplayName
            publisherNameNoPicture.text = preview.publisherDisplayName
        } else {
            publisherName.visibility = GONE
            publisherNameNoPicture.visibility = GONE
        }
        // The shown count is commentCount minus one. A commentCount of 3 shows "2", while 1 or 0
        // gives a value below one and the view is hidden.
        val commentNumValue = preview.flMetadata.commentCount - 1
        commentNum.visibility = if (commentNumValue > 0) VISIBLE else GONE
        commentNum.text = commentNumValue.toString()
        // The like count and liked state drive both the number and the icon's selected look; a
        // count of 0 hides the number.
        val clapNumValue = preview.flMetadata.like_count
        clapNum.visibility = if (clapNumValue > 0) VISIBLE else GONE
        clapNum.text = clapNumValue.toString()
        clapNum.isSelected = preview.flMetadata.is_liked
        clapIcon.isSelected = preview.flMetadata.is_liked
        // Clearing first stops any animation started for the item this recycled row showed before.
        clapIcon.clearAnimation()
        exposureNum.text = item.statusInteractiveData.displayV2.formatCount()
        // The clap click below sets this flag before onClapClick runs. On the next bind the
        // animation plays only if the preview is now liked, and the flag is cleared so later
        // rebinds do not replay it.
        if (item.needShowLikeAnimate) {
            if (preview.flMetadata?.is_liked == true) {
                LikeAnimationUtils.playLikeAnimation(clapIcon)
            }
            item.needShowLikeAnimate = false
        }

        // A tap on the row, on the comment text or on the commentary reports the same arguments:
        // the first hashtag or null, the preview and the position.
        root.setOnClickListener {
            onCommentClick?.invoke(item, item.hashtags?.getOrNull(0), preview, position)
        }


        // Share and clap handlers are attached only for published items; unpublished items also
        // lose their counts, and handlers set during an earlier bind of this holder are
        // removed.
        if (item.isPublished()) {
            shareIcon.setOnClickListener {
                onShareClick?.invoke(item, preview)
            }
            clapLayout.setOnClickListener {
                item.needShowLikeAnimate = true
                onClapClick?.invoke(item, preview, position)
            }
        } else {
            shareIcon.setOnClickListener(null)
            clapLayout.setOnClickListener(null)
            commentNum.gone()
            clapNum.gone()
        }
        // This runs after every view above is bound and before the commentary area is filled.
        onItemBound?.invoke(item, preview)

        // 绑定笔友评论替换区
        buzz.gone()
        if (item.insightfulCommentaries.hasItems()) {
            buzz.visible()
            item.insightfulCommentaries?.firstOrNull()?.let {
                buzzLikeCount.text = "${it.like_count}鼓掌"
                val uris = it.text.orEmpty().extractLinks()
                // The anchor markup is built in a local copy, in one pass, longest link first,
                // so the commentary model keeps its original text for later binds.
                val text = it.text?.let { t -> replaceLinks(t, uris) { uri -> "<a href='$uri'>网页链接</a>" } }
                // The prefix is the author's trimmed display name followed by a full-width colon,
                // or the colon alone when there is no author. Both the combined string and the
                // prefix go to setBoldSpan along with the rendered text.
                val prefix = "${it.author?.authorDisplayName?.trim() ?: ""}："
                val combineText = prefix + text
                val spanText =
                    buildHtmlText(
                        itemView.context,
                        combineText, 62f, 15.8f
                    ) ?: SpannableStringBuilder()
                setBoldSpan(spanText, combineText, prefix)
                buzzCommentContent.text = spanText
                buzzCommentContent.movementMethod = CustomMovementMethod.getInstance()

                buzzCommentContent.setOnClickListener {
                    onCommentClick?.invoke(item, item.hashtags?.getOrNull(0), preview, position)
                }
            }
        }
    }

    /**
     * Fills the header with the first hashtag's logo and name and shows the author as the from
     * text; the V icon is always hidden in this mode. Published items get click handlers, all with
     * source "postfeed": avatar and name open the circle, and the from text opens the author's
     * profile. Unpublished items have their counts hidden.
     */
    private fun bindHashtag(item: HashtagStatusesResponse.Item) {
        item.hashtags?.let {
            if (it.isNotEmpty()) {
                val hashtag = it[0]
                Load.with(itemView.context).load(hashtag.logoImage).into(avatar)
                name.text = hashtag.displayName
            }
        }
        publishOrFrom.text = "来自于"
        fromText.text = item.user?.displayName
        bigVIcon.visibility = GONE
        if (item.isPublished()) {
            avatar.setOnClickListener {
                item.hashtags?.let {
                    if (it.isNotEmpty()) {
                        val hashtag = it[0]
                        ActivityUtil.openCircleById(itemView.context, hashtag.hashtagId, "postfeed")
                    }
                }
            }
            fromText.setOnClickListener {
                ActivityUtil.openBigVProfile(itemView.context, item.user?.userid.orEmpty(), "postfeed")
            }
            name.setOnClickListener {
                item.hashtags?.let {
                    if (it.isNotEmpty()) {
                        val hashtag = it[0]
                        ActivityUtil.openCircleById(itemView.context, hashtag.hashtagId, "postfeed")
                    }
                }
            }
        } else {
            commentNum.gone()
            clapNum.gone()
        }
    }

    /**
     * Fills the header from item.user and shows the first hashtag's name as the from text.
     * Published items get avatar and name links to the author's profile and a from-text link to
     * the circle. Unpublished items have their counts hidden.
     */
    private fun bindUser(item: HashtagStatusesResponse.Item, isFollow: Boolean = false) {
        Load.with(itemView.context).load(item.user?.imageUrl).into(avatar)
        name.text = item.user?.displayName
        publishOrFrom.text = "发布于"
        description.text = item.user?.introduction
        item.hashtags?.let {
            if (it.isNotEmpty()) {
                fromText.text = it[0].displayName
            }
        }

        // The V icon is shown for VIP users and hidden otherwise.
        if (item.user?.isVip() == true) {
            bigVIcon.visible()
            bigVIcon.setImageResource(R.drawable.bigv_icon)
        } else {
            bigVIcon.gone()
        }

        // Only badges with show set count, and ids other than these four are ignored. The loop
        // runs after the VIP check, so a shown fpublisher badge swaps in the publisher icon and
        // makes it visible even for users who are not VIP.
        item.user?.badges?.let {
            for (badge in it) {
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
        }
        // Both dialogs need the row's context to be a FlipboardActivity; with any other context
        // the cast throws when the icon is tapped.
        zinerIcon.setOnClickListener {
            FlipboardUtil.showZinerDialog(itemView.context as FlipboardActivity)
        }
        pickerIcon.setOnClickListener {
            FlipboardUtil.showEditorPickDialog(itemView.context as FlipboardActivity)
        }
        if (item.isPublished()) {
            avatar.setOnClickListener {
                ActivityUtil.openBigVProfile(
                    itemView.context,
                    item.user?.userid.orEmpty(),
                    if (isFollow) "subscribe" else "postfeed"
                )
            }
            fromText.setOnClickListener {
                item.hashtags?.let {
                    if (it.isNotEmpty()) {
                        val hashtag = it[0]
                        ActivityUtil.openCircleById(itemView.context, hashtag.hashtagId, "postfeed")
                    }
                }
            }
            name.setOnClickListener {
                ActivityUtil.openBigVProfile(itemView.context, item.user?.userid.orEmpty(), "postfeed")
            }
        } else {
            commentNum.gone()
            clapNum.gone()
        }
    }

    /**
     * Returns the same view as the clapLayout field.
     */
    fun getClapLayout() = clapLayout

    companion object {
    }
}
