/*
 * Holds the footer row of load-more adapters. getHintView finds its text view again on each call.
 */
package flipboard.gui.discovery

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import flipboard.cn.R
import flipboard.gui.FLTextView

class LoadMoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun getHintView() = itemView.findViewById<FLTextView>(R.id.see_all_text)
}
