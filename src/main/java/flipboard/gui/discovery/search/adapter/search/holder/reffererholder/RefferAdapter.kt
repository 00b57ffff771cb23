/*
 * Adapter for a horizontal strip of referrers. It makes one RefferItemItemHolder per entry and
 * gives each the current listener and its position.
 */
package flipboard.gui.discovery.search.adapter.search.holder.reffererholder

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import flipboard.model.SearchResponse

class RefferAdapter(refferList: List<SearchResponse.Referrer>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Keeps the very list object passed in, not a copy, so the owner can change its contents and
     * then call notifyDataSetChanged to redraw.
     */
    private val referrers: List<SearchResponse.Referrer>

    private var listener: ((SearchResponse.Referrer) -> (Unit))? = null

    init {
        this.referrers = refferList
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val referrer = referrers[position]
        if (viewHolder is RefferItemItemHolder) {
            viewHolder.bind(referrer, listener, position)

        }
    }

    fun setListener(listener: ((SearchResponse.Referrer) -> Unit)?) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return referrers.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return RefferItemItemHolder.create(viewGroup.context)
    }
}
