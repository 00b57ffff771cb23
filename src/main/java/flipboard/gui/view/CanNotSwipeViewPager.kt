/*
 * A ViewPager that reports touch phases to optional callbacks, with one for down and move and one
 * for up and cancel. Every event still goes to normal ViewPager dispatch.
 */
package flipboard.gui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class CanNotSwipeViewPager(context: Context, attrs: AttributeSet?)
    : ViewPager(context, attrs) {

    var downMoveCallback: (() -> Unit)? = null
    var upCancelCallback: (() -> Unit)? = null

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        when (ev?.action) {
            // This runs on every move event, so the callback can fire many times during one
            // gesture.
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                downMoveCallback?.invoke()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                upCancelCallback?.invoke()
            }
        }
        return super.dispatchTouchEvent(ev)
    }
}
