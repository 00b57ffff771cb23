/*
 * Holds one chosen-tag cell: bind shows the tag text and makes the container report that tag to
 * the callback.
 */
package flipboard.activities

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import flipboard.cn.R

class SelectTagItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {
    }

    fun bind(item: String, onClick: ((String) -> Unit)?) {
        val title = itemView.findViewById<TextView>(R.id.title)
        val container = itemView.findViewById<LinearLayout>(R.id.container)
        title.text = item
        // With a null callback, the listener is still set but a tap does nothing.
        container.setOnClickListener {
            onClick?.invoke(item)
        }
    }
}
