/*
 * A ViewPager with swiping turned off. Because scrollLocked is fixed at true, it neither
 * intercepts nor handles touches, so children still receive them and page changes must come from
 * code.
 */
package flipboard.gui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class NoScrollViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {

    private val scrollLocked = true

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if(scrollLocked) {
            false
        } else super.onInterceptTouchEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false also tells the parent that the gesture was not consumed.
        return if(scrollLocked) {
            false
        } else super.onTouchEvent(event)
    }
}
