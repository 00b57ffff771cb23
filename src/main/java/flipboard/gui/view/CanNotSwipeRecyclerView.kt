/*
 * A RecyclerView that reports touch phases to optional callbacks: one runs on down and move, the
 * other on up and cancel. It blocks no events, because every event still reaches the super call.
 */
package flipboard.gui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class CanNotSwipeRecyclerView : RecyclerView {

    var downMoveCallback: (() -> Unit)? = null
    var upCancelCallback: (() -> Unit)? = null

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // A null event matches no branch and goes straight to the super call.
        when (ev?.action) {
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
