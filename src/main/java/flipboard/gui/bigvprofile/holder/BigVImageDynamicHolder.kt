/*
 * Binds one image status into a profile row that holds a left and a right copy of the comment,
 * time and title views. onBindViewHolder resets every view it controls on each call, because
 * RecyclerView reuses holders. It then fills the pin, promotion, view count and first-hashtag
 * header, and picks one of four image grids by preview count. It also chooses the text side by
 * position parity. Linked comments become HTML spans with a movement method, and a posted step
 * after layout trims the comment's maxLines by the title's line count.
 */
package flipboard.gui.bigvprofile.holder

import android.annotation.SuppressLint
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import flipboard.cn.R
import flipboard.model.ImageStatusPreviewInfo
import flipboard.model.User
import flipboard.model.userstatus.Item
import flipboard.model.userstatus.StatusType
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActivityUtil
import flipboard.util.CustomMovementMethod
import flipboard.util.LetterSpacingUtils
import flipboard.util.Load
import flipboard.util.TimeUtil
import flipboard.util.buildHtmlText
import flipboard.util.extractLinks
import flipboard.util.replaceLinks
import flipboard.util.formatCount
import flipboard.util.hasItems
import flipboard.util.hide
import flipboard.util.show

/**
 * All view lookups happen once here, at construction, so each bind only changes state on views
 * that are already resolved.
 */
class BigVImageDynamicHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val vgCircleName: View = itemView.findViewById(R.id.vg_circle_name)
    /**
     * Shown and hidden together with vgCircleName in every branch of the hashtag block.
     */
    private val vPlaceHolder: View = itemView.findViewById(R.id.v_place_holder)
    private val ivCircleIcon: ImageView = itemView.findViewById(R.id.iv_circle_icon)
    private val tvCircleName: TextView = itemView.findViewById(R.id.tv_circle_name)
    /**
     * Shown in place of flImage whenever the item has no previews or may not show its content in
     * the profile.
     */
    private val vNewsTransmission: View = itemView.findViewById(R.id.v_news_transmission)

    private val vgCommentLeft: View = itemView.findViewById(R.id.vg_comment_left)
    private val vgCommentRight: View = itemView.findViewById(R.id.vg_comment_right)
    private val tvCommentRight: TextView = itemView.findViewById(R.id.tv_comment_right)
    private val tvCommentLeft: TextView = itemView.findViewById(R.id.tv_comment_left)
    /**
     * Read from the inflated layout before any bind runs, so the no-link branch can undo the RIGHT
     * gravity that the link branch sets on a recycled view.
     */
    private val commentGravityRight: Int = tvCommentRight.gravity
    private val commentGravityLeft: Int = tvCommentLeft.gravity
    private val tvTimeRight: TextView = itemView.findViewById(R.id.tv_time_right)
    private val tvTimeLeft: TextView = itemView.findViewById(R.id.tv_time_left)
    private val tvTitleRight: TextView = itemView.findViewById(R.id.tv_title_right)
    private val tvTitleLeft: TextView = itemView.findViewById(R.id.tv_title_left)
    private val flImage: FrameLayout = itemView.findViewById(R.id.fl_image)
    /**
     * Marks the single-image grid as a long, panorama or normal picture, chosen from the image's
     * original aspect.
     */
    private val ivPictureType: ImageView = itemView.findViewById(R.id.iv_picture_type)
    /**
     * For 1 to 4 previews, the grid whose number matches the count is shown and the other three
     * are hidden; each grid holds that many image views.
     */
    private val imageType1: RelativeLayout = itemView.findViewById(R.id.image_type1)
    private val imageType2: LinearLayout = itemView.findViewById(R.id.image_type2)
    private val imageType3: LinearLayout = itemView.findViewById(R.id.image_type3)
    private val imageType4: LinearLayout = itemView.findViewById(R.id.image_type4)
    private val ivType1Image1: ImageView = itemView.findViewById(R.id.iv_type1_image1)
    private val ivType2Image1: ImageView = itemView.findViewById(R.id.iv_type2_image1)
    private val ivType2Image2: ImageView = itemView.findViewById(R.id.iv_type2_image2)
    private val ivType3Image1: ImageView = itemView.findViewById(R.id.iv_type3_image1)
    private val ivType3Image2: ImageView = itemView.findViewById(R.id.iv_type3_image2)
    private val ivType3Image3: ImageView = itemView.findViewById(R.id.iv_type3_image3)
    private val ivType4Image1: ImageView = itemView.findViewById(R.id.iv_type4_image1)
    private val ivType4Image2: ImageView = itemView.findViewById(R.id.iv_type4_image2)
    private val ivType4Image3: ImageView = itemView.findViewById(R.id.iv_type4_image3)
    private val ivType4Image4: ImageView = itemView.findViewById(R.id.iv_type4_image4)
    private val ivTop: View = itemView.findViewById(R.id.iv_top)
    /**
     * Shown only for items in the posted or publishing status, at the end of the bind.
     */
    private val fytPostReview: View = itemView.findViewById(R.id.fyt_post_review)
    /**
     * Visible only when displayV2 is positive; the status check at the end can hide it again.
     */
    private val tvDisplayCount = itemView.findViewById<TextView>(R.id.tv_display_count)
    private val lytPostDisplayCount = itemView.findViewById<LinearLayout>(R.id.lyt_post_display_count)

    /**
     * Callers must call this on every bind. position, showAllLeft, showAllRight and moveLeft only
     * decide which text side is shown. onTitleClick fires on a hashtag header tap, onProfileClick
     * on taps on the row and on linked comment text. onHashTagClick is invoked once during the
     * bind itself, not from a tap.
     */
    @SuppressLint("SetTextI18n", "CheckResult")
    fun onBindViewHolder(
        item: Item,
        user: User,
        position: Int,
        isCurrentBigVUser: Boolean,
        showAllLeft: Boolean,
        showAllRight: Boolean,
        moveLeft: Boolean,
        onItemClick: ((Item) -> Unit)?,
        onProfileClick: ((Item, User) -> Unit)?,
        onHashTagClick: ((Item) -> Unit)?,
        onItemDisplay: ((Item) -> Unit)?,
        onTitleClick: ((Item) -> Unit)?
    ) {
        // Reset first so a recycled holder does not keep the pin icon from a sticky item; only
        // stickyForUser == true shows it, so null counts as not pinned.
        ivTop.visibility = View.GONE
        if (item.stickyForUser == true) {
            ivTop.visibility = View.VISIBLE
        }
        /***************推广贴************/
        val ivPromotedRight = itemView.findViewById<View>(R.id.iv_promoted_right)
        val ivPromotedLeft = itemView.findViewById<View>(R.id.iv_promoted_left)
        // Both promotion icons follow the same flag, whichever side ends up visible.
        when {
            item.isPromoted2Hashtags -> {
                ivPromotedRight.show()
                ivPromotedLeft.show()
            }
            else -> {
                ivPromotedLeft.hide()
                ivPromotedRight.hide()
            }
        }
        // 设置流量数据
        if (item.statusInteractiveData.displayV2 > 0) {
            // Zero or negative counts hide the row; a positive count is shown through formatCount.
            lytPostDisplayCount.visibility = View.VISIBLE
            tvDisplayCount.text = item.statusInteractiveData.displayV2.formatCount()
        } else {
            lytPostDisplayCount.visibility = View.GONE
        }
        (item.hashtags?.takeIf { it.isNotEmpty() }?.get(0))?.let {
            // Only the first hashtag is used. The header is hidden on three paths: no or empty
            // hashtag list, a null name, or a blank name. The logo is loaded only when a non-blank
            // name is shown.
            it.name?.apply {
                if (isNotBlank()) {
                    vgCircleName.visibility = View.VISIBLE
                    vPlaceHolder.visibility = View.VISIBLE
                    tvCircleName.text = this
                    Load.with(itemView.context).loadUrl(it.logoImage).into(ivCircleIcon)
                } else {
                    vgCircleName.visibility = View.GONE
                    vPlaceHolder.visibility = View.GONE
                }
            } ?: run {
                vgCircleName.visibility = View.GONE
                vPlaceHolder.visibility = View.GONE
            }
        } ?: run {
            vgCircleName.visibility = View.GONE
            vPlaceHolder.visibility = View.GONE
        }
        // Attached even when the header is hidden; a tap hands the whole item to onTitleClick.
        vgCircleName.setOnClickListener {
            onTitleClick?.invoke(item)
        }
        // 内容
        if (item.canShowInProfile()) { // 可以显示
            // Images appear only when the item may be shown in the profile and has previews. Both
            // else branches hide the image frame and show vNewsTransmission instead.
            if (item.previews.isNotEmpty()) {
                // Context for the image viewer: the first hashtag's name and id (null if absent),
                // the author's display name, the item's id, title, price and like state, the
                // profile feed type and the feed context type.
                val imageStatusPreviewInfo = ImageStatusPreviewInfo(
                    UsageEvent.FeedType.profile.toString(),
                    item.hashtags?.getOrNull(0)?.name,
                    item.hashtags?.getOrNull(0)?.hashtagId,
                    user.displayName,
                    item.id,
                    UsageEvent.FeedType.profile.toString(),
                    item.title,
                    item.price,
                    item.statusInteractiveData.is_liked,
                    item.statusInteractiveData.like_count,
                    UsageEvent.ContextType.feed.toString()
                )
                // The frame is shown before a grid is chosen, and the transmission view is hidden
                // so that only one of the two appears.
                flImage.visibility = View.VISIBLE
                vNewsTransmission.visibility = View.GONE
                when (item.previews.size) {
                    1 -> { //1个图片
                        imageType1.visibility = View.VISIBLE
                        imageType2.visibility = View.GONE
                        imageType3.visibility = View.GONE
                        imageType4.visibility = View.GONE
                        val image1 = item.previews[0].imageDetails
                        image1.apply {
                            // Both sizes must be positive, which also keeps the divisions from
                            // dividing by zero. Example: 1000 wide by 4000 high gives ratioH 4, so
                            // the long-picture icon with MATRIX scaling. 4000 by 1000 gives ratio
                            // 4 and the panorama icon with CENTER_CROP. When neither ratio exceeds
                            // 3, the normal icon is used.
                            if (original_width > 0 && original_height > 0){
                                val ratio = original_width / original_height
                                val ratioH = original_height / original_width
                                if (ratioH>3){
                                    ivPictureType.setImageResource(R.drawable.long_picture_icon)
                                    ivType1Image1.scaleType =
                                        ImageView.ScaleType.MATRIX
                                }else if (ratio > 3){
                                    ivPictureType.setImageResource(R.drawable.panorama_picture_icon)
                                    ivType1Image1.scaleType =
                                        ImageView.ScaleType.CENTER_CROP
                                }else{
                                    ivPictureType.setImageResource(R.drawable.preview_picture_icon)
                                    ivType1Image1.scaleType =
                                        ImageView.ScaleType.CENTER_CROP
                                }
                            }else{
                                ivPictureType.setImageResource(R.drawable.preview_picture_icon)
                                ivType1Image1.scaleType =
                                    ImageView.ScaleType.CENTER_CROP
                            }
                        }
                        // A light gray placeholder fills the view until the image arrives.
                        Load.with(itemView.context).loadImage(image1)
                            .placeholder(R.color.lightgray_background)
                            .into(ivType1Image1)
                        // Opens the viewer only when a large image exists. It passes a one-element
                        // array, so the viewer holds just this image.
                        ivType1Image1.setOnClickListener {
                            if (image1.largeImage != null) {//内容点击
                                ActivityUtil.openImageViewer(
                                    itemView.context,
                                    image1.largeImage,
                                    arrayOf(image1.largeImage),
                                    true,
                                    "profile",
                                    imageStatusPreviewInfo
                                )
                            }
                        }
                    }

                    2 -> { //2个图片
                        imageType1.visibility = View.GONE
                        imageType2.visibility = View.VISIBLE
                        imageType3.visibility = View.GONE
                        imageType4.visibility = View.GONE
                        val image1 = item.previews[0].imageDetails
                        val image2 = item.previews[1].imageDetails
                        // The large images of all previews, nulls included, go to the viewer so it
                        // can page through them; each tap passes its own image as the start.
                        val imageLargeImages = arrayOf(
                            image1.largeImage,
                            image2.largeImage
                        )
                        Load.with(itemView.context).loadImage(image1)
                            .placeholder(R.color.lightgray_background)
                            .into(ivType2Image1)
                        Load.with(itemView.context).loadImage(image2)
                            .placeholder(R.color.lightgray_background)
                            .into(ivType2Image2)
                        // Each listener checks only its own large image, so tapping a preview
                        // without one does nothing even if the others have one.
                        ivType2Image1.setOnClickListener {
                            if (image1.largeImage != null) {
                                ActivityUtil.openImageViewer(
                                    itemView.context,
                                    image1.largeImage,
                                    imageLargeImages,
                                    true,
                                    "profile",
                                    imageStatusPreviewInfo
                                )
                            }
                        }
                        ivType2Image2.setOnClickListener {
                            if (image2.largeImage != null) {
                                ActivityUtil.openImageViewer(
                                    itemView.context,
                                    image2.largeImage,
                                    imageLargeImages,
                                    true,
                                    "profile",
                                    imageStatusPreviewInfo
                                )
                            }
                        }
                    }

                    3 -> { //3个图片
                        imageType1.visibility = View.GONE
                        imageType2.visibility = View.GONE
                        imageType3.visibility = View.VISIBLE
                        imageType4.visibility = View.GONE
                        val image1 = item.previews[0].imageDetails
                        val image2 = item.previews[1].imageDetails
                        val image3 = item.previews[2].imageDetails
                        val imageLargeImages = arrayOf(
                            image1.largeImage,
                            image2.largeImage,
                            image3.largeImage
                        )
                        // Loads straight from previews, indexed like image1 to image3, so each
                        // view shows the image its tap opens.
                        Load.with(itemView.context).loadImage(item.previews[0].imageDetails)
                            .placeholder(R.color.lightgray_background)
                            .into(ivType3Image1)
                        Load.with(itemView.context).loadImage(item.previews[1].imageDetails)
                            .placeholder(R.color.lightgray_background)
                            .into(ivType3Image2)
                        Load.with(itemView.context).loadImage(item.previews[2].imageDetails)
                            .placeholder(R.color.lightgray_background)
                            .into(ivType3Image3)
                        ivType3Image1.setOnClickListener {
                            if (image1.largeImage != null) {
                                ActivityUtil.openImageViewer(
                                    itemView.context,
                                    image1.largeImage,
                                    imageLargeImages,
                                    true,
                                    "profile",
                                    imageStatusPreviewInfo
                                )
                            }
                        }
                        ivType3Image2.setOnClickListener {
                            if (image2.largeImage != null) {
                                ActivityUtil.openImageViewer(
                                    itemView.context,
                                    image2.largeImage,
                                    imageLargeImages,
                                    true,
                                    "profile",
                                    imageStatusPreviewInfo
                                )
                            }
                        }
                        ivType3Image3.setOnClickListener {
                            if (image3.largeImage != null) {
                                ActivityUtil.openImageViewer(
                                    itemView.context,
                                    image3.largeImage,
                                    imageLargeImages,
                                    true,
                                    "profile",
                                    imageStatusPreviewInfo
                                )
                            }
                        }
                    }

                    4 -> { //4个图片
                        imageType1.visibility = View.GONE
                        imageType2.visibility = View.GONE
                        imageType3.visibility = View.GONE
                        imageType4.visibility = View.VISIBLE
                        val image1 = item.previews[0].imageDetails
                        val image2 = item.previews[1].imageDetails
                        val image3 = item.previews[2].imageDetails
                        val image4 = item.previews[3].imageDetails
                        // Same order as the four image views, so tapping the third view starts the
                        // viewer at the third entry.
                        val imageLargeImages = arrayOf(
                            image1.largeImage,
                            image2.largeImage,
                            image3.largeImage,
                            image4.largeImage
                        )
                        // Placeholder and target are chained on one line per image; the result is
                        // the same as in the smaller grids.
                        Load.with(itemView.context).loadImage(item.previews[0].imageDetails)
                            .placeholder(R.color.lightgray_background).into(ivType4Image1)
                        Load.with(itemView.context).loadImage(item.previews[1].imageDetails)
                            .placeholder(R.color.lightgray_background).into(ivType4Image2)
                        Load.with(itemView.context).loadImage(item.previews[2].imageDetails)
                            .placeholder(R.color.lightgray_background).into(ivType4Image3)
                        Load.with(itemView.context).loadImage(item.previews[3].imageDetails)
                            .placeholder(R.color.lightgray_background).into(ivType4Image4)
                        ivType4Image1.setOnClickListener {
                            if (image1.largeImage != null) {
                                ActivityUtil.openImageViewer(
                                    itemView.context,
                                    image1.largeImage,
                                    imageLargeImages,
                                    true,
                                    "profile",
                                    imageStatusPreviewInfo
                                )
                            }
                        }
                        ivType4Image2.setOnClickListener {
                            if (image2.largeImage != null) {
                                ActivityUtil.openImageViewer(
                                    itemView.context,
                                    image2.largeImage,
                                    imageLargeImages,
                                    true,
                                    "profile",
                                    imageStatusPreviewInfo
                                )
                            }
                        }
                        ivType4Image3.setOnClickListener {
                            if (image3.largeImage != null) {
                                ActivityUtil.openImageViewer(
                                    itemView.context,
                                    image3.largeImage,
                                    imageLargeImages,
                                    true,
                                    "profile",
                                    imageStatusPreviewInfo
                                )
                            }
                        }
                        ivType4Image4.setOnClickListener {
                            if (image4.largeImage != null) {
                                ActivityUtil.openImageViewer(
                                    itemView.context,
                                    image4.largeImage,
                                    imageLargeImages,
                                    true,
                                    "profile",
                                    imageStatusPreviewInfo
                                )
                            }
                        }
                    }
                }
            } else {
                flImage.visibility = View.GONE
                vNewsTransmission.visibility = View.VISIBLE
            }
        } else {
            flImage.visibility = View.GONE
            vNewsTransmission.visibility = View.VISIBLE
        }
        // Adds one when showAllLeft is false, and moveLeft cancels that. Then showAllRight
        // subtracts one before the parity test. Example: position 2 with all three flags false
        // gives 3, odd, so the right side. With showAllLeft and showAllRight true it gives 1, also
        // right. Position 3 with both true gives 2 and the left side.
        var positionNotPin = position
        if (!showAllLeft) {
            positionNotPin += 1
            if (moveLeft) {
                positionNotPin--
            }
        }
        // 按位置奇偶决定评论显示在左边还是右边
        val isEven = (if (showAllRight) positionNotPin - 1 else positionNotPin) % 2 == 0
        // Only one side's group is visible, but both sides get the same text, time and title
        // below, so the side can change between binds without extra work.
        if (isEven) {//左
            vgCommentLeft.visibility = View.VISIBLE
            vgCommentRight.visibility = View.GONE
        } else {//右
            vgCommentLeft.visibility = View.GONE
            vgCommentRight.visibility = View.VISIBLE
        }
        // Without any links, sp wraps the plain displayText unchanged.
        var content = item.displayText
        val urls = content.extractLinks()
        var sp: SpannableStringBuilder = SpannableStringBuilder(content)
        if (urls.hasItems()) {
            // Gravity and movementMethod are set in the link branch. The other branch restores
            // the initial gravity and clears the movementMethod and listeners.
            tvCommentLeft.gravity = Gravity.RIGHT
            tvCommentRight.gravity = Gravity.RIGHT
            // All found URLs are wrapped in one pass, longest first, each in an anchor whose
            // visible label is fixed. Every occurrence is wrapped exactly once.
            content = replaceLinks(content, urls) { "<a href='" + it + "'>网页链接</a>" }
            // The anchored markup is rendered into spans with the two given float arguments. A
            // null result leaves the comment empty rather than showing the raw markup.
            buildHtmlText(itemView.context, content, 62f, 15.8f)?.apply {
                sp = this
            } ?: run {
                sp = SpannableStringBuilder()
            }
            // The movement method makes the anchors tappable. The listeners send taps on the text
            // to the same profile callback as the row tap.
            tvCommentRight.movementMethod = CustomMovementMethod.getInstance()
            tvCommentLeft.movementMethod = CustomMovementMethod.getInstance()
            tvCommentRight.setOnClickListener {
                onProfileClick?.invoke(item, user)
            }
            tvCommentLeft.setOnClickListener {
                onProfileClick?.invoke(item, user)
            }
        } else {
            // Restoring gravity and clearing the movement method undoes what a previous linked
            // item set on this recycled holder.
            tvCommentLeft.gravity = commentGravityLeft
            tvCommentRight.gravity = commentGravityRight
            tvCommentRight.setOnClickListener(null)
            tvCommentLeft.setOnClickListener(null)
            tvCommentRight.movementMethod = null
            tvCommentLeft.movementMethod = null
        }
        // 设置评论
        tvCommentRight.text = sp
        // Both copies receive the same spans object; only the visible side matters.
        tvCommentLeft.text = sp
        // Letter spacing is applied after the text is set, so it works on the final content.
        LetterSpacingUtils.applyLetterSpacing(tvCommentRight)
        LetterSpacingUtils.applyLetterSpacing(tvCommentLeft)
        // 设置时间
        tvTimeLeft.text = TimeUtil.formatIsoRelative(item.postedAt)
        tvTimeRight.text = TimeUtil.formatIsoRelative(item.postedAt)
        /****************设置文章标题****************/
        val headTitle = item.title
        // isNullOrBlank treats null, empty and whitespace-only titles alike.
        if (headTitle.isNullOrBlank()) {
            tvTitleRight.visibility = View.GONE
            tvTitleLeft.visibility = View.GONE
        } else {
            tvTitleRight.visibility = View.VISIBLE
            tvTitleLeft.visibility = View.VISIBLE
        }
        // Set even when hidden, so a recycled view never keeps the previous item's title.
        tvTitleRight.text = item.title
        tvTitleLeft.text = item.title
        // Only a non-blank title schedules the line-count measurement. With a blank title, both
        // title views are gone and the comments get the full five lines.
        if (headTitle.isNullOrBlank().not()) {
            // 标题占的行数越多，评论可显示的行数越少
            tvTitleRight.post {
                // lineCount is read in a posted runnable because it is known only after layout; a
                // TextView without a layout reports 0, which falls to else. Title and comment
                // share five lines: a two-line title leaves 3, four leave 1, and five or more
                // leave the comment at 5.
                when(tvTitleRight.lineCount){
                    1 ->{
                        tvCommentRight.maxLines  = 4
                    }
                    2 ->{
                        tvCommentRight.maxLines  = 3
                    }
                    3 ->{
                        tvCommentRight.maxLines  = 2
                    }
                    4 ->{
                        tvCommentRight.maxLines  = 1
                    }
                    else->{
                        tvCommentRight.maxLines  = 5
                    }
                }
            }
            // Same mapping for the left copy. It reads its own title view's line count rather than
            // reusing the right side's.
            tvTitleLeft.post {
                when(tvTitleLeft.lineCount){
                    1 ->{
                        tvCommentLeft.maxLines  = 4
                    }
                    2 ->{
                        tvCommentLeft.maxLines  = 3
                    }
                    3 ->{
                        tvCommentLeft.maxLines  = 2
                    }
                    4 ->{
                        tvCommentLeft.maxLines  = 1
                    }
                    else->{
                        tvCommentLeft.maxLines  = 5
                    }
                }
            }
        } else {
            // Resets limits that a posted runnable from an earlier item with a title may have
            // lowered on this holder.
            tvCommentRight.maxLines = 5
            tvCommentLeft.maxLines = 5
        }
        // Replaced on each bind, so the tap always reports the current item and user.
        itemView.setOnClickListener {
            onProfileClick?.invoke(item, user)
        }
        // BigVDynamicAdapter hands its display logger (BigVFragment's exposure log) in this slot,
        // as the article, video and vote holders get it for their bind-finished call.
        onHashTagClick?.invoke(item)
        // 发布成功和发布中
        fytPostReview.hide()
        // The review view is hidden first so a recycled row loses it. A posted or publishing
        // status shows it and hides the view count, so this check must follow the count block
        // above.
        if (item.status == StatusType.STATUS_POSTED.type
            || item.status == StatusType.STATUS_PUBLISHING.type
        ) {
            fytPostReview.show()
            lytPostDisplayCount.hide()
        }
    }

    /**
     * Declared without members.
     */
    companion object
}
