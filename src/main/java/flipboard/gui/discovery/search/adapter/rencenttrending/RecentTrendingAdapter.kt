/*
 * Feeds a RecyclerView with a mixed list of recent-search, trending and section-title items.
 * getItemViewType turns each item's class into a numeric type, onCreateViewHolder builds the
 * matching holder, and onBindViewHolder hands the item and a callback to it: titles get
 * onClearClick, recent and trending items get onQueryClick.
 */
package flipboard.gui.discovery.search.adapter.rencenttrending

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import flipboard.gui.discovery.search.adapter.rencenttrending.holder.RecentTrendingTitleHolder
import flipboard.gui.discovery.search.adapter.rencenttrending.holder.TrendingHolder
import flipboard.gui.discovery.search.adapter.rencenttrending.holder.recentholder.RecentHolder
import flipboard.gui.discovery.search.data.BaseRecentTrendingData
import flipboard.gui.discovery.search.data.RecentData
import flipboard.gui.discovery.search.data.RecentTrendingDataTitle
import flipboard.gui.discovery.search.data.TrendingListData

/**
 * 最近搜索和热搜界面的适配器
 * */
class RecentTrendingAdapter(
    private val items: List<BaseRecentTrendingData>,//分组后的实体数据
    // (String) -> Unit只表示有一个参数并且返回类型是 Unit的表达式
    private val onQueryClick: ((String) -> Unit)?,//搜索词的点击事件监听
    private val onClearClick: (() -> Unit)?//清空最近和历史搜索记录的监听事件
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Example: a RecentTrendingDataTitle gives 3, which onCreateViewHolder turns into a
     * RecentTrendingTitleHolder; any other subclass falls back to the recent type.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return when (item) {
            is RecentData -> VIEW_TYPE_RECENT           //最近搜索记录
            is TrendingListData -> VIEW_TYPE_TRENDING   //热搜卡片
            is RecentTrendingDataTitle -> VIEW_TYPE_TITLE //热搜和历史搜索的title
            else -> VIEW_TYPE_RECENT
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Both the item class and the holder class are checked, so a mismatched pair is skipped
        // instead of throwing ClassCastException; an item whose class is not listed here matches
        // no branch and its holder is left unbound.
        when (val item = items[position]) {
            is RecentTrendingDataTitle -> {
                if (viewHolder is RecentTrendingTitleHolder) { //是否为RecentTrendingTitleHolder 或其子类
                    viewHolder.bind(item, onClearClick)
                }
            }

            is RecentData -> {
                if (viewHolder is RecentHolder) {
                    viewHolder.bind(item, onQueryClick)
                }
            }

            is TrendingListData -> {
                if (viewHolder is TrendingHolder) {
                    viewHolder.bind(item, onQueryClick)
                }
            }
        }
    }

    // 创建
    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder =
        when (viewType) {
            VIEW_TYPE_TITLE -> RecentTrendingTitleHolder.createViewHolder(viewGroup.context)

            VIEW_TYPE_RECENT -> RecentHolder.create(viewGroup.context)

            VIEW_TYPE_TRENDING -> TrendingHolder.createViewHolder(viewGroup.context)

            else -> RecentHolder.create(viewGroup.context)
        }

    override fun getItemCount(): Int = items.size

    companion object {
        /**
         * These values only need to be distinct from each other; their order means nothing.
         */
        private const val VIEW_TYPE_TITLE = 3
        private const val VIEW_TYPE_RECENT = 1
        private const val VIEW_TYPE_TRENDING = 2

    }
}
