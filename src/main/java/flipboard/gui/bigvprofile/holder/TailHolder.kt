/*
 * Wraps an item view for a row that needs no binding.
 */
package flipboard.gui.bigvprofile.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class TailHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    companion object
}
