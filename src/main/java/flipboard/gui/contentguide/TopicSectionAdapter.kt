/*
 * Feeds a list of section items into TopicItemViewHolder tiles and hands each holder the navFrom
 * tag.
 */
package flipboard.gui.contentguide

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import flipboard.cn.R
import flipboard.model.SectionItem

class TopicSectionAdapter : RecyclerView.Adapter<TopicItemViewHolder>() {
    /**
     * A null list makes the adapter report zero items.
     */
    var items: List<SectionItem>?  = null
    var spanCount = 3
    /**
     * Must be set before the first holder is created, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var navFrom: String

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.content_guide_topic_item, parent, false)
        var holder = TopicItemViewHolder(view)
        // Holders are created once and then reused, so navFrom is applied again on each bind.
        holder.navFrom = navFrom
        return holder
    }

    override fun onBindViewHolder(holder: TopicItemViewHolder, position: Int) {
        holder.navFrom = navFrom
        // items is non-null here, because getItemCount returns 0 when it is null, so positions
        // only exist for a real list.
        holder.bind(items?.get(position))
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }
}
