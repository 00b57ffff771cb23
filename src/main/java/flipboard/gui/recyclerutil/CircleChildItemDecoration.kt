/*
 * Gives list items spacing from the item's adapter position and the attached adapter's item count;
 * the adapter must be set, or the non-null assertion throws.
 */
package flipboard.gui.recyclerutil

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import flipboard.util.dpToPx

// Top spacing for every item, bottom spacing for all but the last one
class CircleChildItemDecoration(private val context: Context) : RecyclerView.ItemDecoration() {
    private val topSpacing = context.dpToPx(12F)
    private val bottomSpacing = context.dpToPx(12F)
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val childAdapterPosition = parent.getChildAdapterPosition(view)
        val adapter = parent.adapter!!
        val itemCount = adapter.itemCount
        // With 3 items, positions 0 and 1 get 12 dp above and below, while position 2 gets only
        // the 12 dp above.
        if (childAdapterPosition + 1 < itemCount && itemCount > 1) {
            outRect.set(0, topSpacing, 0, bottomSpacing)
        } else {
            outRect.set(0, topSpacing, 0, 0)
        }
    }
}
