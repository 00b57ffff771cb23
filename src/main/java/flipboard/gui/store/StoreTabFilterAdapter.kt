/*
 * Adapter for the filter grid, with one StoreTabFilterItemHolder for each entry of filters. Each
 * holder is bound with the shared listener and currentFilter so it can mark the selected filter.
 * The owner sets these fields before calling notifyDataSetChanged, and there is only one view
 * type.
 */
package flipboard.gui.store

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import flipboard.cn.R
import flipboard.model.StoreTabFilter

class StoreTabFilterAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var filters = mutableListOf<StoreTabFilter>()
    var listener: ((String) -> Unit)? = null
    var currentFilter = ""

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val filter = filters.get(position)
        if(holder is StoreTabFilterItemHolder){
            holder.bindFilter(filter, listener, currentFilter)
        }
    }

    override fun getItemCount(): Int {
        return filters.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = View.inflate(viewGroup.context, R.layout.item_store_tab_filter, null)
        return StoreTabFilterItemHolder(view)
    }

}
