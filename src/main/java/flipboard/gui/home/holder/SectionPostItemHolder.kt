/*
 * Binds one post row from a hashtag statuses item: title, excerpt, publisher, an optional inline
 * image, and a divider that is hidden on the last row. Views are looked up and click listeners are
 * replaced on every bind, so a recycled holder acts on the latest item. The more button opens a
 * feed-tuning bottom sheet built from the item's fields. A tap on the article body routes to the
 * item through the deep-link router with a bundle of display extras.
 */
package flipboard.gui.home.holder

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bytedance.applog.tracker.Tracker
import com.flipboard.bottomsheet.OnSheetDismissedListener

import flipboard.activities.FlipboardActivity
import flipboard.app.DeepLinkRouter
import flipboard.cn.R
import flipboard.gui.FeedTuningView
import flipboard.model.HashtagStatusesResponse
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.Load
import flipboard.util.SectionFeedUtils

internal class SectionPostItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun onBindViewHolder(data: HashtagStatusesResponse.Item, isLast: Boolean, onItemClick: ((HashtagStatusesResponse.Item) -> Unit)?) {
        val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
        val tvExcerpt: TextView = itemView.findViewById(R.id.tv_excerpt)
        val tvSource: TextView = itemView.findViewById(R.id.tv_source)
        val tvLikeNum: TextView = itemView.findViewById(R.id.tv_like_num)
        val ivMore: ImageView = itemView.findViewById(R.id.iv_more)
        val ivImage: ImageView = itemView.findViewById(R.id.iv_image)
        val rytArticle: RelativeLayout = itemView.findViewById(R.id.ryt_article)
        val viewLine: View = itemView.findViewById(R.id.view_line)

        tvTitle.text = data.title
        tvExcerpt.text = data.excerptText
        tvSource.text = data.publisherName
        viewLine.visibility = if (isLast) View.GONE else View.VISIBLE
        onItemClick?.invoke(data)

        // A null, empty or whitespace-only image URL hides the image view; otherwise the image
        // loads with a light gray placeholder shown while it fetches.
        if (data.inlineImage.image.isNullOrBlank()) {
            ivImage.visibility = View.GONE
        } else {
            ivImage.visibility = View.VISIBLE
            Load.with(ivImage.context)
                    .load(data.inlineImage.image)
                    .placeholder(R.color.lightgray_background)
                    .into(ivImage)
        }

        ivMore.setOnClickListener {
            Tracker.onClick(it)
            // The sheet needs the hosting FlipboardActivity's bottom sheet, so in any other
            // context the tap is only tracked and nothing opens.
            if (itemView.context is FlipboardActivity) {
                val activity = itemView.context as FlipboardActivity

                val feedbackTuningView = FeedTuningView("优化你的首页", activity)
                val extras = Bundle()
                extras.putString("extra.title", data.title)
                extras.putString("extra.excerpt", data.excerptText)
                extras.putString("extra_sharing_image_url", data.inlineImage.image)
                extras.putString("extra.publisher.name", data.publisherName)
                // The tuning view gets a feed item of type "post" carrying the same title,
                // excerpt, image URL and publisher name as the row.
                val feedItem = SectionFeedUtils.createFeedItem(data.itemId, "post", data.sourceURL, extras)
                feedbackTuningView.feedItem = feedItem
                feedbackTuningView.dismissAction = Runnable {
                    activity.bottomSheet.dismissSheet()
                }
                UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.item_manage).submit()
                // The dismiss listener calls confirmTuning whenever the sheet closes, including
                // when dismissAction closed it.
                activity.bottomSheet.showWithSheetView(feedbackTuningView, null, OnSheetDismissedListener { feedbackTuningView.confirmTuning() })
            }
        }

        // Hide the excerpt once the title wraps to two or more lines
        tvTitle.post {
            // This runs after the title has been laid out, so lineCount reflects the wrapped text;
            // before layout it would read zero.
            if (tvTitle.lineCount >= 2) {
                tvExcerpt.visibility = View.GONE
            } else {
                if (!data.excerptText.isNullOrBlank()) {
                    tvExcerpt.visibility = View.VISIBLE
                }
            }
        }

        rytArticle.setOnClickListener {
            Tracker.onClick(it)
            val extras = Bundle()
            extras.putString("extra.title", data.title)
            // The inline image object is passed only when it has a non-blank URL, so the receiver
            // sees no image extra for image-less posts.
            if (!data.inlineImage.image.isNullOrBlank()) {
                extras.putParcelable("extra.inline.image", data.inlineImage)
            }
            extras.putString("extra.excerpt", data.excerptText)
            extras.putString("extra.flitd", data.flitId)
            extras.putBoolean("extra.flitTranspiled", data.flitTranspiled)
            DeepLinkRouter.openFeedItem(data.itemId, data.type, data.sourceURL, "subscribe", extras)
        }
    }

    companion object {
        const val layoutId = R.layout.holder_follow_section_post_item
    }
}
