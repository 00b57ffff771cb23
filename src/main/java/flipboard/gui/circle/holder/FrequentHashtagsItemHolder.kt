/*
 * Holder that keeps the FrequentHashtagsAdapter for its row; the field stays null until assigned.
 */
package flipboard.gui.circle.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 话题偏好holder
 */
class FrequentHashtagsItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var adapter: FrequentHashtagsAdapter? = null
}
