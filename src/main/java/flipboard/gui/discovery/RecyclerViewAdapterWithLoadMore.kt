/*
 * Base adapter that adds one load-more row after the data rows while hasNextPage is true.
 * Subclasses give the data count and page state, and use getItemType to tell row kinds apart.
 */
package flipboard.gui.discovery

import androidx.recyclerview.widget.RecyclerView

abstract class RecyclerViewAdapterWithLoadMore : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    protected abstract fun getDataCount(): Int
    protected abstract fun hasNextPage(): Boolean

    private val itemViewType = 1
    private val loadMoreViewType = 2

    protected fun getItemType(): Int {
        return itemViewType
    }

    override fun getItemViewType(position: Int): Int {
        // Example: with 5 data rows and a next page, the count is 6, and only position 5 is the
        // load-more row.
        return if (position == getDataCount()) loadMoreViewType else itemViewType
    }

    override fun getItemCount(): Int {
        val itemCount = getDataCount()
        return when {
            // Empty data shows no load-more row even when hasNextPage is true.
            itemCount == 0 -> 0 // 如果原始listview里面没有数据项,返回0
            hasNextPage() -> itemCount + 1
            else -> itemCount
        }
    }

}
