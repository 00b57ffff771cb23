/*
 * Wraps a load-more row view; the holder itself binds no data.
 */
package flipboard.gui.bigvprofile.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class LoadMoreHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object
}
