/*
 * Fills one post row of the nested list from a HashtagStatusesResponse.Item, rendering it by the
 * type of its first preview: article, image, video or vote, each choosing the title, excerpt, type
 * badge and image source differently. Every view is reset or set on each call because the holder
 * is recycled across items. Tapping the row opens the post detail through openPreview.
 * onItemExposed is reported with the first preview on every bind that has previews. After layout,
 * the excerpt is hidden when the title wraps to two or more lines.
 */
package flipboard.gui.home.holder

import android.text.SpannableStringBuilder
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import flipboard.cn.R
import flipboard.model.HashtagStatusesResponse
import flipboard.model.PostPreview
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActivityUtil
import flipboard.util.Load
import flipboard.util.appendVoteIcon
import flipboard.util.isNotNullOrEmpty
import flipboard.util.show
import flipboard.util.hide

internal class HashtagStatusItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * onItemExposed fires on every bind that has previews, so rebinding the same row reports it
     * again; a null callback is skipped.
     */
    fun bindItem(
        statusItem: HashtagStatusesResponse.Item,
        isLastItem: Boolean,
        onItemExposed: ((HashtagStatusesResponse.Item, PostPreview) -> Unit)?
    ) {
        val tvTitle = itemView.findViewById<TextView>(R.id.tv_title)
        val tvExcerpt = itemView.findViewById<TextView>(R.id.tv_excerpt)
        val tvSource = itemView.findViewById<TextView>(R.id.tv_source)
        val ivImage = itemView.findViewById<ImageView>(R.id.iv_image)
        val ivPromoted = itemView.findViewById<ImageView>(R.id.iv_promoted)
        val ivPostType = itemView.findViewById<ImageView>(R.id.iv_post_type)
        val viewShadow = itemView.findViewById<View>(R.id.view_shadow)
        val rytHashtagStatus = itemView.findViewById<RelativeLayout>(R.id.ryt_hashtag_status)
        val viewLine = itemView.findViewById<View>(R.id.view_line)
        tvSource.text = statusItem.user.displayName
        // The divider is dropped under the final row of the list.
        viewLine.visibility = if (isLastItem) View.GONE else View.VISIBLE
        if (statusItem.isPromoted2Hashtags) {
            ivPromoted.show()
        } else {
            ivPromoted.hide()
        }
        // Cleared first because only titled image, video and vote posts set it; every other path
        // leaves it empty.
        tvExcerpt.text = null
        // Restored here because the vote branch hides both, and a recycled view may still carry
        // that state.
        ivPostType.visibility = View.VISIBLE
        viewShadow.visibility = View.VISIBLE
        // With no previews, title, image and click listener are cleared.
        if (statusItem.previews.isNotNullOrEmpty()) {
            // Only the first preview is used, for the type, the image and the link.
            val tempPreview = statusItem.previews[0]
            onItemExposed?.invoke(statusItem, tempPreview)
            // Unknown types skip content setup but still get the click listener below.
            when (tempPreview.type) {
                "article" -> {
                    tvTitle.text = tempPreview.title
                    ivPostType.setImageResource(R.drawable.article_post_icon)
                    // Article rows load the preview's image URL, whereas image and vote rows use
                    // imageDetails and video rows use coverImage.
                    val statusItemImage = statusItem.previews[0].image
                    Load.with(ivImage.context).loadUrl(statusItemImage).placeholder(R.color.lightgray_background).into(ivImage)
                }
                "image" -> {
                    val title = statusItem.title
                    // Blank or null titles fall back to displayText as the title, leaving the
                    // excerpt text empty.
                    if (title != null && title.isNotBlank()) {
                        tvTitle.text = statusItem.title
                        tvExcerpt.text = statusItem.displayText
                    } else {
                        tvTitle.text = statusItem.displayText
                    }
                    ivPostType.setImageResource(R.drawable.pic_post_icon)
                    val imageDetails = statusItem.previews[0].imageDetails
                    Load.with(ivImage.context).loadImage(imageDetails).placeholder(R.color.lightgray_background).into(ivImage)
                }
                "video" -> {
                    val title = statusItem.title
                    if (title != null && title.isNotBlank()) {
                        tvTitle.text = statusItem.title
                        tvExcerpt.text = statusItem.displayText
                    } else {
                        tvTitle.text = statusItem.displayText
                    }
                    ivPostType.setImageResource(R.drawable.video_post_icon)
                    val statusItemCover = statusItem.previews[0].coverImage
                    Load.with(ivImage.context).loadUrl(statusItemCover).placeholder(R.color.lightgray_background).into(ivImage)
                }
                "vote" -> {
                    val title = statusItem.title
                    if (title != null && title.isNotBlank()) {
                        val span = SpannableStringBuilder("  " + statusItem.title)
                        appendVoteIcon(itemView.context, span)
                        tvTitle.text = span
                        tvExcerpt.text = statusItem.displayText
                    } else {
                        tvTitle.text = statusItem.displayText
                    }
                    val imageDetails = statusItem.previews[0].imageDetails
                    Load.with(ivImage.context).loadImage(imageDetails).placeholder(R.color.lightgray_background).into(ivImage)
                    // Vote rows hide the type badge and shadow.
                    ivPostType.visibility = View.GONE
                    viewShadow.visibility = View.GONE
                }
                else -> {
                }
            }
            // Set on every bind so the listener captures this row's preview and item rather than a
            // recycled one.
            rytHashtagStatus.setOnClickListener {
                Tracker.onClick(it)
                openPreview(tempPreview, statusItem)
            }
        } else {
            tvTitle.text = null
            ivImage.setImageDrawable(null)
            rytHashtagStatus.setOnClickListener(null)
        }
        // Deferred with post because lineCount is 0 until the TextView has been laid out.
        tvTitle.post {
            // e.g. a title that wraps to 2 lines hides the excerpt regardless of its text.
            if (tvTitle.lineCount >= 2) {
                tvExcerpt.visibility = View.GONE
            } else {
                val excerpt = statusItem.excerptText
                // Only a non-blank excerptText makes the excerpt visible; otherwise its current
                // visibility is kept.
                if (excerpt != null && excerpt.isNotBlank()) {
                    tvExcerpt.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Opens the detail page for the preview's URL, tagged with subscribe as the source and
     * following as the feed type, and passes along the item's published state.
     */
    private fun openPreview(tempPreview: PostPreview, statusItem: HashtagStatusesResponse.Item) {
        ActivityUtil.openPostDetail(itemView.context, tempPreview.url, "subscribe",
                statusItem.id, "", UsageEvent.FeedType.following.toString(), "", statusItem.isPublished(),
                "subscribe", "subscribe")
    }
}
