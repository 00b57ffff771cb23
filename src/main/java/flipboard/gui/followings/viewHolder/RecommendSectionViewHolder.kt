/*
 * Fills one recommended-section row with the section's round icon, title, description and follow
 * button, plus a preview of one of its items: cover, title, relative time and read count. Tapping
 * the row opens the section, and tapping the item container opens that item. The read count
 * arrives asynchronously from FlipboardManager on every bind. The view's tag holds the item id, so
 * a late reply after recycling cannot overwrite the count of the item now shown.
 */
package flipboard.gui.followings.viewHolder

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import butterknife.bindView

import com.bytedance.applog.tracker.Tracker

import flipboard.app.DeepLinkRouter
import flipboard.cn.R
import flipboard.gui.FollowButton
import flipboard.gui.section.ItemActionBar
import flipboard.model.CommentaryResult
import flipboard.model.FeedSectionLink
import flipboard.model.RecommendSection
import flipboard.service.Flap
import flipboard.service.FlipboardManager
import flipboard.util.Load
import flipboard.util.formatCount
import flipboard.util.runOnMainThread

class RecommendSectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val itemIcon by bindView<ImageView>(R.id.item_icon)
    private val itemName by bindView<TextView>(R.id.item_name)
    private val itemBrief by bindView<TextView>(R.id.item_brief)
    private val itemFollow by bindView<FollowButton>(R.id.item_follow)
    private val itemCover by bindView<ImageView>(R.id.item_cover)
    private val itemContent by bindView<TextView>(R.id.item_content)
    private val itemTime by bindView<TextView>(R.id.item_time)
    private val itemReadCount by bindView<TextView>(R.id.item_read_count)
    private val sectionItemContainer by bindView<View>(R.id.item_container)

    fun bind(item: RecommendSection) {
        Load.with(itemIcon.context)
                .setUri(item.image)
                .circle()
                .into(itemIcon)
        itemName.text = item.title
        itemBrief.text = item.description
        // The cover is loaded only when the item has an inline image; otherwise the view is
        // cleared.
        item.item.inlineImage?.let { image ->
            Load.with(itemCover.context)
                    .setImage(image)
                    .into(itemCover)
        } ?: itemCover.setImageDrawable(null)
        itemContent.text = item.item.title
        // dateCreated is treated as seconds and scaled to milliseconds before formatting, e.g.
        // 1700000000 becomes 1700000000000.
        itemTime.text = ItemActionBar.formatRelativeTime(itemView.context, item.item.dateCreated * 1000)
        // A new link carrying only the remote id and title is built on each bind, so the follow
        // button always acts on the section currently shown.
        itemFollow.sectionLink = FeedSectionLink().apply {
            remoteid = item.remoteid
            title = item.title
        }
        itemFollow.setFrom("toc_推荐关注")
        // The item container has its own listener below, and Android delivers a tap to the
        // innermost clickable view. Taps inside the container therefore open the item, and taps
        // elsewhere on the row open the section.
        itemView.setOnClickListener {
            Tracker.onClick(it)
            DeepLinkRouter.instance.openRemoteSection(item.remoteid, "toc_推荐关注")
        }
        sectionItemContainer.setOnClickListener {
            Tracker.onClick(it)
            DeepLinkRouter.instance.openFeedItem(
                    item.item.id,
                    "post",
                    item.item.url, "toc_推荐关注",
                    Bundle().apply {
                        // The same inline image used for the cover is passed along, and it may be
                        // null.
                        putParcelable("extra.inline.image", item.item.inlineImage)
                    })
        }

        // The old count is cleared and the tag reset before the request, so a recycled holder
        // never shows the previous item's count while this one loads.
        itemReadCount.text = null
        itemReadCount.tag = item.item.id
        FlipboardManager.instance.fetchCommentaryForIds(listOf(item.item.id), object : Flap.CommentaryObserver {
            override fun notifySuccess(result: CommentaryResult?) {
                // Only the first commentary entry is used, and a null result or empty list leaves
                // the text blank. For example, readCount 1200 plus displayCount 300 gives
                // formatCount(1500) followed by " 阅读".
                result?.items?.firstOrNull()?.also {
                    runOnMainThread {
                        // The reply is applied only if the holder still shows the item it was
                        // requested for.
                        if (itemReadCount.tag == item.item.id) {
                            itemReadCount.text = "${formatCount(it.readCount + it.displayCount)} 阅读"
                        }
                    }
                }
            }

            // A failure clears the text, but only while the same item is still bound.
            override fun notifyFailure(message: String?) {
                runOnMainThread {
                    if (itemReadCount.tag == item.item.id) {
                        itemReadCount.text = null
                    }
                }
            }
        })
    }
}
