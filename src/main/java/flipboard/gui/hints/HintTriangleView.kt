/*
 * Draws a triangle filled with the brand red colour, pointing down. Its base runs along the top
 * edge and its tip sits at the horizontal centre, 70% of the way down. For a 40x20 view the tip
 * lands at (20, 14).
 */
package flipboard.gui.hints

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

import flipboard.cn.R

class HintTriangleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, i: Int = 0) : View(context, attrs, i) {

    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = resources.getColor(R.color.brand_red)
        style = Paint.Style.FILL
    }

    val path = Path()

    override fun onDraw(canvas: Canvas) {
        path.reset()
        path.lineTo(width.toFloat(), 0F)
        path.lineTo(width.toFloat() / 2, height.toFloat() * 0.7F)
        path.close()
        canvas.drawPath(path, paint)
    }
}
