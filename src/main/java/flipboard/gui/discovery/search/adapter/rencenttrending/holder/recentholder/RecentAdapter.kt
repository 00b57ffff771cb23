/*
 * Feeds a list of recent search strings into a FlowLayout as tappable text items, and hands the
 * tapped string to the callback that RecentHolder supplies from its caller.
 */
package flipboard.gui.discovery.search.adapter.rencenttrending.holder.recentholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.bytedance.applog.tracker.Tracker

import flipboard.cn.R

class RecentAdapter(val recentList: ArrayList<String>, val onItemClick: ((String) -> Unit)?) : BaseAdapter() {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        if (convertView == null)
            // A new view is inflated only when no recycled view is offered. Otherwise the old view
            // is reused, and only its text and click listener are replaced below.
            convertView = parent?.let { LayoutInflater.from(it.context).inflate(R.layout.holder_recent_item, it, false) }
        val recentTv = convertView?.findViewById<TextView>(R.id.tv_recent_item)
        val entity = recentList[position]
        recentTv?.text = entity
        convertView?.setOnClickListener{
            Tracker.onClick(it)
            onItemClick?.invoke(entity)
        }
        return convertView!!
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItem(position: Int): Any {
        return recentList[position]
    }

    override fun getCount(): Int {
        return recentList.size
    }
}
