/*
 * Tracks the vertical scroll offset for rows of differing heights by remembering each laid-out
 * row's height by adapter position. After every layout pass onLayoutCompleted records the visible
 * children; computeVerticalScrollOffset then adds how far the first visible row has slid above the
 * top to the stored heights of all earlier positions.
 */
package flipboard.gui.bigvcomment.manager

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class TotalYLinearLayout(context: Context) : LinearLayoutManagerWithScrollMiddle(context) {

    val heightMap = HashMap<Int, Int>()

    override fun computeVerticalScrollOffset(state: RecyclerView.State): Int {
        //没有子 view 时偏移为 0
        return if (childCount == 0) {
            0
        } else try {
            //1,获取可见的第一个 item position
            val firstVisibleItem = findFirstVisibleItemPosition()
            //2,获取可见的第一个 item 对应 view
            val firstVisibleView = findViewByPosition(firstVisibleItem)

            //3,第一个可见 item 顶部的偏移（即它已滑出的距离）
            var totalY = -firstVisibleView!!.y
            //4,累加第一个可见 item 之前记录的 heightMap，得出 totalY
            for (i in 0 until firstVisibleItem) {
                // Positions never laid out add nothing. Heights 300 and 250 for positions 0 and 1,
                // with row 2 at y -40, give 40 + 300 + 250 = 590.
                if (heightMap[i] != null) {
                    totalY += heightMap[i]!!
                }
            }
            totalY.toInt()
        } catch (e: Exception) {
            0
        }
    }

    override fun onLayoutCompleted(state: RecyclerView.State?) {
        super.onLayoutCompleted(state)
        //存放 item 的高度
        val childCount = childCount
        for (i in 0 until childCount) {
            val child: View? = getChildAt(i)
            heightMap[getPosition(child!!)] = child.height
        }
    }
}
