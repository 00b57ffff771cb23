/*
 * Plain holder for a grid cell; the adapter looks up its icon by id.
 */
package flipboard.test.bottomsheet

import androidx.recyclerview.widget.RecyclerView
import android.view.View

class BottomSheetItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    companion object {

    }
}
