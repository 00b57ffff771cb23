/*
 * Spaces a vertical list by position: the first item gets 12 dp above and 24 dp below, middle
 * items 24 dp below, and the last 12 dp below; an adapter must be attached.
 */
package flipboard.gui.recyclerutil

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import flipboard.util.dpToPx

class CircleItemDecoration(private val context: Context) : RecyclerView.ItemDecoration() {
    private val topSpacing = context.dpToPx(12F)
    private val bottomSpacing = context.dpToPx(12F)
    private val itemSpacing = context.dpToPx(24F)
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        var childAdapterPosition = parent.getChildAdapterPosition(view)
        val adapter = parent.adapter!!
        val itemCount = adapter.itemCount
        if (childAdapterPosition == 0) {
            // first
            outRect.set(0, topSpacing, 0, itemSpacing)
        } else if ((++childAdapterPosition) < itemCount) {
            // middle
            outRect.set(0, 0, 0, itemSpacing)
        } else {
            // last
            outRect.set(0, 0, 0, bottomSpacing)
        }
    }
}
