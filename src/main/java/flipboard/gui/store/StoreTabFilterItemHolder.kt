/*
 * Binds one store tab filter into a row by showing its name, highlighting it when its id equals
 * currentFilter, and passing the filter id as a string to the optional callback when the row's
 * container is tapped.
 */
package flipboard.gui.store

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import flipboard.cn.R
import flipboard.model.StoreTabFilter

internal class StoreTabFilterItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {
    }

    fun bindFilter(filter: StoreTabFilter, onFilterClick: ((String) -> Unit)?, currentFilter: String) {
        val container = itemView.findViewById<FrameLayout>(R.id.container)
        val tabName = itemView.findViewById<TextView>(R.id.tv_tab_name)
        tabName.text = filter.name
        if (currentFilter == filter.id) {
            tabName.setBackgroundResource(R.drawable.rectangle_round_filter_bg)
            tabName.setTextColor(itemView.context.resources.getColor(R.color.color_262626))
        } else {
            // The background is cleared here because holders are recycled, so a row that was
            // highlighted before must lose its rounded background.
            tabName.background = null
            tabName.setTextColor(itemView.context.resources.getColor(R.color.color_949494))
        }
        container.setOnClickListener {
            onFilterClick?.invoke(filter.id.toString())
        }
    }
}
