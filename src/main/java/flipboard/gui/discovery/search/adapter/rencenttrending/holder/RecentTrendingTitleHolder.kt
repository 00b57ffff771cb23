/*
 * Binds a section header that shows the item's title, with a clear button that is visible only for
 * the recent-searches section.
 */
package flipboard.gui.discovery.search.adapter.rencenttrending.holder

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bytedance.applog.tracker.Tracker

import flipboard.cn.R
import flipboard.gui.discovery.search.data.RecentTrendingDataTitle
import flipboard.util.hide
import flipboard.util.show

/**
 * 最近搜索和热门搜索的title和清空按钮
 * */
class RecentTrendingTitleHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {

    fun bind(item: RecentTrendingDataTitle, onClearClick: (() -> Unit)?) {//清空的函数，无需返回值

        val title = itemView.findViewById<TextView>(R.id.recent_search_title)
        val clearButton = itemView.findViewById<View>(R.id.clear_recent_search)

        if (item.isRecent) {//是最近搜索
            show(clearButton)
        } else {//是热搜
            hide(clearButton)
        }
        title.text = item.title//显示最近搜索还是热搜
        //清空按钮的点击事件监听
        clearButton.setOnClickListener {
            // The listener is set again on every bind because a recycled holder may move between
            // sections; with a null callback a tap is only tracked.
            Tracker.onClick(it)
            onClearClick?.invoke()
        }
    }

    companion object {
        fun createViewHolder(context: Context): RecyclerView.ViewHolder {
            // Inflating with a null parent drops the layout root's layout_ attributes;
            // RecyclerView gives the view default layout params when it is added.
            val inflate = View.inflate(context, R.layout.holder_recent_trending, null)
            return RecentTrendingTitleHolder(inflate)
        }
    }
}
