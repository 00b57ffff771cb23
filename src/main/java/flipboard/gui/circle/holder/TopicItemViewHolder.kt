/*
 * Binds one topic tile: a background image, a title with its shadow overlay, and a click that
 * opens the item's action URL tagged with navFrom. The owner must set navFrom before any click,
 * because it is read when the tap happens.
 */
package flipboard.gui.circle.holder

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import butterknife.bindView

import com.bytedance.applog.tracker.Tracker

import flipboard.app.DeepLinkRouter
import flipboard.cn.R
import flipboard.gui.FLMediaView
import flipboard.gui.FLTextView
import flipboard.model.SectionItem
import flipboard.util.Load

class TopicItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val background: FLMediaView by bindView(R.id.background)
    private val title: FLTextView by bindView(R.id.title)
    private val shadow: ImageView by bindView(R.id.shadow)
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var navFrom: String

    fun bind(item: SectionItem?) {
        // A null image URL hides the background, so a recycled view shows no old image.
        val imageURL = item?.imageURL
        if (imageURL != null) {
            background.visibility = View.VISIBLE
            Load.with(background.context).load(imageURL).placeholder(R.drawable.light_gray_box).intoMediaView(background)
        } else {
            // INVISIBLE rather than GONE keeps the tile's space in the grid.
            background.visibility = View.INVISIBLE
        }
        if (item?.title.isNullOrEmpty()) {
            shadow.visibility = View.GONE
            title.visibility = View.GONE
        } else {
            title.visibility = View.VISIBLE
            shadow.visibility = View.VISIBLE
            title.text = item?.title.toString()
        }

        // If the item or its action URL is null, the tap is only tracked and does not navigate.
        itemView.setOnClickListener {
            Tracker.onClick(it)
            item?.actionURL?.let {
                DeepLinkRouter.openActionURL(it, navFrom)
            }
        }
    }
}
