/*
 * A holder with no binding logic. Its protected constructor limits creation to the class itself.
 */
package flipboard.gui.circle.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class HashTagItemViewHolder protected constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
    companion object
}
