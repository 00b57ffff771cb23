/*
 * Binds one section item into the shared feed-item views: background image, title, kicker, a
 * read-count label, and a click that routes the item's action URL with navFrom as its source.
 * Subclasses call bind through super and then change what they need.
 */
package flipboard.gui.contentguide

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import butterknife.bindOptionalView
import butterknife.bindView

import flipboard.app.DeepLinkRouter
import flipboard.cn.R
import flipboard.gui.FLMediaView
import flipboard.gui.FLTextView
import flipboard.model.SectionItem
import flipboard.util.Load

open class HotMixItemBaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val activityInfoView: FLTextView by bindView(R.id.activity_info)
    /**
     * The layout may not contain a background view; when it doesn't, the image load is skipped.
     */
    val backgroundImageView: FLMediaView? by bindOptionalView(R.id.background)
    val titleTextView: TextView by bindView(R.id.title)
    val kickerTextView: TextView by bindView(R.id.kicker_text)
    lateinit var navFrom: String

    open fun bind(b: SectionItem?) {
        backgroundImageView?.let { view ->
            b?.imageURL?.let { imageURL ->
                Load.getInstance(view.context).load(imageURL).placeholder(R.drawable.light_gray_box).into(view)
            }
        }
        titleTextView.text = b?.title
        // A null or empty kicker hides the view with GONE so it takes no space.
        if (b?.kicker.isNullOrEmpty()) {
            kickerTextView.visibility = View.GONE
        } else {
            kickerTextView.visibility = View.VISIBLE
            kickerTextView.text = b?.kicker
        }

        // A readCount of "1200" shows "1200次浏览"; a null item or readCount sets the text to null.
        activityInfoView.text = b?.readCount?.let {
            it + "次浏览"
        }

        // The listener is replaced on every bind, so a recycled view opens its current item, and
        // navFrom is read at click time.
        itemView?.setOnClickListener {
            b?.let { sectionItem ->
                sectionItem.actionURL?.let {
                    DeepLinkRouter.openActionURL(it, navFrom)
                }
            }
        }
    }
}
