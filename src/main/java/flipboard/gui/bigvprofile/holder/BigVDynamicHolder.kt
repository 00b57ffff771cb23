/*
 * Binds one user-status item into a profile feed row that has mirrored left and right comment
 * layouts, and only one of them is shown per row, chosen from the adapter position.
 * onBindViewHolder sets every optional view on each call, because recycled holders keep the
 * visibility, gravity and listeners of their previous item. It fills the pin and promotion
 * markers, the display count, the first hashtag's circle chip, a preview card or forwarded-content
 * block, the title, link-aware comment text and the relative time. Callers pass callbacks for
 * circle and comment taps, and onBindFinished runs once all views are filled.
 */
package flipboard.gui.bigvprofile.holder

import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import flipboard.cn.R
import flipboard.model.User
import flipboard.model.userstatus.Item
import flipboard.util.CustomMovementMethod
import flipboard.util.LetterSpacingUtils
import flipboard.util.Load
import flipboard.util.TimeUtil
import flipboard.util.buildHtmlText
import flipboard.util.extractLinks
import flipboard.util.replaceLinks
import flipboard.util.formatCount
import flipboard.util.hide
import flipboard.util.isNotNullOrEmpty
import flipboard.util.show

class BigVDynamicHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val circleNameContainer = itemView.findViewById<View>(R.id.vg_circle_name)
    val placeHolder = itemView.findViewById<View>(R.id.v_place_holder)
    val circleIcon = itemView.findViewById<ImageView>(R.id.iv_circle_icon)
    val circleName = itemView.findViewById<TextView>(R.id.tv_circle_name)
    val newsPicture = itemView.findViewById<View>(R.id.v_news_picture)
    val newsNoPicture = itemView.findViewById<View>(R.id.v_news_no_picture)
    val newsTransmission = itemView.findViewById<View>(R.id.v_news_transmission)
    val newsPhoto = itemView.findViewById<ImageView>(R.id.iv_news_photo)
    val publisherNamePicture = itemView.findViewById<TextView>(R.id.tv_publisher_name_picture)
    val publisherNameNoPicture = itemView.findViewById<TextView>(R.id.tv_publisher_name_no_picture)
    val newsTitlePicture = itemView.findViewById<TextView>(R.id.tv_news_title_picture)
    val newsTitleNoPicture = itemView.findViewById<TextView>(R.id.tv_news_title_no_picture)
    val commentLeftGroup = itemView.findViewById<View>(R.id.vg_comment_left)
    val commentRightGroup = itemView.findViewById<View>(R.id.vg_comment_right)
    val titleRight = itemView.findViewById<TextView>(R.id.tv_title_right)
    val titleLeft = itemView.findViewById<TextView>(R.id.tv_title_left)
    val commentRight = itemView.findViewById<TextView>(R.id.tv_comment_right)
    val commentLeft = itemView.findViewById<TextView>(R.id.tv_comment_left)
    val timeRight = itemView.findViewById<TextView>(R.id.tv_time_right)
    val timeLeft = itemView.findViewById<TextView>(R.id.tv_time_left)
    val promotedRight = itemView.findViewById<View>(R.id.iv_promoted_right)
    val promotedLeft = itemView.findViewById<View>(R.id.iv_promoted_left)
    val topIcon = itemView.findViewById<View>(R.id.iv_top)
    val displayCount = itemView.findViewById<TextView>(R.id.tv_display_count)
    val displayCountLayout = itemView.findViewById<LinearLayout>(R.id.lyt_post_display_count)
    /**
     * Gravity is read once, right after inflation and before any bind changes it, so the link-free
     * branch can restore it; reading it later could pick up the RIGHT gravity set while binding an
     * earlier item that had links.
     */
    private val commentLeftGravity = commentLeft.gravity
    private val commentRightGravity = commentRight.gravity

    fun onBindViewHolder(
        item: Item,
        user: User,
        position: Int,
        @Suppress("UNUSED_PARAMETER") unusedFlag: Boolean,
        doNotAddIndex: Boolean,
        doNotAddIndexForDivider: Boolean,
        isLastBlock: Boolean,
        onItemClick: ((Item) -> Unit)?,
        onCommentClick: ((Item, User) -> Unit)?,
        onBindFinished: ((Item) -> Unit)?,
        onItemLongClick: ((Item) -> Unit)?,
        onCircleClick: ((Item) -> Unit)?,
    ) {
        // The pin icon is hidden first and shown only when stickyForUser is exactly true, so a
        // null flag counts as not pinned.
        topIcon.visibility = View.GONE

        if (item.stickyForUser == true) {
            topIcon.visibility = View.VISIBLE
        }

        // Both promoted markers are toggled together, because either comment side may be the one
        // shown for this row.
        if (item.isPromoted2Hashtags) {
            promotedRight.show()
            promotedLeft.show()
        } else {
            promotedLeft.hide()
            promotedRight.hide()
        }

        // The display count row shows only for a positive displayV2; zero or a negative value
        // hides it.
        if (item.statusInteractiveData.displayV2 > 0) {
            // 展示量
            displayCountLayout.visibility = View.VISIBLE
            displayCount.text = item.statusInteractiveData.displayV2.formatCount()
        } else {
            displayCountLayout.visibility = View.GONE
        }

        // The chip needs a non-empty hashtag list whose first entry has a non-blank name; any
        // later hashtags are not used.
        var hasCircle = false
        if (!item.hashtags.isNullOrEmpty() && !item.hashtags[0].name.isNullOrBlank()) {
            circleNameContainer?.visibility = View.VISIBLE
            placeHolder?.visibility = View.VISIBLE
            circleName.text = item.hashtags[0].name
            Load.with(itemView.context)
                .load(item.hashtags[0].logoImage)
                .into(circleIcon)
            hasCircle = true
        }
        // Hiding here matters for recycled holders that showed a chip for a previous item.
        if (!hasCircle) {
            circleNameContainer?.visibility = View.GONE
            placeHolder?.visibility = View.GONE
        }
        // The listener is attached even when the chip is hidden, and it passes the item of the
        // current bind to onCircleClick.
        circleNameContainer.setOnClickListener {
            Tracker.onClick(it)
            onCircleClick?.invoke(item)
        }

        // Only the first preview is used. With an image, the picture layout shows it over a grey
        // placeholder; otherwise the text-only layout shows. Title and publisher go into both
        // layouts, so whichever one is visible is filled. When canShowInProfile is false or
        // previews is empty, newsTransmission shows instead.
        if (item.canShowInProfile()) {
            if (item.previews.isNotEmpty()) {
                newsTransmission.visibility = View.GONE
                val preview = item.previews[0]
                if (!preview.image.isNullOrBlank()) {
                    newsPicture.visibility = View.VISIBLE
                    newsNoPicture.visibility = View.GONE
                    Load.with(itemView.context)
                        .load(preview.image)
                        .placeholder(R.color.color_D8D8D8)
                        .into(newsPhoto)
                } else {
                    newsPicture.visibility = View.GONE
                    newsNoPicture.visibility = View.VISIBLE
                }
                newsTitlePicture.text = preview.title
                newsTitleNoPicture.text = preview.title
                if (!preview.publisherDisplayName.isNullOrBlank()) {
                    publisherNamePicture.visibility = View.VISIBLE
                    publisherNameNoPicture.visibility = View.VISIBLE
                    publisherNamePicture.text = preview.publisherDisplayName
                    publisherNameNoPicture.text = preview.publisherDisplayName
                } else {
                    publisherNamePicture.visibility = View.GONE
                    publisherNameNoPicture.visibility = View.GONE
                }
            } else {
                newsPicture.visibility = View.GONE
                newsNoPicture.visibility = View.GONE
                newsTransmission.visibility = View.VISIBLE
            }
        } else {
            newsPicture.visibility = View.GONE
            newsNoPicture.visibility = View.GONE
            newsTransmission.visibility = View.VISIBLE
        }

        // The side is chosen by the parity of an adjusted index. Example: position 3 with
        // doNotAddIndex false gives 4, and isLastBlock lowers it to 3. With
        // doNotAddIndexForDivider false, 3 is odd and the right group shows; with it true, the
        // value checked is 2 and the left group shows.
        var i = if (doNotAddIndex) position else position + 1
        if (!doNotAddIndex && isLastBlock) i--
        if ((if (doNotAddIndexForDivider) i - 1 else i) % 2 == 0) {
            commentLeftGroup.visibility = View.VISIBLE
            commentRightGroup.visibility = View.GONE
        } else {
            commentLeftGroup.visibility = View.GONE
            commentRightGroup.visibility = View.VISIBLE
        }

        // Both title texts are set even when hidden, so an empty title also clears text left by a
        // previous item.
        if (!TextUtils.isEmpty(item.title)) {
            titleLeft.visibility = View.VISIBLE
            titleRight.visibility = View.VISIBLE
        } else {
            titleLeft.visibility = View.GONE
            titleRight.visibility = View.GONE
        }
        titleLeft.text = item.title
        titleRight.text = item.title

        // Without links, the display text is shown as is in a plain SpannableStringBuilder. With
        // links, the text is rebuilt through HTML, and a null result from buildHtmlText falls back
        // to an empty builder, which leaves the comment blank.
        var displayText = item.displayText
        val links = extractLinks(displayText)
        var spannable = SpannableStringBuilder(displayText)
        if (links.isNotNullOrEmpty()) {
            // Both sides of the comment text get right gravity only when links are found. Without
            // links, the gravity the views were inflated with is restored below.
            commentLeft.gravity = Gravity.RIGHT
            commentRight.gravity = Gravity.RIGHT

            // Each extracted link is replaced with an anchor labelled 网页链接, so buildHtmlText
            // shows the fixed label in place of the raw URL. All links are replaced in one pass,
            // longest first, so a link appears as an anchor everywhere it occurs.
            displayText = replaceLinks(displayText, links) { "<a href='$it'>网页链接</a>" }
            spannable = buildHtmlText(itemView.context, displayText, 62f, 15.8f)
                ?: SpannableStringBuilder()

            // The custom movement method makes the anchors respond to taps. The click listeners
            // are set on every bind, so they always hold the current item and user.
            commentRight.movementMethod = CustomMovementMethod.getInstance()
            commentLeft.movementMethod = CustomMovementMethod.getInstance()
        } else {
            commentLeft.gravity = commentLeftGravity
            commentRight.gravity = commentRightGravity
        }
        // Tapping either comment view calls onCommentClick with this bind's item and user, after
        // Tracker records the click.
        commentRight.setOnClickListener {
            Tracker.onClick(it)
            onCommentClick?.invoke(item, user)
        }
        commentLeft.setOnClickListener {
            Tracker.onClick(it)
            onCommentClick?.invoke(item, user)
        }
        // Both sides receive the same spannable, and letter spacing is applied after the text is
        // assigned on every bind.
        commentRight.text = spannable
        commentLeft.text = spannable
        LetterSpacingUtils.applyLetterSpacing(commentRight)
        LetterSpacingUtils.applyLetterSpacing(commentLeft)

        // Both time labels show the same relative time from postedAt, so whichever side is visible
        // is up to date.
        timeLeft.text = TimeUtil.formatIsoRelative(item.postedAt)
        timeRight.text = TimeUtil.formatIsoRelative(item.postedAt)
        // Taps on the row itself also go to onCommentClick, so the row and its comment text lead
        // to the same place.
        itemView.setOnClickListener {
            Tracker.onClick(it)
            onCommentClick?.invoke(item, user)
        }

        // onBindFinished runs last, after every view for the item has been filled.
        onBindFinished?.invoke(item)
    }

    companion object
}
