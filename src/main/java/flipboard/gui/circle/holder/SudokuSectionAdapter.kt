package flipboard.gui.circle.holder

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import flipboard.cn.R
import flipboard.model.SectionItem

/**
 * Grid adapter for section items; spanCount here is not read by the shown code.
 */
class SudokuSectionAdapter : RecyclerView.Adapter<TopicItemViewHolder>() {

    var spanCount = 3

    var items: List<SectionItem>? = null

    var navFrom = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicItemViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.content_guide_topic_item, parent, false)
        return TopicItemViewHolder(itemView).apply {
            // The tag is copied when the holder is created and again on each bind, so later
            // navFrom changes reach rebound holders too.
            navFrom = this@SudokuSectionAdapter.navFrom
        }
    }

    override fun onBindViewHolder(holder: TopicItemViewHolder, position: Int) {
        val item = items?.get(position)
        holder.navFrom = navFrom
        holder?.bind(item)
    }

    override fun getItemCount(): Int {
        // A null list counts as empty, so the grid shows no cells until items are set.
        return items?.size ?: 0
    }

}
