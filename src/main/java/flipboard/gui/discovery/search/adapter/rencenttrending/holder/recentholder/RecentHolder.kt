/*
 * Wraps the recent-searches row for a RecyclerView: create inflates the row layout, and bind gives
 * the RecentData strings and the click callback to a new RecentAdapter on the row's FlowLayout.
 */
package flipboard.gui.discovery.search.adapter.rencenttrending.holder.recentholder

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import flipboard.cn.R
import flipboard.gui.FlowLayout
import flipboard.gui.discovery.search.data.RecentData

class RecentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {
        fun create(context: Context): RecyclerView.ViewHolder {
            return RecentHolder(View.inflate(context, R.layout.holder_recent, null))
        }
    }
    fun bind(recentData: RecentData,function: ((String) -> Unit)?){
        itemView.findViewById<FlowLayout>(R.id.fl_topic_list).setAdapter(RecentAdapter(recentData.recentItems,function))
    }
}
