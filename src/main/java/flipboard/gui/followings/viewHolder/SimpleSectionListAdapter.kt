/*
 * An adapter shared by both grids. Owners change sections directly and must notify the adapter
 * themselves. The tag is handed to every item holder when it is created.
 */
package flipboard.gui.followings.viewHolder

import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import flipboard.cn.R
import flipboard.model.SectionInfo

class SimpleSectionListAdapter : RecyclerView.Adapter<SimpleSectionListItemViewHolder>() {
    val sections = mutableListOf<SectionInfo>()
    var tag:String? = null

    override fun getItemCount(): Int {
        return sections.size
    }

    override fun onBindViewHolder(holder: SimpleSectionListItemViewHolder, position: Int) {
        holder.bind(sections[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleSectionListItemViewHolder {
        val viewHolder = LayoutInflater.from(parent.context).inflate(R.layout.recent_viewed_icon_text, parent, false).let { SimpleSectionListItemViewHolder(it) }
        // Copied once here, so a later change to tag reaches only holders created after that
        // change.
        viewHolder.tag = tag
        return viewHolder
    }
}
