/*
 * Binds one vote-style status item into a row that has mirrored left and right layouts, and shows
 * only one side per row based on a computed parity index. Each bind sets the visibility of the
 * sticky, promotion, count, circle, cover and side views, because holders are recycled and earlier
 * state would otherwise remain. Links in the content text become HTML anchors, and the comment's
 * line limit is set after the title has laid out. Optional callbacks receive the item, and the
 * user, on clicks and after binding.
 */
package flipboard.gui.bigvprofile.holder

import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import flipboard.cn.R
import flipboard.model.User
import flipboard.model.userstatus.Item
import flipboard.model.userstatus.StatusType
import flipboard.util.CustomMovementMethod
import flipboard.util.LetterSpacingUtils
import flipboard.util.Load
import flipboard.util.TimeUtil
import flipboard.util.buildHtmlText
import flipboard.util.extractLinks
import flipboard.util.formatCount
import flipboard.util.hasItems
import flipboard.util.hide
import flipboard.util.show

class BigVVoteDynamicHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val vgCircleName = itemView.findViewById<View>(R.id.vg_circle_name)
    private val vPlaceHolder = itemView.findViewById<View>(R.id.v_place_holder)
    private val circleIcon = itemView.findViewById<ImageView>(R.id.iv_circle_icon)
    private val tvCircleName = itemView.findViewById<TextView>(R.id.tv_circle_name)
    private val vNewsTransmission = itemView.findViewById<View>(R.id.v_news_transmission)

    private val vgCommentLeft = itemView.findViewById<View>(R.id.vg_comment_left)
    private val vgCommentRight = itemView.findViewById<View>(R.id.vg_comment_right)

    private val tvCommentRight = itemView.findViewById<TextView>(R.id.tv_comment_right)
    private val tvCommentLeft = itemView.findViewById<TextView>(R.id.tv_comment_left)
    /**
     * Captured once before any bind, so the no-link branch can restore the layout's gravity after
     * a link bind forced RIGHT on this recycled holder.
     */
    private val defaultGravityRight = tvCommentRight.gravity
    private val defaultGravityLeft = tvCommentLeft.gravity

    private val tvTimeRight = itemView.findViewById<TextView>(R.id.tv_time_right)
    private val tvTimeLeft = itemView.findViewById<TextView>(R.id.tv_time_left)

    private val tvTitleRight = itemView.findViewById<TextView>(R.id.tv_title_right)
    private val tvTitleLeft = itemView.findViewById<TextView>(R.id.tv_title_left)

    private val fytVote = itemView.findViewById<FrameLayout>(R.id.fyt_vote)

    private val voteCover = itemView.findViewById<ImageView>(R.id.iv_vote_cover)

    private val ivPromotedRight = itemView.findViewById<View>(R.id.iv_promoted_right)
    private val ivPromotedLeft = itemView.findViewById<View>(R.id.iv_promoted_left)

    private val ivTop = itemView.findViewById<View>(R.id.iv_top)
    private val fytPostReview = itemView.findViewById<View>(R.id.fyt_post_review)

    private val ivVoteTagLeft = itemView.findViewById<ImageView>(R.id.iv_vote_tag_left)
    private val ivVoteTagRight = itemView.findViewById<ImageView>(R.id.iv_vote_tag_right)

    private val ivLampLeft = itemView.findViewById<ImageView>(R.id.iv_lamp_left)
    private val ivLampRight = itemView.findViewById<ImageView>(R.id.iv_lamp_right)

    private val tvDisplayCount = itemView.findViewById<TextView>(R.id.tv_display_count)
    private val lytPostDisplayCount = itemView.findViewById<LinearLayout>(R.id.lyt_post_display_count)

    fun onBindViewHolder(item: Item, user: User, index: Int, hasPreviousItem: Boolean, halfItemPreviewDrawAsRight: Boolean,
             isLastItem: Boolean,
             onItemClick: ((item: Item, user: User) -> Unit)?,
             onItemBound: ((item: Item) -> Unit)?,
             onCircleClick: ((item: Item) -> Unit)?) = with(itemView) {

        // Reset first so a recycled holder that last showed a sticky item does not keep the
        // marker.
        ivTop.visibility = View.GONE
        if (item.stickyForUser == true) {
            ivTop.visibility = View.VISIBLE
        }

        // 推广标签
        if (item.isPromoted2Hashtags) {
            show(ivPromotedRight)
            show(ivPromotedLeft)
        } else {
            hide(ivPromotedLeft)
            hide(ivPromotedRight)
        }
        // Shown only for a positive count; the posted/publishing check at the end of the bind can
        // hide it again.
        if (item.statusInteractiveData.displayV2 > 0) {
            lytPostDisplayCount.visibility = View.VISIBLE
            tvDisplayCount.text = formatCount(item.statusInteractiveData.displayV2)
        } else {
            lytPostDisplayCount.visibility = View.GONE
        }
        // For this holder the vote tags are always shown and the lamps are always hidden.
        ivVoteTagLeft.visibility = View.VISIBLE
        ivVoteTagRight.visibility = View.VISIBLE
        ivLampLeft.visibility = View.GONE
        ivLampRight.visibility = View.GONE
        // 圈子名称
        if (!item.hashtags.isNullOrEmpty() && !item.hashtags[0].name.isNullOrBlank()) {
            vgCircleName.visibility = View.VISIBLE
            vPlaceHolder.visibility = View.VISIBLE
            tvCircleName.text = item.hashtags[0].name
            Load.with(itemView.context)
                    .load(item.hashtags[0].logoImage)
                    .into(circleIcon)
        } else {
            //可能item.hashtags为空
            vgCircleName.visibility = View.GONE
            vPlaceHolder.visibility = View.GONE
        }
        // Set whether or not the circle row is visible; a null callback makes the tap do nothing.
        vgCircleName.setOnClickListener {
            onCircleClick?.invoke(item)
        }

        // 图片，直接使用previews
        if (item.status == StatusType.STATUS_NEW.type ||
                item.status == StatusType.STATUS_PREPROCESSING.type ||
                item.status == StatusType.STATUS_POST_FAILED.type) {

            // Items that are still new, preprocessing or failed get no cover, and the transmission
            // view is shown instead.
            fytVote.visibility = View.GONE
            vNewsTransmission.visibility = View.VISIBLE
        } else {
            // Only the first preview's image is loaded as the cover.
            if (item.previews.isNotEmpty()) {
                fytVote.visibility = View.VISIBLE
                vNewsTransmission.visibility = View.GONE
                Load.with(itemView.context)
                        .loadImage(item.previews[0].imageDetails)
                        .placeholder(R.color.lightgray_background)
                        .into(voteCover)
            } else {
                fytVote.visibility = View.GONE
                vNewsTransmission.visibility = View.VISIBLE
            }
        }


        // Worked example: with index 3, no previous item and not last, the index becomes 4, which
        // is even, so the row draws left. If halfItemPreviewDrawAsRight is also set, it becomes 3
        // and the row draws right. With no previous item and isLastItem, the ++ and -= 1 cancel.
        // For index 0 with a previous item and the half flag, the result is -1, and -1 % 2 is -1
        // in Kotlin, so the row draws right.
        var nCurrentIndex = index
        if (!hasPreviousItem) {
            nCurrentIndex++
            if (isLastItem) {
                nCurrentIndex -= 1
            }
        }
        if (halfItemPreviewDrawAsRight) {
            nCurrentIndex -= 1
        }
        // 偶数显示在左侧，奇数显示在右侧
        if (nCurrentIndex % 2 == 0) {
            vgCommentLeft.visibility = View.VISIBLE
            vgCommentRight.visibility = View.GONE
        } else {
            vgCommentLeft.visibility = View.GONE
            vgCommentRight.visibility = View.VISIBLE
        }

        // 内容
        val displayText = item.displayText
        // The list may be null (hence list?.forEach); hasItems decides whether the link branch
        // runs.
        val list = displayText.extractLinks()
        var commentBuilder = SpannableStringBuilder(displayText)
        if (hasItems(list)) {  //有链接的
            tvCommentLeft.gravity = Gravity.RIGHT
            tvCommentRight.gravity = Gravity.RIGHT
            var newSpanned = displayText
            list?.forEach {
                // Every occurrence of each link is swapped for an anchor whose visible text is
                // 网页链接, with the link kept as href.
                val hashSpanned = "<a href=\'$it\'>" + "网页链接" + "</a>"
                newSpanned = newSpanned.replace(it, hashSpanned)
            }
            // If HTML building returns null, the text falls back to an empty builder rather than
            // the raw text.
            commentBuilder = buildHtmlText(itemView.context, newSpanned, 62f, 15.8f) ?: SpannableStringBuilder()
            // A movement method is needed for the anchors to respond to taps, and a tap on the
            // text still reaches onItemClick through the listeners below.
            tvCommentRight.movementMethod = CustomMovementMethod.getInstance()
            tvCommentLeft.movementMethod = CustomMovementMethod.getInstance()
            tvCommentRight.setOnClickListener {
                onItemClick?.invoke(item, user)
            }
            tvCommentLeft.setOnClickListener {
                onItemClick?.invoke(item, user)
            }
        } else {
            // Undoes everything the link branch set, so a recycled holder does not keep right
            // gravity, link handling or text click listeners.
            tvCommentRight.gravity = defaultGravityRight
            tvCommentLeft.gravity = defaultGravityLeft
            tvCommentRight.setOnClickListener(null)
            tvCommentLeft.setOnClickListener(null)
            tvCommentRight.movementMethod = null
            tvCommentLeft.movementMethod = null
        }
        // Both sides get the same text even though only one side is visible.
        tvCommentRight.text = commentBuilder
        tvCommentLeft.text = commentBuilder
        LetterSpacingUtils.applyLetterSpacing(tvCommentRight)
        LetterSpacingUtils.applyLetterSpacing(tvCommentLeft)

        tvTimeLeft.text = TimeUtil.formatIsoRelative(item.postedAt)
        tvTimeRight.text = TimeUtil.formatIsoRelative(item.postedAt)
        tvTitleRight.visibility = if (item.title.isNullOrBlank()) View.GONE else View.VISIBLE
        tvTitleLeft.visibility = if (item.title.isNullOrBlank()) View.GONE else View.VISIBLE
        tvTitleRight.text = item.title
        tvTitleLeft.text = item.title

        if (item.title.isNullOrBlank().not()) {
            // Posted so that lineCount is read after layout. For 1 to 4 title lines, title plus
            // comment lines total 5 (a 2-line title gives 3 comment lines). A count of 0 or 5 and
            // above gives 5.
            tvTitleRight.post {
                tvCommentRight.maxLines = when (tvTitleRight.lineCount) {
                    1 -> 4
                    2 -> 3
                    3 -> 2
                    4 -> 1
                    else -> 5
                }
            }
            tvTitleLeft.post {
                tvCommentLeft.maxLines = when (tvTitleLeft.lineCount) {
                    1 -> 4
                    2 -> 3
                    3 -> 2
                    4 -> 1
                    else -> 5
                }
            }
        } else {
            // Without a title the comment may use all 5 lines.
            tvCommentRight.maxLines = 5
            tvCommentLeft.maxLines = 5
        }

        // Inside with(itemView), so this makes the whole row open the item.
        setOnClickListener {
            onItemClick?.invoke(item, user)
        }

        // Called before the review overlay is adjusted, which happens on every bind.
        onItemBound?.invoke(item)
        // Hidden first, then shown only for posted or publishing items; in that case the display
        // count is hidden too, overriding the earlier count check.
        hide(fytPostReview)
        if (item.status == StatusType.STATUS_POSTED.type ||
                item.status == StatusType.STATUS_PUBLISHING.type) {
            show(fytPostReview)
            hide(lytPostDisplayCount)
        }
    }

    companion object
}
