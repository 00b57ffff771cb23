/*
 * Feeds a list of FeedItems into a RecyclerView, picking one of four layouts by whether an item is
 * an ad post and whether it has an image. getItemViewType maps each item to a code,
 * onCreateViewHolder inflates the matching layout and holder class, and onBindViewHolder binds the
 * item and sets a click action. A click opens either the item's action URL or the item itself.
 * Callers fill items directly; the adapter calls no notify method, so changes to the list must be
 * signalled from outside.
 */
package flipboard.gui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bytedance.applog.tracker.Tracker

import flipboard.app.DeepLinkRouter
import flipboard.cn.R
import flipboard.model.FeedItem
import flipboard.model.isAdPost

import java.util.ArrayList

class RelatedAdapter : RecyclerView.Adapter<RelatedBaseItemViewHolder>() {
    /**
     * Public and mutable; positions given to getItemViewType and onBindViewHolder index straight
     * into this list.
     */
    val items: MutableList<FeedItem> = ArrayList()
    /**
     * View-type codes 0 to 3, produced by getItemViewType and switched on by onCreateViewHolder.
     */
    private var viewTypeNoImage = 0
    private val viewTypeWithImage = 1
    private val viewTypeAdNoImage = 2
    private val viewTypeAdWithImage = 3

    override fun onBindViewHolder(viewHolder: RelatedBaseItemViewHolder, i: Int) {
        val item = items[i]
        viewHolder.bind(item)
        // The listener is replaced on every bind, so a recycled holder always opens the item it
        // currently shows.
        viewHolder.itemView?.setOnClickListener { view ->
            Tracker.onClick(view)
            val actionUrl = item.actionURL
            // A valid action URL is routed with the "readmore" source, and an ad click is reported
            // only when the item carries a flipboardAd.
            if (actionUrl != null && actionUrl.isValid()) {
                DeepLinkRouter.openActionURL(actionUrl, "readmore")
                // report for logging
                val ad = item.flipboardAd
                ad?.submitClickUsage(null)
            } else {
                // Otherwise title, inline image and excerpt are passed in the bundle, and the item
                // is opened by id, type and source URL.
                val navBundle = Bundle()
                navBundle.putString("extra.title", item.title)
                navBundle.putParcelable("extra.inline.image", item.inlineImage)
                navBundle.putString("extra.excerpt", item.excerptText)

                DeepLinkRouter.openFeedItem(item.id, item.type, item.sourceURL, "readmore", navBundle)
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RelatedBaseItemViewHolder {
        return when (viewType) {
            viewTypeAdNoImage -> RelatedBaseItemViewHolder(
                    LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.related_item_ad_no_image, viewGroup, false))
            // Both with-image types use RelatedItemWithImageViewHolder; the no-image types and
            // unknown codes use the base holder.
            viewTypeAdWithImage -> RelatedItemWithImageViewHolder(
                    LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.related_item_ad_with_image, viewGroup, false))
            viewTypeNoImage -> RelatedBaseItemViewHolder(
                    LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.related_item_no_image, viewGroup, false))
            viewTypeWithImage -> RelatedItemWithImageViewHolder(
                    LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.related_item_with_image, viewGroup, false))
            else -> RelatedBaseItemViewHolder(
                    LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.related_item_no_image, viewGroup, false))
        }
    }

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        // Ad posts are checked first; for example, an ad with an image gives 3 and a plain item
        // without an image gives 0.
        return if (item.isAdPost()) {
            if (item.hasImage()) {
                viewTypeAdWithImage
            } else {
                viewTypeAdNoImage
            }
        } else {
            if (item.hasImage()) {
                viewTypeWithImage
            } else {
                viewTypeNoImage
            }
        }
    }

    override fun getItemCount(): Int = items.size
}
