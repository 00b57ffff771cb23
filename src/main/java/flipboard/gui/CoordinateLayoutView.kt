/*
 * Positions children by fractions of this frame's size: addViewAt waits for post, turns the
 * fractions into top-left margins and a size, then adds the view.
 */
package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

class CoordinateLayoutView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    fun addViewAt(view: View, xPercent: Float, yPercent: Float, widthPercent: Float, heightPercent: Float) {
        post {
            // Fractions are relative to this view's width and height at the time the runnable runs

            val x = xPercent * width
            // For example, a yPercent of 0.25 on a frame 800 px tall gives a top margin of 200,
            // with toInt truncating any fraction.
            val y = yPercent * height

            val w = widthPercent * width
            val h = heightPercent * height

            // The view must already carry MarginLayoutParams, or the cast throws; its right and
            // bottom margins keep their old values.
            val lp = view.layoutParams as ViewGroup.MarginLayoutParams

            lp.setMargins(x.toInt(), y.toInt(), lp.rightMargin, lp.bottomMargin)
            lp.width = w.toInt()
            lp.height = h.toInt()

            view.layoutParams = lp

            addView(view)
        }
    }
}
