/*
 * Binds one status item from a hashtag or circle feed into a RecyclerView row: link attachment,
 * one to four preview images, a user or circle header, keyword tags, badges, comment text with
 * links, interaction counts and the first insightful commentary. onBindViewHolder is the only
 * entry point. It first stores the host page name and feed name in fields, and getTrackingSource
 * and bindPicture read those fields later, so the fields must be set before either runs. The
 * header helper is picked by matching the page string, either bindUserInfo or bindHashtagHeader.
 * Row, share, like and follow taps go to the nullable callbacks passed in; image, header and tag
 * taps open screens through ActivityUtil directly.
 */
package flipboard.gui.circle.holder

import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import flipboard.activities.FlipboardActivity
import flipboard.cn.R
import flipboard.gui.FlowLayout
import flipboard.gui.bigvcomment.holder.ShowTagListAdapter
import flipboard.model.Hashtag
import flipboard.model.HashtagStatusesResponse
import flipboard.model.Image
import flipboard.model.ImageStatusPreviewInfo
import flipboard.model.PostPreview
import flipboard.model.userstatus.StatusType
import flipboard.service.FlipboardManager
import flipboard.toolbox.AndroidUtil
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActivityUtil
import flipboard.util.CustomMovementMethod
import flipboard.util.FlipboardUtil
import flipboard.util.LetterSpacingUtils
import flipboard.util.LikeAnimationUtils
import flipboard.util.Load
import flipboard.util.TimeUtil
import flipboard.util.formatCount
import flipboard.util.isFliptester
import flipboard.util.buildHtmlText
import flipboard.util.extractLinks
import flipboard.util.replaceLinks
import flipboard.util.setBoldSpan
import flipboard.util.hide
import flipboard.util.show
import flipboard.util.isNotEmpty
import flipboard.util.appContext
import flipboard.util.setWidth
import flipboard.util.setHeight
import flipboard.widget.LinkMovementMethodOverride

/**
 * Every child view is looked up once when the holder is created and reused on each bind. Because
 * rows are reused for other items, onBindViewHolder resets most visibilities on every bind instead
 * of relying on the layout defaults.
 */
class CircleImageItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val headImage: ImageView = itemView.findViewById(R.id.iv_head)
    private val nameText: TextView = itemView.findViewById(R.id.tv_name)
    private val descriptionText: TextView = itemView.findViewById(R.id.tv_description)
    private val commentText: TextView = itemView.findViewById(R.id.tv_comment)
    private val titleText: TextView = itemView.findViewById(R.id.tv_title)
    private val rootLayout: View = itemView.findViewById(R.id.rl_root)
    private val commentCountText: TextView = itemView.findViewById(R.id.tv_comment_num)
    private val clapIcon: ImageView = itemView.findViewById(R.id.iv_clap)
    private val clapCountText: TextView = itemView.findViewById(R.id.tv_clap_num)
    private val shareIcon: ImageView = itemView.findViewById(R.id.iv_share)
    private val clapLayout: LinearLayout = itemView.findViewById(R.id.lyt_clap)
    private val bigVIcon: ImageView = itemView.findViewById(R.id.iv_big_v_icon)

    /**
     * publishOrFromText holds the label that the header helpers set, and fromText holds either the
     * user name or the first hashtag's name, depending on the header mode.
     */
    private val timeText: TextView = itemView.findViewById(R.id.tv_time)
    private val fromText: TextView = itemView.findViewById(R.id.tv_from)
    private val publishOrFromText: TextView = itemView.findViewById(R.id.tv_publish_or_from)

    /**
     * Badge drawn over the single-image layout; bindPicture chooses its drawable and visibility
     * from the image's aspect ratio.
     */
    private val pictureTypeIcon: ImageView = itemView.findViewById(R.id.iv_picture_type)

    /**
     * One container per preview count from one to four; for those counts exactly one of them is
     * made visible.
     */
    private val imageType1Layout: FrameLayout = itemView.findViewById(R.id.image_type1)
    private val imageType2Layout: LinearLayout = itemView.findViewById(R.id.image_type2)
    private val imageType3Layout: LinearLayout = itemView.findViewById(R.id.image_type3)
    private val imageType4Layout: LinearLayout = itemView.findViewById(R.id.image_type4)

    private val type1Image1: ImageView = itemView.findViewById(R.id.iv_type1_image1)

    private val type2Image1: ImageView = itemView.findViewById(R.id.iv_type2_image1)
    private val type2Image2: ImageView = itemView.findViewById(R.id.iv_type2_image2)

    private val type3Image1: ImageView = itemView.findViewById(R.id.iv_type3_image1)
    private val type3Image2: ImageView = itemView.findViewById(R.id.iv_type3_image2)
    private val type3Image3: ImageView = itemView.findViewById(R.id.iv_type3_image3)

    private val type4Image1: ImageView = itemView.findViewById(R.id.iv_type4_image1)
    private val type4Image2: ImageView = itemView.findViewById(R.id.iv_type4_image2)
    private val type4Image3: ImageView = itemView.findViewById(R.id.iv_type4_image3)
    private val type4Image4: ImageView = itemView.findViewById(R.id.iv_type4_image4)

    /**
     * followText is restyled in two places, the non-circle branch and the sticky branch, and both
     * attach the same onCircleFollow listener.
     */
    private val promotedIcon: View = itemView.findViewById(R.id.iv_promoted)
    private val stickyIcon: View = itemView.findViewById(R.id.iv_sticky)
    private val followText: TextView = itemView.findViewById(R.id.tv_follow)

    private val tagListLayout: FlowLayout = itemView.findViewById(R.id.fl_tag_list)
    private val originalText: TextView = itemView.findViewById(R.id.tv_original)
    private val linkLayout: LinearLayout = itemView.findViewById(R.id.lyt_link)
    private val linkText: TextView = itemView.findViewById(R.id.tv_link)
    private val exposureCountText: TextView = itemView.findViewById(R.id.tv_exposure_num)

    /**
     * Badge icons that bindUserInfo shows but never hides; onBindViewHolder hides them at the
     * start of each bind.
     */
    private val zinerIcon: ImageView = itemView.findViewById(R.id.iv_ziner_icon)
    private val hostIcon: ImageView = itemView.findViewById(R.id.iv_host_icon)
    private val pickerIcon: ImageView = itemView.findViewById(R.id.iv_picker_icon)

    /**
     * Shows the first entry of insightfulCommentaries with its like count and an author-prefixed
     * text.
     */
    private val buzzLayout: View = itemView.findViewById(R.id.ryt_buzz)
    private val buzzLikeCountText: TextView = itemView.findViewById(R.id.tv_buzz_like_count)
    private val buzzCommentText: TextView = itemView.findViewById(R.id.tv_buzz_comment_content)

    private val postReviewLayout: View = itemView.findViewById(R.id.fyt_post_review)

    /**
     * Name of the host fragment, passed as from. It selects the tracking string and, in
     * bindPicture, the narrower single-image width for FollowFragment. It is empty until the first
     * bind.
     */
    private var sourcePage = ""
    /**
     * Appended to the tracking string built by getTrackingSource, for example postfeed_ followed
     * by this name.
     */
    private var feedName = ""

    /**
     * position is forwarded unchanged to onItemClick and onLikeClick. from is compared against
     * fixed fragment names to choose the header mode and the tracking source. A null callback
     * makes the matching tap do nothing.
     */
    fun onBindViewHolder(position: Int, from: String, feedName: String, hashtagStatusesItem: HashtagStatusesResponse.Item,
             onItemClick: ((HashtagStatusesResponse.Item, Hashtag?, PostPreview, Int) -> Unit)?,
             onCommentTimesClick: ((HashtagStatusesResponse.Item, PostPreview) -> Unit)?,
             onLikeClick: ((HashtagStatusesResponse.Item, PostPreview, Int) -> Unit)?,
             onShareClick: ((HashtagStatusesResponse.Item, PostPreview) -> Unit)?,
             onCircleFollow: ((HashtagStatusesResponse.Item) -> Unit)?, onOriginFeedClick: ((HashtagStatusesResponse.Item) -> Unit)?) {
        // bindUserInfo only shows these icons, so they are hidden here; otherwise a reused row
        // would keep badges from the item it showed before.
        zinerIcon.hide()
        hostIcon.hide()
        pickerIcon.hide()

        // Stored before bindPicture and any click handler run, because both read these fields.
        this.sourcePage = from
        this.feedName = feedName
        // Only the first attachment is shown as the link line; any further attachments are
        // ignored.
        if (hashtagStatusesItem.attachments.isNotEmpty()) {
            val attachment = hashtagStatusesItem.attachments.firstOrNull()
            linkLayout.show()
            var linkContent: String? = attachment?.url
            if (attachment != null) {
                attachment.title?.run {
                    // A title shorter than 14 characters gets the URL appended after a full-width
                    // bar: the title News (4 chars) gives News｜ followed by the URL, while a
                    // 20-char title is shown alone. With a null title, linkContent stays the URL.
                    linkContent = if (length < 14) "${this}｜${attachment.url}" else this
                }
            }
            // If there is no title and the first attachment has no URL, linkContent is null and
            // an empty string is used instead.
            val spannable = SpannableString(linkContent ?: "")
            // The underline covers the whole string; on an empty string the span runs from 0 to 0.
            spannable.setSpan(UnderlineSpan(), 0, spannable.length, Spanned.SPAN_MARK_MARK)
            linkText.text = spannable
        } else {
            linkLayout.hide()
        }

        // imagePreviewInfo is only built when previews exist. The image click handlers that use it
        // with !! are only attached inside that same branch, so the value is set whenever they can
        // fire.
        var imagePreviewInfo: ImageStatusPreviewInfo? = null
        if (hashtagStatusesItem.previews.isNotEmpty()) {
            // Both values come from the first hashtag, or are empty strings when the item has no
            // hashtags; a null first entry yields null through the safe call.
            val hashtagId = if (hashtagStatusesItem.hashtags.isNotEmpty()) hashtagStatusesItem.hashtags[0]?.hashtagId else ""
            val hashtagName = if (hashtagStatusesItem.hashtags.isNotEmpty()) hashtagStatusesItem.hashtags[0]?.name else ""
            imagePreviewInfo = ImageStatusPreviewInfo(
                feedName, hashtagId, hashtagName, hashtagStatusesItem.user?.displayName,
                hashtagStatusesItem.id, feedName, hashtagStatusesItem.title,
                hashtagStatusesItem.price, hashtagStatusesItem.statusInteractiveData.is_liked,
                hashtagStatusesItem.statusInteractiveData.like_count,
                UsageEvent.ContextType.feed.toString()
            )
            // Only one to four previews have a layout here; with more than four every layout is
            // hidden, so nothing from an earlier bind stays in place.
            when (hashtagStatusesItem.previews.size) {
                // A single preview goes through bindPicture, which sizes the view from the
                // original aspect ratio instead of using a fixed grid cell.
                1 -> {
                    imageType1Layout.visibility = View.VISIBLE
                    imageType2Layout.visibility = View.GONE
                    imageType3Layout.visibility = View.GONE
                    imageType4Layout.visibility = View.GONE

                    val imageDetail = hashtagStatusesItem.previews[0].imageDetails
                    bindPicture(imageDetail)
                    // Opens the preview with a one-element gallery; the tap does nothing when the
                    // preview has no large image.
                    imageType1Layout.setOnClickListener {
                        if (imageDetail?.largeImage != null) {
                            ActivityUtil.openImagePreview(itemView.context, imageDetail?.largeImage!!, arrayOf(imageDetail?.largeImage!!), true,
                                getTrackingSource(), imagePreviewInfo!!)
                        }
                    }
                }
                2 -> {
                    imageType1Layout.visibility = View.GONE
                    imageType2Layout.visibility = View.VISIBLE
                    imageType3Layout.visibility = View.GONE
                    imageType4Layout.visibility = View.GONE

                    val image1 = hashtagStatusesItem.previews[0].imageDetails
                    val image2 = hashtagStatusesItem.previews[1].imageDetails
                    // Null large images are dropped, so the gallery can be shorter than the
                    // preview count: if only image2 has a large image, the list holds that one
                    // entry.
                    val largeImageList = arrayOf(image1?.largeImage, image2?.largeImage).filterNotNull().toTypedArray()

                    // The light gray placeholder color fills the cell until the load finishes.
                    Load.with(itemView.context)
                        .load(image1)
                        .placeholder(R.color.lightgray_background)
                        .into(type2Image1)

                    Load.with(itemView.context)
                        .load(image2)
                        .placeholder(R.color.lightgray_background)
                        .into(type2Image2)

                    // Each cell opens the preview at its own large image, with the whole filtered
                    // list as the gallery.
                    type2Image1.setOnClickListener {
                        if (image1?.largeImage != null) {
                            ActivityUtil.openImagePreview(itemView.context, image1?.largeImage!!, largeImageList, true,
                                getTrackingSource(), imagePreviewInfo!!)
                        }
                    }

                    type2Image2.setOnClickListener {
                        if (image2?.largeImage != null) {
                            ActivityUtil.openImagePreview(itemView.context, image2?.largeImage!!, largeImageList, true,
                                getTrackingSource(), imagePreviewInfo!!)
                        }
                    }
                }
                3 -> {
                    imageType1Layout.visibility = View.GONE
                    imageType2Layout.visibility = View.GONE
                    imageType3Layout.visibility = View.VISIBLE
                    imageType4Layout.visibility = View.GONE

                    val image1 = hashtagStatusesItem.previews[0].imageDetails
                    val image2 = hashtagStatusesItem.previews[1].imageDetails
                    val image3 = hashtagStatusesItem.previews[2].imageDetails
                    val largeImageList = arrayOf(image1?.largeImage, image2?.largeImage, image3?.largeImage).filterNotNull().toTypedArray()

                    // Loads previews[i].imageDetails directly, the same objects held in image1 to
                    // image3.
                    Load.with(itemView.context)
                        .load(hashtagStatusesItem.previews[0].imageDetails)
                        .placeholder(R.color.lightgray_background)
                        .into(type3Image1)

                    Load.with(itemView.context)
                        .load(hashtagStatusesItem.previews[1].imageDetails)
                        .placeholder(R.color.lightgray_background)
                        .into(type3Image2)

                    Load.with(itemView.context)
                        .load(hashtagStatusesItem.previews[2].imageDetails)
                        .placeholder(R.color.lightgray_background)
                        .into(type3Image3)

                    type3Image1.setOnClickListener {
                        if (image1?.largeImage != null) {
                            ActivityUtil.openImagePreview(itemView.context, image1?.largeImage!!, largeImageList, true,
                                getTrackingSource(), imagePreviewInfo!!)
                        }
                    }

                    type3Image2.setOnClickListener {
                        if (image2?.largeImage != null) {
                            ActivityUtil.openImagePreview(itemView.context, image2?.largeImage!!, largeImageList, true,
                                getTrackingSource(), imagePreviewInfo!!)
                        }
                    }

                    type3Image3.setOnClickListener {
                        if (image3?.largeImage != null) {
                            ActivityUtil.openImagePreview(itemView.context, image3?.largeImage!!, largeImageList, true,
                                getTrackingSource(), imagePreviewInfo!!)
                        }
                    }

                }
                4 -> {
                    imageType1Layout.visibility = View.GONE
                    imageType2Layout.visibility = View.GONE
                    imageType3Layout.visibility = View.GONE
                    imageType4Layout.visibility = View.VISIBLE

                    val image1 = hashtagStatusesItem.previews[0].imageDetails
                    val image2 = hashtagStatusesItem.previews[1].imageDetails
                    val image3 = hashtagStatusesItem.previews[2].imageDetails
                    val image4 = hashtagStatusesItem.previews[3].imageDetails
                    val largeImageList = arrayOf(image1?.largeImage, image2?.largeImage, image3?.largeImage, image4?.largeImage).filterNotNull().toTypedArray()

                    // Same pattern as three previews, extended to a 2×2 grid of four cells.
                    Load.with(itemView.context)
                        .load(hashtagStatusesItem.previews[0].imageDetails)
                        .placeholder(R.color.lightgray_background)
                        .into(type4Image1)

                    Load.with(itemView.context)
                        .load(hashtagStatusesItem.previews[1].imageDetails)
                        .placeholder(R.color.lightgray_background)
                        .into(type4Image2)

                    Load.with(itemView.context)
                        .load(hashtagStatusesItem.previews[2].imageDetails)
                        .placeholder(R.color.lightgray_background)
                        .into(type4Image3)

                    Load.with(itemView.context)
                        .load(hashtagStatusesItem.previews[3].imageDetails)
                        .placeholder(R.color.lightgray_background)
                        .into(type4Image4)

                    type4Image1.setOnClickListener {
                        if (image1?.largeImage != null) {
                            ActivityUtil.openImagePreview(itemView.context, image1?.largeImage!!, largeImageList, true,
                                getTrackingSource(), imagePreviewInfo!!)
                        }
                    }
                    type4Image2.setOnClickListener {
                        if (image2?.largeImage != null) {
                            ActivityUtil.openImagePreview(itemView.context, image2?.largeImage!!, largeImageList, true,
                                getTrackingSource(), imagePreviewInfo!!)
                        }
                    }
                    type4Image3.setOnClickListener {
                        if (image3?.largeImage != null) {
                            ActivityUtil.openImagePreview(itemView.context, image3?.largeImage!!, largeImageList, true,
                                getTrackingSource(), imagePreviewInfo!!)
                        }
                    }
                    type4Image4.setOnClickListener {
                        if (image4?.largeImage != null) {
                            ActivityUtil.openImagePreview(itemView.context, image4?.largeImage!!, largeImageList, true,
                                getTrackingSource(), imagePreviewInfo!!)
                        }
                    }
                }
                else -> {
                    imageType1Layout.visibility = View.GONE
                    imageType2Layout.visibility = View.GONE
                    imageType3Layout.visibility = View.GONE
                    imageType4Layout.visibility = View.GONE
                }
            }
        }

        // Callbacks always get a non-null preview: the first preview, or a new empty PostPreview
        // when the item has none.
        val previewInfo = if (hashtagStatusesItem.previews.isNotEmpty()) hashtagStatusesItem.previews[0] else PostPreview()

        // On circle list and hashtag detail pages the follow button is hidden. forceUser selects a
        // user header instead of the circle header, and showFrom controls both parts of the from
        // line.
        if (from == "MyCircleListFragment" || from == "SharpTagsDetailListFragment") {
            followText.hide()
            if (hashtagStatusesItem.forceUser) {
                bindUserInfo(hashtagStatusesItem)
            } else {
                bindHashtagHeader(hashtagStatusesItem)
            }
            publishOrFromText.visibility = if (hashtagStatusesItem.showFrom) View.VISIBLE else View.GONE
            fromText.visibility = if (hashtagStatusesItem.showFrom) View.VISIBLE else View.GONE
        } else if (from == "FollowFragment") {
            followText.hide()
            bindUserInfo(hashtagStatusesItem, true)
        } else {
            followText.visibility = if (hashtagStatusesItem.user?.userid == FlipboardManager.instance.user.userid) View.GONE else View.GONE

            // Following is shown as a selected button with white text, not following as unselected
            // with black text.
            if (hashtagStatusesItem.user?.isFollowing == true) {
                followText.isSelected = true
                followText.text = itemView.context.resources.getString(R.string.already_followed)
                followText.setTextColor(itemView.context.resources.getColor(R.color.white))
            } else {
                followText.isSelected = false
                followText.text = itemView.context.resources.getString(R.string.add_follow)
                followText.setTextColor(itemView.context.resources.getColor(R.color.black))
            }

            followText.setOnClickListener {
                onCircleFollow?.invoke(hashtagStatusesItem)
            }
            // The from line is hidden in this mode even though bindUserInfo has just set its text.
            bindUserInfo(hashtagStatusesItem)

            publishOrFromText.visibility = View.GONE
            fromText.visibility = View.GONE
        }

        // Each keyword tag opens the hashtag detail screen using the application context rather
        // than the row's context.
        if (hashtagStatusesItem.keywords.isNotEmpty()) {
            tagListLayout.show()

            tagListLayout.adapter = ShowTagListAdapter(hashtagStatusesItem.keywords) {
                ActivityUtil.openSharpTagDetail(appContext(), it, getTrackingSource())
            }
        } else {
            tagListLayout.hide()
        }

        if (hashtagStatusesItem.isPromoted2Hashtags) {
            promotedIcon.show()
        } else {
            promotedIcon.hide()
        }
        if (hashtagStatusesItem.isOriginal) {
            originalText.show()
            originalText.setOnClickListener {
                onOriginFeedClick?.invoke(hashtagStatusesItem)
            }
        } else {
            originalText.hide()
        }
        // A sticky item shows the sticky icon and hides both the promoted icon and the follow
        // button, overriding what the branches above set. The follow text and listener are still
        // refreshed while hidden.
        if (hashtagStatusesItem.fltype == HashtagStatusesResponse.FlType.TYPE_STICKY_STATUS.type) {
            stickyIcon.show()
            promotedIcon.hide()
            followText.hide()

            if (hashtagStatusesItem.user?.isFollowing == true) {
                followText.isSelected = true
                followText.text = itemView.context.resources.getString(R.string.already_followed)
                followText.setTextColor(itemView.context.resources.getColor(R.color.white))
            } else {
                followText.isSelected = false
                followText.text = itemView.context.resources.getString(R.string.add_follow)
                followText.setTextColor(itemView.context.resources.getColor(R.color.black))
            }

            followText.setOnClickListener {
                onCircleFollow?.invoke(hashtagStatusesItem)
            }
        } else {
            stickyIcon.hide()
        }

        // A null or blank posting time hides the time; otherwise the ISO timestamp is shown as a
        // relative time.
        if (hashtagStatusesItem.postedAt.isNullOrBlank()) {
            timeText.visibility = View.GONE
        } else {
            timeText.visibility = View.VISIBLE
            timeText.text = TimeUtil.formatIsoRelative(hashtagStatusesItem.postedAt)
        }

        // Hidden when blank, but the text is assigned either way.
        titleText.visibility = if (hashtagStatusesItem.title.isNullOrBlank()) View.GONE else View.VISIBLE
        titleText.text = hashtagStatusesItem.title

        // Hidden only when the flag is exactly true; a null flag leaves the comment visible.
        commentText.visibility = if (hashtagStatusesItem.isDisplayTextHidden == true) View.GONE else View.VISIBLE
        val displayText = hashtagStatusesItem.displayText
        val urls = extractLinks(displayText)
        // Without links the comment is the raw display text with no HTML parsing.
        var sp = SpannableStringBuilder(displayText)
        if (urls.isNotEmpty()) {
            // The whole text is HTML-encoded first and each URL is encoded the same way before
            // replacing, so the encoded URL matches its occurrence in the encoded text; each URL
            // becomes an anchor with a fixed label, all in one pass, longest first.
            var text = displayText?.let { TextUtils.htmlEncode(it) }
            val encodedUrls = urls.map { TextUtils.htmlEncode(it) }
            text = text?.let { t -> replaceLinks(t, encodedUrls) { "<a href='$it'>网页链接</a>" } }
            // If buildHtmlText returns null, an empty builder is used, and the comment shows
            // nothing except the tester prefix.
            sp = buildHtmlText(itemView.context, text, 62f, 15.8f)
                ?: SpannableStringBuilder()
            // The link movement method and touch override are only attached when the text contains
            // links.
            commentText.movementMethod = LinkMovementMethod.getInstance()
            commentText.setOnTouchListener(LinkMovementMethodOverride())
        }
        // Tapping the comment text acts like tapping the row, passing the first hashtag or null.
        commentText.setOnClickListener {
            val hashtag = if (hashtagStatusesItem.hashtags.isNullOrEmpty()) null else hashtagStatusesItem.hashtags[0]
            onItemClick?.invoke(hashtagStatusesItem, hashtag, previewInfo, position)
        }

        // Tester builds prefix debug fields. With freshnessLevel 2, source x, display 10 and enter
        // 3, the text starts with [2][x][d:10][e:3]; a blank source adds no bracket.
        if (isFliptester()) {
            val display: String = StringBuilder().apply {
                append("[${hashtagStatusesItem.freshnessLevel}]")
                append(if (hashtagStatusesItem.feedSource?.from.isNullOrBlank()) "" else "[${hashtagStatusesItem.feedSource?.from}]")
                append("[d:${hashtagStatusesItem.statusInteractiveData.display}]")
                append("[e:${hashtagStatusesItem.statusInteractiveData.enter}]")
            }.toString()
            commentText.text = sp.insert(0, display)
        } else {
            commentText.text = sp
        }

        // Letter spacing is applied after the final text, including any tester prefix, has been
        // set.
        LetterSpacingUtils.applyLetterSpacing(commentText)
        val commentCount = hashtagStatusesItem.statusInteractiveData.commentCount
        // A zero count hides the number, while the text is still set, so 0 is assigned to a hidden
        // view.
        commentCountText.visibility = if (commentCount > 0) View.VISIBLE else View.GONE
        commentCountText.text = commentCount.toString()
        val clapCount = hashtagStatusesItem.statusInteractiveData.like_count
        clapCountText.visibility = if (clapCount > 0) View.VISIBLE else View.GONE
        clapCountText.text = clapCount.toString()

        // Both clap views mirror is_liked. clearAnimation stops any like animation still running
        // from the item this view showed before.
        clapCountText.isSelected = hashtagStatusesItem.statusInteractiveData.is_liked
        clapIcon.isSelected = hashtagStatusesItem.statusInteractiveData.is_liked
        clapIcon.clearAnimation()

        exposureCountText.text = formatCount(hashtagStatusesItem.statusInteractiveData.displayV2)

        // needShowLikeAnimate is a one-shot flag stored on the item. The clap tap sets it, and the
        // next bind plays the animation only if the item is now liked, then clears the flag so
        // scrolling back does not replay it.
        if (hashtagStatusesItem.needShowLikeAnimate) {
            if (hashtagStatusesItem.statusInteractiveData.is_liked) {
                LikeAnimationUtils.playLikeAnimation(clapIcon)
            }
            hashtagStatusesItem.needShowLikeAnimate = false
        }

        rootLayout.setOnClickListener {
            val hashtag = if (hashtagStatusesItem.hashtags.isNullOrEmpty()) null else hashtagStatusesItem.hashtags[0]
            onItemClick?.invoke(hashtagStatusesItem, hashtag, previewInfo, position)
        }

        shareIcon.setOnClickListener {
            onShareClick?.invoke(hashtagStatusesItem, previewInfo)
        }

        // The flag is set before the callback, so the rebind that follows a like can play the
        // animation.
        clapLayout.setOnClickListener {
            hashtagStatusesItem.needShowLikeAnimate = true
            onLikeClick?.invoke(hashtagStatusesItem, previewInfo, position)
        }

        // An unpublished item hides share and also hides the comment count, even when the count is
        // above zero.
        shareIcon.visibility = if (hashtagStatusesItem.isPublished()) View.VISIBLE else View.GONE
        if (!hashtagStatusesItem.isPublished()) {
            commentCountText.visibility = View.GONE
        }

        // This callback is invoked during binding, once per bind, and not from a click listener.
        onCommentTimesClick?.invoke(hashtagStatusesItem, previewInfo)

        // The buzz area is hidden by default and shown only when insightfulCommentaries is
        // non-null and non-empty; only its first entry is rendered.
        buzzLayout.visibility = View.GONE
        if (hashtagStatusesItem.insightfulCommentaries.isNullOrEmpty().not()) {
            buzzLayout.visibility = View.VISIBLE
            hashtagStatusesItem.insightfulCommentaries?.firstOrNull()?.apply {
                // The like count is followed by a fixed Chinese label.
                buzzLikeCountText.text = "${this.like_count}鼓掌"
                val urls = extractLinks(this.text ?: "")
                // The commentary text is HTML-encoded and its links become fixed-label anchors, in
                // the same way as the main comment text.
                var htmlText = TextUtils.htmlEncode("${text}")
                if (urls.isNotEmpty()) {
                    val encodedUrls = urls.map { TextUtils.htmlEncode(it) }
                    htmlText = replaceLinks(htmlText, encodedUrls) { "<a href='$it'>网页链接</a>" }
                }
                // The trimmed author name plus a full-width colon; with no author the prefix is
                // the colon alone.
                val prefix = "${author?.authorDisplayName?.trim() ?: ""}："
                val name = "$prefix${text}"
                // The prefix is encoded separately and placed in front of the already encoded
                // text. setBoldSpan then gets the plain combined string and the prefix.
                val sp2 = buildHtmlText(itemView.context, TextUtils.htmlEncode(prefix) + htmlText, 62f, 15.8f)
                    ?: SpannableStringBuilder()
                setBoldSpan(sp2, name, prefix)
                buzzCommentText.text = sp2
                // The commentary uses CustomMovementMethod, while the main comment uses
                // LinkMovementMethod with a touch override.
                buzzCommentText.movementMethod = CustomMovementMethod.getInstance()
                buzzCommentText.setOnClickListener {
                    val hashtag = if (hashtagStatusesItem.hashtags.isNullOrEmpty()) null else hashtagStatusesItem.hashtags[0]
                    onItemClick?.invoke(hashtagStatusesItem, hashtag, previewInfo, position)
                }
            }
        }

        // The review overlay is hidden first and shown only for the posted or publishing status
        // types.
        postReviewLayout.hide()
        if (hashtagStatusesItem.status == StatusType.STATUS_POSTED.type || hashtagStatusesItem.status == StatusType.STATUS_PUBLISHING.type) {
            postReviewLayout.show()
        }
    }

    /**
     * Maps the stored page name to a tracking string, read when a click happens. With feedName
     * abc, SharpTagsDetailListFragment gives sharptagfeed_abc, FollowFragment gives subscribe with
     * no feed name, and any other page, MyCircleListFragment included, gives postfeed_abc.
     */
    fun getTrackingSource(): String {
        return when (sourcePage) {
            "FollowFragment" -> "subscribe"
            "SharpTagsDetailListFragment" -> "sharptagfeed_$feedName"
            else -> "postfeed_$feedName"
        }
    }

    /**
     * Circle header: the first hashtag's logo and name fill the head image and name, which are
     * only set when at least one hashtag exists. The posting user's name goes on the from line.
     * Head and name taps open the circle and a from-line tap opens the user profile, the reverse
     * of bindUserInfo.
     */
    private fun bindHashtagHeader(item: HashtagStatusesResponse.Item) {
        if (!item.hashtags.isNullOrEmpty()) {
            val circle = item.hashtags[0]
            Load.with(itemView.context).load(circle.logoImage).into(headImage)
            nameText.text = circle.displayName
        }

        publishOrFromText.text = "来自于"
        fromText.text = item.user?.displayName

        // Hides the bigV icon and the description, which bindUserInfo may have shown for an
        // earlier item in this row.
        bigVIcon.visibility = View.GONE
        descriptionText.visibility = View.GONE

        headImage.setOnClickListener {
            if (!item.hashtags.isNullOrEmpty()) {
                val circle = item.hashtags[0]
                ActivityUtil.openCircleById(itemView.context, circle.hashtagId, getTrackingSource())
            }
        }
        fromText.setOnClickListener {
            ActivityUtil.openBigVProfile(itemView.context, item.user?.userid.orEmpty(), getTrackingSource())
        }
        nameText.setOnClickListener {
            if (!item.hashtags.isNullOrEmpty()) {
                val circle = item.hashtags[0]
                ActivityUtil.openCircleById(itemView.context, circle.hashtagId, getTrackingSource())
            }
        }
    }

    /**
     * Sizes the single image from its original width/height ratio. On a 1080 px screen at density
     * 3, imageWidth is 1080 − 2×96 = 888. A 1200×1000 image (1.2) gets height 888/1.2 = 740. A
     * 600×1000 image (0.6) gets 888/0.85 ≈ 1044. A 3000×1000 image (3.0) gets 888/1.5 = 592. A
     * 300×1200 image (0.25) takes the long-image path. The boundaries 0.85 and 1.5 fall in the
     * first branch, and 0.33 in the second.
     */
    private fun bindPicture(imageDetail: Image?) {
        var isWrapImage = false
        if (imageDetail != null && imageDetail.original_width > 0 && imageDetail.original_height > 0) {
            var imageWidth: Int = AndroidUtil.getScreenWidth() - (AndroidUtil.dpToPx(itemView.context, 32f) * 2)
            val followImageWidth = imageWidth * 0.66
            val ratioValue: Float = imageDetail.original_width.toFloat() / imageDetail.original_height.toFloat()
            // On the follow page the container is narrowed to 66% of the width, 888 × 0.66 → 586,
            // and the heights below use that width.
            if (sourcePage == "FollowFragment") {
                imageWidth = followImageWidth.toInt()
                imageType1Layout.setWidth(imageWidth)
            }
            if (ratioValue.toDouble() >= 0.85 && ratioValue.toDouble() <= 1.5) {
                val currentImageHeight = imageWidth / ratioValue
                type1Image1.setHeight(currentImageHeight.toInt())
                type1Image1.scaleType = ImageView.ScaleType.CENTER_CROP
            } else if (ratioValue.toDouble() >= 0.33 && ratioValue.toDouble() <= 0.85) {
                val currentImageHeight = imageWidth / 0.85
                type1Image1.setHeight(currentImageHeight.toInt())
                type1Image1.scaleType = ImageView.ScaleType.CENTER_CROP
            } else if (ratioValue.toDouble() <= 0.33) {
                // 长图
                isWrapImage = true
                val currentImageHeight = imageWidth / 0.85
                type1Image1.setHeight(currentImageHeight.toInt())
                type1Image1.scaleType = ImageView.ScaleType.MATRIX

                // 长图按宽度等比缩放
                val finalImageWidth = imageWidth
                // Long images are loaded at full original size. The listener then scales the
                // matrix so the drawable's width equals imageWidth. With no translation the scaled
                // image is anchored at its top-left corner, so its top part shows.
                val requestOptions = RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).fitCenter()
                val matrix = Matrix()
                // The placeholder color is set before the request starts.
                type1Image1.setImageResource(R.color.lightgray_background)
                Glide.with(itemView.context)
                    .load(imageDetail.largeImage)
                    .apply(requestOptions)
                    .listener(object : RequestListener<Drawable> {
                        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource,
                                                     isFirstResource: Boolean): Boolean {
                            // A zero intrinsic width is replaced by 1 to avoid dividing by zero;
                            // with width 300 and imageWidth 888 the scale is 2.96.
                            val image = if (resource.intrinsicWidth > 0) resource.intrinsicWidth else 1
                            val sx = finalImageWidth.toFloat() / image.toFloat()
                            matrix.setScale(sx, sx)
                            type1Image1.imageMatrix = matrix
                            // Returning false lets Glide place the drawable into the view itself.
                            return false
                        }

                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                            type1Image1.setImageResource(R.color.lightgray_background)
                            return false
                        }
                    }).into(type1Image1)
            } else if (ratioValue.toDouble() >= 1.5) {
                // 全景图
                val currentImageHeight = imageWidth / 1.5
                type1Image1.setHeight(currentImageHeight.toInt())
                type1Image1.scaleType = ImageView.ScaleType.CENTER_CROP
            }
            // The type badge is hidden only for near-square ratios from 0.85 to 1.5.
            pictureTypeIcon.visibility = if (ratioValue.toDouble() >= 0.85 && ratioValue.toDouble() <= 1.5) View.GONE else View.VISIBLE
            // A height more than three times the width selects the long icon, for example 300×1200
            // (4.0). A width more than three times the height selects the panorama icon. Any other
            // ratio, such as 600×1000, gets the preview icon.
            if (imageDetail.original_height.toFloat() / imageDetail.original_width.toFloat() > 3) {
                // 超长图
                pictureTypeIcon.setImageResource(R.drawable.long_picture_icon)
            } else if (imageDetail.original_width.toFloat() / imageDetail.original_height.toFloat() > 3) {
                // 超宽全景图
                pictureTypeIcon.setImageResource(R.drawable.panorama_picture_icon)
            } else {
                pictureTypeIcon.setImageResource(R.drawable.preview_picture_icon)
            }
        } else {
            // 原图宽高服务端没给时使用固定高度
            type1Image1.setHeight(AndroidUtil.dpToPx(itemView.context, 311f))
            pictureTypeIcon.setImageResource(R.drawable.preview_picture_icon)
            type1Image1.scaleType = ImageView.ScaleType.CENTER_CROP
        }
        // Long images were already requested through Glide with the matrix listener. Skipping this
        // generic load keeps a second request from replacing that one; all other cases, including
        // unknown dimensions, load here.
        if (!isWrapImage) {
            Load.with(itemView.context)
                .load(imageDetail)
                .placeholder(R.color.lightgray_background)
                .into(type1Image1)
        }
    }

    /**
     * User header: avatar, name and introduction, with the from line showing the first hashtag's
     * name when one exists. Badges are applied from the user's badge list. Head and name taps open
     * the profile and a from-line tap opens the circle.
     */
    private fun bindUserInfo(item: HashtagStatusesResponse.Item, showAsFollow: Boolean? = false) {
        val request = Load.with(itemView.context)
        request.load(item.user?.imageUrl).into(headImage)
        nameText.text = item.user?.displayName

        publishOrFromText.text = "发布于"
        descriptionText.visibility = View.VISIBLE
        descriptionText.text = item.user?.introduction
        if (!item.hashtags.isNullOrEmpty()) {
            fromText.text = item.hashtags[0].displayName
        }

        // The bigV icon is hidden first and shown for VIP users; a later "fpublisher" badge replaces
        // its image with the publisher icon.
        bigVIcon.hide()
        if (item.user?.isVip() == true) {
            bigVIcon.show()
            bigVIcon.setImageResource(R.drawable.bigv_icon)
        }
        // A badge is only shown when its id matches and its show flag is true; non-matching ids
        // are ignored.
        item.user?.badges?.forEach { badge ->
            if (badge.id == "ziner" && badge.show) {
                zinerIcon.show()
            }
            if (badge.id == "hashtagOwner" && badge.show) {
                hostIcon.show()
            }
            if (badge.id == "picker" && badge.show) {
                pickerIcon.show()
            }
            if (badge.id == "fpublisher" && badge.show) {
                bigVIcon.show()
                bigVIcon.setImageResource(R.drawable.publisher_icon)
            }
        }

        // The context is cast to FlipboardActivity, so the host must be one or the tap throws
        // ClassCastException.
        zinerIcon.setOnClickListener {
            FlipboardUtil.showZinerDialog(itemView.context as FlipboardActivity)
        }
        pickerIcon.setOnClickListener {
            FlipboardUtil.showEditorPickDialog(itemView.context as FlipboardActivity)
        }

        headImage.setOnClickListener {
            ActivityUtil.openBigVProfile(itemView.context, item.user?.userid.orEmpty(), getTrackingSource())
        }
        fromText.setOnClickListener {
            if (!item.hashtags.isNullOrEmpty()) {
                val circle = item.hashtags[0]
                ActivityUtil.openCircleById(itemView.context, circle.hashtagId, getTrackingSource())
            }
        }
        nameText.setOnClickListener {
            ActivityUtil.openBigVProfile(itemView.context, item.user?.userid.orEmpty(), getTrackingSource())
        }
    }

    /**
     * Lets code outside the holder reach the single-image view.
     */
    fun getType1Image1(): ImageView {
        return type1Image1
    }

    /**
     * Lets code outside the holder reach the clap container.
     */
    fun getClapLayout(): LinearLayout {
        return clapLayout
    }

    companion object {

    }
}
