/*
 * Binds the filter-bar row. Each bind builds a new StoreTabFilterAdapter, fills it from the row
 * data and shows it in a 4-column grid next to an "all" label. Choosing a filter clears the
 * label's highlight and passes the value on. Tapping the label reports the click to Tracker,
 * highlights the label and passes an empty string on.
 */
package flipboard.gui.store

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import flipboard.cn.R
import flipboard.model.StoreListResponse

class StoreTabFilterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {

    }

    lateinit var storeTabFilterAdapter: StoreTabFilterAdapter

    fun onBindViewHolder(data: StoreListResponse.StoreTabFilterData, listener: ((String) -> Unit?)?) {
        val recyclerView = itemView.findViewById<RecyclerView>(R.id.rv_tab_filter)
        val tvAll = itemView.findViewById<TextView>(R.id.tv_all)
        val layoutManager = GridLayoutManager(itemView.context, 4)
        storeTabFilterAdapter = StoreTabFilterAdapter()
        storeTabFilterAdapter.filters.addAll(data.filters)
        storeTabFilterAdapter.currentFilter = data.currentFilter
        // This wrapper clears the "all" highlight before the outer listener runs, so only one
        // choice looks selected.
        storeTabFilterAdapter.listener = {
            tvAll.background = null
            listener?.invoke(it)
        }
        recyclerView.adapter = storeTabFilterAdapter
        recyclerView.layoutManager = layoutManager
        storeTabFilterAdapter.notifyDataSetChanged()
        tvAll.setOnClickListener {
            Tracker.onClick(it)
            tvAll.setBackgroundResource(R.drawable.rectangle_round_filter_bg)
            listener?.invoke("")
        }
    }
}
