/*
 * Binds a row that holds a horizontal list of slide sections. Each bind builds a new
 * SlideSectionsAdapter, adds data.items to it and attaches it with a horizontal layout manager. It
 * then refreshes the adapter, now or on a later post.
 */
package flipboard.gui.circle.holder

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import flipboard.cn.R
import flipboard.model.HashtagStatusesResponse

class SlideSectionsHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    /**
     * Replaced on each bind. A posted refresh reads this field when it runs, so it acts on the
     * adapter stored by the latest bind.
     */
    private lateinit var adapter: SlideSectionsAdapter

    fun bind(data: HashtagStatusesResponse.Item) {
        val rvSlideSections = itemView.findViewById<RecyclerView>(R.id.rv_slide_sections)
        val context = itemView.context
        val layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        adapter = SlideSectionsAdapter()
        adapter.getItems().addAll(data.items)
        rvSlideSections.adapter = adapter
        rvSlideSections.layoutManager = layoutManager

        // Refreshing during a layout pass is not allowed, so defer it
        if (rvSlideSections.isComputingLayout) {
            rvSlideSections.post(Runnable { adapter!!.notifyDataSetChanged() })
        } else {
            adapter!!.notifyDataSetChanged()
        }
    }

    companion object
}
