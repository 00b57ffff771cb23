/*
 * Holds the trending card: each bind gives its FlowLayout a new TrendingAdapter with the item's
 * terms and the query callback, so tapping a term reaches the callback passed to
 * RecentTrendingAdapter.
 */
package flipboard.gui.discovery.search.adapter.rencenttrending.holder

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import flipboard.cn.R
import flipboard.gui.FlowLayout
import flipboard.gui.discovery.search.data.TrendingListData

/**
 * 热搜卡片
 * */
class TrendingHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(
        trendingData: TrendingListData,
        onQueryClick: ((String) -> Unit)?,
    ) {
        val recentSearch = itemView.findViewById<FlowLayout>(R.id.fl_trending_list)
        recentSearch.adapter = TrendingAdapter(
            trendingList = trendingData.items,                //数据
            itemClickListener = onQueryClick      //自身某Item点击事件，调入TrendingAdapter
        )
    }


    companion object {
        fun createViewHolder(context: Context): RecyclerView.ViewHolder {
            // Inflated with a null parent, as the title holder is, so the layout root's layout_
            // attributes are not applied.
            val inflate = View.inflate(context, R.layout.holder_trending, null)
            return TrendingHolder(inflate)
        }
    }

}
