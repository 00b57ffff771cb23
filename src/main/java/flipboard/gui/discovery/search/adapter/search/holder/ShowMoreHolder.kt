/*
 * Row that carries only a tap handler: a tap records the click with Tracker and hands the bound
 * show-more data and its position to the listener.
 */
package flipboard.gui.discovery.search.adapter.search.holder

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import flipboard.cn.R
import flipboard.model.SearchShowMoreData

class ShowMoreHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(showMore: SearchShowMoreData, position: Int, listener: ((SearchShowMoreData, Int) -> Unit)?) {
        // The position is captured when bind runs, so the listener gets that value until the row
        // is bound again.
        itemView.setOnClickListener {
            Tracker.onClick(it)
            listener?.invoke(showMore, position)
        }
    }

    companion object {
        fun create(context: Context): RecyclerView.ViewHolder {
            val itemView = View.inflate(context, R.layout.holder_search_show_more, null)
            return ShowMoreHolder(itemView)
        }
    }
}
