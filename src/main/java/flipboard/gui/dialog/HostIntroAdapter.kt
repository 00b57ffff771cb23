/*
 * Adapts a list of title and content pairs into rows for the host-follow list, one row per pair.
 * Each row is inflated from the item layout and filled by HostIntroViewHolder.bind.
 */
package flipboard.gui.dialog

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import flipboard.cn.R
import flipboard.util.isListNotEmpty

internal class HostIntroAdapter(val items: List<Pair<String, String>>?) : RecyclerView.Adapter<HostIntroViewHolder>() {
    override fun onBindViewHolder(holder: HostIntroViewHolder, position: Int) {
        // Binding is skipped when the list is empty; the row count still comes straight from the
        // list's size.
        if (items.isListNotEmpty()) {
            holder.bind(items!![position])
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): HostIntroViewHolder {
        // The row is inflated without a parent, so RecyclerView gives it default layout params
        // instead of ones from the item root.
        val view: View = View.inflate(viewGroup.context, R.layout.layout_host_follow_dialog_item, null)
        return HostIntroViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items!!.size
    }
}
