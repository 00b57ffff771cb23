/*
 * Measures a view at an exact width with a very loose height limit, so its measured height can be
 * read afterwards.
 */
package flipboard.util

import android.view.View

class MeasureViewUtils {
    companion object {
        //在这个方法里调用负责内容显示的视图的measure方法

        fun measureView(view: View, width: Int) {
            val widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
            //只测高度，所以高度几乎不限制
            val heightSpec =
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST)
            view.measure(widthSpec, heightSpec)
        }
    }

}
