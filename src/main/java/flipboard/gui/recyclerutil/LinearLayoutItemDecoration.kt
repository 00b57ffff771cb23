/*
 * Adds spacing after every item except the last: below it in a vertical LinearLayoutManager, and
 * to its right otherwise; an adapter must be attached.
 */
package flipboard.gui.recyclerutil

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class LinearLayoutItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

    /**
     * Only a LinearLayoutManager, or a subclass, with VERTICAL orientation counts as vertical; any
     * other manager, or none, falls through to the horizontal offsets.
     */
    fun isVertical(view: RecyclerView): Boolean {
        val manager = view.layoutManager
        return if (manager is LinearLayoutManager && manager.orientation == LinearLayoutManager.VERTICAL) {
            true
        } else {
            false
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val childAdapterPosition = parent.getChildAdapterPosition(view)
        val adapter = parent.adapter!!
        val itemCount = adapter.itemCount
        if(isVertical(parent)) {
            // With 4 items and spacing 8, positions 0 to 2 get 8 and position 3 gets nothing, so
            // no gap trails the list.
            if ((childAdapterPosition+1) < itemCount) {
                outRect.set(0, 0, 0, spacing)
            } else {
                outRect.set(0, 0, 0, 0)
            }
        } else {
            if ((childAdapterPosition+1) < itemCount) {
                outRect.set(0, 0, spacing, 0)
            } else {
                outRect.set(0, 0, 0, 0)
            }
        }
    }
}
