/*
 * Extends ScrollView to call a listener when scrolling reaches the end of the content. Each scroll
 * change checks the last child's position, and the calls are limited by a timestamp so a fling
 * that settles at the bottom does not trigger it over and over.
 */
package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ScrollView

class FLScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0):ScrollView(context, attrs, defStyleAttr){
    var onReachBottomListener: OnReachBottomListener? = null
    private val scrollInterval = 500
    private var lastScrollTime = 0L
    interface OnReachBottomListener {
        fun onReachBottom()
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        if (onReachBottomListener != null && isAtBottom()) {
            val currentTime = System.currentTimeMillis()
            // The listener runs at most once per 500 ms. For example, bottom hits at 1000 and 1300
            // ms give one call, and a hit at 1600 ms gives another.
            if (currentTime - lastScrollTime > scrollInterval) {
                lastScrollTime = currentTime
                onReachBottomListener?.onReachBottom()
            }
        }
    }

    fun isAtBottom(): Boolean {
        val view: View = getChildAt(childCount - 1)
        // Child bottom 2000, height 800 and scrollY 1200 give diff 0, which counts as the bottom.
        // Only an exact match counts.
        val diff = view.bottom - (height + scrollY)
        return diff == 0
    }
}
