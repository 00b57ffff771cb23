/*
 * Holds the trailing more row; its refresh click is wired by DailyVideoAdapter.
 */
package flipboard.gui.dailyvideo

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class MoreVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
}
