/*
 * Makes smooth scrolls end with the target item centered in the RecyclerView rather than snapped
 * to an edge. Each smoothScrollToPosition call builds a fresh inner scroller, which borrows the
 * outer manager's scroll-vector computation to know which way to travel before the target view
 * exists.
 */
package flipboard.gui.bigvcomment.manager

import android.content.Context
import android.graphics.PointF
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

// 继承 LinearLayoutManager
open class LinearLayoutManagerWithScrollMiddle(context: Context) : LinearLayoutManager(context) {

    override fun smoothScrollToPosition(
        recyclerView: RecyclerView,
        state: RecyclerView.State?,
        position: Int
    ) {
        // 使用自定义的 SmoothScroller
        val middleSmoothScroller = MiddleSnappedSmoothScroller(recyclerView.context)
        middleSmoothScroller.targetPosition = position
        startSmoothScroll(middleSmoothScroller)
    }

    // 自定义 SmoothScroller
    inner class MiddleSnappedSmoothScroller(context: Context) : LinearSmoothScroller(context) {
        override fun calculateDtToFit(
            viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int
        ): Int {
            var viewLength = viewEnd - viewStart
            var boxLength = boxEnd - boxStart
            // Returns the shift that puts the view's midpoint on the box's midpoint, ignoring
            // snapPreference: box 0..1000 and view 1200..1400 give 500 - 1300 = -800.
            return boxStart + boxLength / 2 - (viewStart + viewLength / 2)
        }

        override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
            return this@LinearLayoutManagerWithScrollMiddle.computeScrollVectorForPosition(
                targetPosition
            )
        }
    }
}
