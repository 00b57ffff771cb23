/*
 * Shows one topic tile with a background image, a title over a shadow, and a tap that opens the
 * item's action URL through DeepLinkRouter.
 */
package flipboard.gui.contentguide

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import flipboard.app.DeepLinkRouter
import flipboard.cn.R
import flipboard.gui.FLMediaView
import flipboard.gui.FLTextView
import flipboard.model.SectionItem
import flipboard.util.Load

class TopicItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val backgroundView: FLMediaView = itemView.findViewById(R.id.background)
    private val titleView: FLTextView = itemView.findViewById(R.id.title)
    private val shadowView: ImageView = itemView.findViewById(R.id.shadow)

    /**
     * Read only when the tile is tapped, so it must be set before the first tap;
     * TopicSectionAdapter sets it on create and on every bind.
     */
    lateinit var navFrom: String;

    fun bind(sectionItem: SectionItem?) {
        // The image is only loaded when a URL exists; otherwise the view is hidden, so a recycled
        // view shows no previous image.
        backgroundView.visibility = if (sectionItem?.imageURL != null) View.VISIBLE else View.INVISIBLE
        if (sectionItem?.imageURL != null) {
            backgroundView.apply {
                Load.with(context).load(sectionItem.imageURL)
                        .placeholder(R.drawable.light_gray_box)
                        .intoMediaView(this)
            }
        }
        val title = sectionItem?.title

        // A null or empty title hides both the title and its shadow with GONE; a non-empty one
        // shows both again, which undoes an earlier hide on a recycled tile.
        if (title == null || title.isEmpty()) {
            shadowView.visibility = View.GONE
            titleView.visibility = View.GONE
        } else {
            titleView.visibility = View.VISIBLE
            shadowView.visibility = View.VISIBLE

            titleView.text = title
        }

        // The listener is replaced on each bind, and a null item or null actionURL makes the tap
        // do nothing.
        itemView.setOnClickListener {

            val actionUrl = sectionItem?.actionURL
            if (actionUrl != null) {
                DeepLinkRouter.openActionURL(actionUrl, navFrom)
            }
        }
    }
}
