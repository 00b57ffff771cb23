/*
 * Sets offsets for a grid whose items each fill one span, taking the column as position modulo
 * spanCount; the first row gets no top offset, later rows get spacing above, and no item gets a
 * bottom offset.
 */
package flipboard.gui.recyclerutil

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

// Spreads the horizontal spacing of a GridLayoutManager evenly over the columns
class GridLayoutItemDecoration(private val spanCount: Int, private val spacing: Int = 10, private val margin: Int = 1)
    : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // round is the column width once spanCount - 1 gaps are removed, and marginOffset is how
        // much narrower that is than an even share: width 1000, spanCount 3, spacing 10 gives
        // round 326.67 and marginOffset 333 - 326 = 7.
        val round = (parent.width.toFloat() - spacing.toFloat() * (spanCount - 1)) / spanCount
        val marginOffset = (parent.width / spanCount) - round.toInt()
        val position = (view.layoutParams as RecyclerView.LayoutParams).viewAdapterPosition
        if (position < spanCount) {//top edge
            outRect.top = 0
        } else {
            outRect.top = spacing
        }
        if (position % spanCount == 0) {//first
            outRect.left = 0
            outRect.right = marginOffset
        } else if ((position + 1) % spanCount == 0) {// last
            outRect.right = 0
            outRect.left = marginOffset
        } else {
            // In that example the middle column takes 3 on each side, so the three columns lose 7,
            // 6 and 7 pixels.
            if (position % spanCount == 1) {
                outRect.left = spacing - marginOffset
                if ((position + 2) % spanCount == 0) {//center
                    outRect.right = spacing - marginOffset
                } else {
                    outRect.right = spacing / 2
                }
            } else {
                if ((position + 2) % spanCount == 0) {// center
                    outRect.left = spacing / 2
                    outRect.right = spacing - marginOffset
                } else {
                    outRect.left = spacing / 2
                    outRect.right = spacing / 2
                }
            }
        }
        outRect.bottom = 0
    }
}
