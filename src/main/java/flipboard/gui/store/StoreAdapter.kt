/*
 * Adapter for the store list that maps each StoreBaseData in items to one of five view types and a
 * matching holder. getItemViewType picks the type from the item's class and, for
 * StoreListResponse.Item, from fltype. onCreateViewHolder then inflates the layout for that type,
 * and onBindViewHolder binds only when holder and item classes agree. The click callback goes only
 * to the tab filter holder. Because items is read directly, changes to it must be reported to the
 * adapter.
 */
package flipboard.gui.store

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import flipboard.cn.R
import flipboard.gui.bigvprofile.holder.TailHolder
import flipboard.model.StoreBaseData
import flipboard.model.StoreListResponse
import flipboard.model.userstatus.TailData

/**
 * onItemClickListener is a var, but it is read at bind time, so a new value reaches only holders
 * bound afterwards.
 */
class StoreAdapter(
    val items: List<StoreBaseData>,
    var onItemClickListener: ((String) -> Unit)?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * The tab filter uses 0 and the rest use 1 to 4; the numbers only need to be distinct
         * within this adapter.
         */
        private const val ITEM_VIEW_TYPE_ITEM = 1
        private const val ITEM_VIEW_TYPE_SUBSCRIBE = 2
        private const val ITEM_VIEW_TYPE_BANNER = 3
        private const val ITEM_VIEW_TYPE_TAB_FILTER = 0
        private const val ITEM_VIEW_TYPE_TAIL = 4
    }

    /**
     * Items of any other class fall back to ITEM_VIEW_TYPE_ITEM. For example, an Item whose fltype
     * equals TYPE_PRODUCT.type gets 1, an Item with any other fltype gets 2, and a TailData gets
     * 4.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return if (item is StoreListResponse.Item) {
            if (item.fltype == StoreListResponse.FlType.TYPE_PRODUCT.type) {
                ITEM_VIEW_TYPE_ITEM
            } else {
                ITEM_VIEW_TYPE_SUBSCRIBE
            }
        } else if (item is StoreListResponse.StoreNewCarouseBanner) {
            ITEM_VIEW_TYPE_BANNER
        } else if (item is StoreListResponse.StoreTabFilterData) {
            ITEM_VIEW_TYPE_TAB_FILTER
        } else if (item is TailData) {
            ITEM_VIEW_TYPE_TAIL
        } else {
            ITEM_VIEW_TYPE_ITEM
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // Subscribe and product rows both use StoreItemHolder and bindItem, so they differ only in
        // type number. A TailHolder, or a holder paired with an unexpected item class, gets no
        // binding here.
        if (holder is StoreItemHolder && item is StoreListResponse.Item) {
            holder.bindItem(item)
        } else if (holder is StoreNewCarouseBannerViewHolder && item is StoreListResponse.StoreNewCarouseBanner) {
            holder.onBindViewHolder(item)
        } else if (holder is StoreTabFilterHolder && item is StoreListResponse.StoreTabFilterData) {
            // Only the filter holder receives the String callback.
            holder.onBindViewHolder(item, onItemClickListener)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Each layout is inflated against the parent with attachToRoot false, so its XML
            // layout params apply while RecyclerView attaches the view itself.
            ITEM_VIEW_TYPE_TAIL -> {
                TailHolder(
                    LayoutInflater.from(viewGroup.context).inflate(
                        R.layout.holder_tail,
                        viewGroup, false
                    )
                )
            }
            ITEM_VIEW_TYPE_BANNER -> {
                StoreNewCarouseBannerViewHolder(
                    LayoutInflater.from(viewGroup.context).inflate(
                        R.layout.holder_store_new_carousel,
                        viewGroup, false
                    )
                )
            }

            ITEM_VIEW_TYPE_TAB_FILTER -> {
                StoreTabFilterHolder(
                    LayoutInflater.from(viewGroup.context).inflate(
                        R.layout.holder_store_top_filter,
                        viewGroup, false
                    )
                )
            }
            // Subscribe, product and unknown types all inflate holder_item_store into a
            // StoreItemHolder.
            ITEM_VIEW_TYPE_SUBSCRIBE -> {
                StoreItemHolder(
                    LayoutInflater.from(viewGroup.context).inflate(
                        R.layout.holder_item_store,
                        viewGroup, false
                    )
                )
            }
            ITEM_VIEW_TYPE_ITEM -> {
                StoreItemHolder(
                    LayoutInflater.from(viewGroup.context).inflate(
                        R.layout.holder_item_store,
                        viewGroup, false
                    )
                )
            }
            else -> {
                StoreItemHolder(
                    LayoutInflater.from(viewGroup.context).inflate(
                        R.layout.holder_item_store,
                        viewGroup, false
                    )
                )
            }
        }
    }

    override fun getItemCount(): Int {
        // The count covers every entry, including banner, filter and tail rows.
        return items.size
    }

}
