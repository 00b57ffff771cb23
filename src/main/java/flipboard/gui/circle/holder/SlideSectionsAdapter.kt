/*
 * Supplies one SlideSectionsItemHolder per ItemX for a slide list. Callers fill the list returned
 * by getItems, then notify the adapter.
 */
package flipboard.gui.circle.holder

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import flipboard.model.HashtagStatusesResponse

internal class SlideSectionsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Returns the backing list itself, so the caller's additions show after a notify call.
     */
    fun getItems(): MutableList<HashtagStatusesResponse.ItemX> {
        return items
    }

    private var items: MutableList<HashtagStatusesResponse.ItemX> = mutableListOf()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // A holder of any other type is left unbound.
        if (holder is SlideSectionsItemHolder) {
            holder.bind(item)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SlideSectionsItemHolder.of(viewGroup)
    }
}
