/*
 * Adds an image to the related-item row: after the base binding it loads the item's image into the
 * media view, and loads nothing when the item has no image.
 */
package flipboard.gui

import android.view.View
import butterknife.bindView
import flipboard.cn.R
import flipboard.model.FeedItem
import flipboard.util.Load

class RelatedItemWithImageViewHolder(itemView: View) : RelatedBaseItemViewHolder(itemView) {
    val mediaView by bindView<FLMediaView>(R.id.image)

    override fun bind(feedItem: FeedItem) {
        super.bind(feedItem)

        val view = mediaView
        feedItem.image?.let {
            Load.with(view.context)
                .load(it)
                .into(view)
        }
    }
}
