/*
 * Draws a red bar that covers part of the view, with its side and size taken from indicatorItem.
 * Setting that property invalidates the view, so every new item the tab adapter assigns is
 * redrawn.
 */
package flipboard.gui.multiplelinetab

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class ResizableIndicatorLine @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {
    val paint = Paint()
    var indicatorItem: IndicatorItem? = null
        set(value) {
            field = value
            invalidate()
        }

    init {
        paint.color = Color.parseColor("#E12828")
        paint.flags = Paint.ANTI_ALIAS_FLAG
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // direction 0 fills from the right edge, direction 1 from the left edge
        when (indicatorItem?.direction) {
            0 -> {
                indicatorItem?.progress?.let {
                    // Example: width 100 and progress 0.3 draw from x 70 to x 100.
                    canvas?.drawRect(width * (1 - it), 0f, width.toFloat(), height.toFloat(), paint)
                }
            }
            1 -> {
                indicatorItem?.progress?.let {
                    // Example: width 100 and progress 0.3 cover x 0 to x 30.
                    canvas?.drawRect(0f, 0f, width * it, height.toFloat(), paint)
                }
            }
        }
    }
}
