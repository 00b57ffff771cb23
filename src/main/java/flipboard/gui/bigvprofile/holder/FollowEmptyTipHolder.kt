/*
 * Wraps a row view for a RecyclerView, with no binding logic.
 */
package flipboard.gui.bigvprofile.holder

import androidx.recyclerview.widget.RecyclerView
import android.view.View

class FollowEmptyTipHolder(view: View) : RecyclerView.ViewHolder(view) {
    companion object

}
