/*
 * Row that holds a horizontal strip of referrers inside the search results. The nested
 * RecyclerView and its RefferAdapter are set up once, when the holder is created, and both work on
 * the shared referrers list. Each bind replaces that list's contents, passes the listener to the
 * adapter and redraws the strip.
 */
package flipboard.gui.discovery.search.adapter.search.holder.reffererholder

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import flipboard.cn.R
import flipboard.model.RefferListData
import flipboard.model.SearchResponse

class RefferItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val recyclerView: RecyclerView?

    private var adapter: RefferAdapter

    /**
     * The adapter holds this same list by reference, so bind must change it in place rather than
     * assign a new list.
     */
    private val referrers = ArrayList<SearchResponse.Referrer>()

    init {
        val layoutManager =
            LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView = itemView.findViewById(R.id.rv_search_referrer)
        adapter = RefferAdapter(referrers)
        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = adapter
    }

    fun bind(refferListData: RefferListData, listener: ((SearchResponse.Referrer) -> Unit)?) {
        referrers.clear()
        referrers.addAll(refferListData.referrers)
        adapter.setListener(listener)
        // A full refresh is needed because the whole list may have changed.
        adapter.notifyDataSetChanged()
    }

    companion object {
        fun create(context: Context): RecyclerView.ViewHolder {
            val itemView = View.inflate(context, R.layout.holder_search_referrer, null)
            return RefferItemHolder(itemView)
        }
    }
}
