/*
 * Shows one section item as a row with a circular icon, title and description, and a tap on the
 * row opens the item's action URL through DeepLinkRouter, tagged with navFrom.
 */
package flipboard.gui.contentguide

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import flipboard.app.DeepLinkRouter
import flipboard.cn.R
import flipboard.model.SectionItem
import flipboard.util.LetterSpacingUtils
import flipboard.util.Load

class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val iconView : ImageView = itemView.findViewById(R.id.icon)
    val titleView : TextView = itemView.findViewById(R.id.title)
    val subtitleView: TextView = itemView.findViewById(R.id.subtitle)

    /**
     * Must be assigned before the row is tapped, because the click listener reads it only when the
     * tap happens.
     */
    lateinit var navFrom: String

    /**
     * A null item loads a null image, leaves both texts empty, and gives a tap that does nothing.
     */
    fun bind(sectionItem: SectionItem?) {
        Load.with(itemView.context).load(sectionItem?.imageURL).circleCrop().into(iconView)
        titleView.text = sectionItem?.title
        subtitleView.text = sectionItem?.description
        LetterSpacingUtils.applyLetterSpacing(subtitleView)
        // Each bind replaces the listener, so a recycled row never opens the previous item's URL.
        itemView.setOnClickListener {
            val url = sectionItem?.actionURL
            if (url != null) {
                DeepLinkRouter.openActionURL(url, navFrom)
            }
        }
    }
}
