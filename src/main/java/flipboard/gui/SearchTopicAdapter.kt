/*
 * Supplies a list view with one text row per search section; tapping a row opens that section by
 * its remote id.
 */
package flipboard.gui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.bytedance.applog.tracker.Tracker
import flipboard.app.DeepLinkRouter
import flipboard.cn.R
import flipboard.model.SearchSection

class SearchTopicAdapter : BaseAdapter() {
    private val sections: MutableList<SearchSection> = ArrayList()

    override fun getItem(position: Int): Any {
        return sections[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        // Reuses convertView when given, otherwise inflates a row; null is returned when the view
        // is not a TextView or there is no parent to inflate into.
        val itemView = (convertView ?: parent?.let {
            LayoutInflater.from(it.context).inflate(R.layout.search_topic_item, it, false)
        }) as? TextView
        val section = sections[position]
        itemView?.text = section.title
        // Set again on every call, so a recycled row opens the section at its current position.
        itemView?.setOnClickListener { view ->
            Tracker.onClick(view)
            DeepLinkRouter.openRemoteSection(section.remoteid, "search_topic")
        }
        return itemView
    }

    override fun getCount(): Int {
        return sections.size
    }

    /**
     * The list is not told to refresh here; the caller has to trigger that for the new sections to
     * appear.
     */
    fun setData(dataList: List<SearchSection>) {
        sections.clear()
        sections.addAll(dataList)
    }

}
