/*
 * Fills a rectangle in one colour, where each corner can have a quarter circle of its own radius
 * cut away. onBoundsChange rebuilds the path from the bounds size and the four fixed radii, and
 * draw only fills that path. Until bounds are set, nothing is drawn because the path is empty.
 * setAlpha and setColorFilter change the shared paint in place.
 */
package flipboard.gui

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable

/**
 * 任意形状的圆角矩形
 */
class ArcDrawable(
        @JvmField val topLeftRadius: Float = 0f,
        @JvmField val topRightRadius: Float = 0f,
        @JvmField val bottomLeftRadius: Float = 0f,
        @JvmField val bottomRightRadius: Float = 0f,
        @JvmField val color: Int = Color.WHITE
) : Drawable() {
    private val paint: Paint
    private val path: Path
    /**
     * Traces the outline clockwise from the top-left. Each edge stops short of its corner by that
     * corner's radius. An arc whose oval is centred on the bounds corner itself then leads into
     * the next edge, so the corner is scooped inward. For example, with width 100 and
     * topRightRadius 10, the arc runs from (90,0) through about (92.9,7.1) to (100,10), leaving
     * that quarter disc unfilled.
     */
    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        val width = bounds.width().toFloat()
        val height = bounds.height().toFloat()
        path.reset()

        // 上
        path.moveTo(topLeftRadius, 0f)
        path.lineTo(width - topRightRadius, 0f)
        // A zero radius skips the arc. The edge line already ends on the corner in that case,
        // since width minus 0 is width.
        if (topRightRadius > 0f) {
            // 右上角圆角
            path.arcTo(RectF(width - topRightRadius, 0 - topRightRadius, width + topRightRadius, 0 + topRightRadius), 180f, -90f, false)
        }

        // 右
        path.lineTo(width, height - bottomRightRadius)
        if (bottomRightRadius > 0f) {
            // 右下角圆角
            path.arcTo(RectF(width - bottomRightRadius, height - bottomRightRadius, width + bottomRightRadius, height + bottomRightRadius), -90f, -90f, false)
        }

        // 下
        path.lineTo(bottomLeftRadius, height)
        if (bottomLeftRadius > 0f) {
            // 左下角圆角
            path.arcTo(RectF(0 - bottomLeftRadius, height - bottomLeftRadius, 0 + bottomLeftRadius, height + bottomLeftRadius), 0f, -90f, false)
        }

        // 左
        path.lineTo(0f, topLeftRadius)
        if (topLeftRadius > 0f) {
            // 左上角圆角
            path.arcTo(RectF(0 - topLeftRadius, 0 - topLeftRadius, 0 + topLeftRadius, 0 + topLeftRadius), 90f, -90f, false)
        }
        path.close()
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        canvas.drawPath(path, paint)
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun setColorFilter(filter: ColorFilter?) {
        paint.colorFilter = filter
    }

    /**
     * This block runs after the property declarations, which have no initializer, so paint and
     * path are both assigned here before any method uses them.
     */
    init {
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = color
        paint.style = Paint.Style.FILL
        path = Path()
    }
}
