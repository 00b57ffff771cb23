/*
 * Common base for content-guide row holders, with an untyped bind, an empty recycle hook and a
 * default navFrom.
 */
package flipboard.gui.contentguide

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class ContentGuideBaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(data: Any)
    open fun onRecycled() {}

    val EMPTY_DATA = ""
    open val navFrom = "cg"
}
