package flipboard.widget

import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable

/**
 * Selected-tab indicator of a fixed [width] in pixels, centred in the bounds the TabLayout gives it,
 * with round ends. Its colour is the tint the TabLayout sets (tabIndicatorColor).
 */
class IndicatorDrawable(private val width: Int) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()

    override fun draw(canvas: Canvas) {
        val left = bounds.exactCenterX() - width / 2f
        rect.set(left, bounds.top.toFloat(), left + width, bounds.bottom.toFloat())
        val radius = bounds.height() / 2f
        canvas.drawRoundRect(rect, radius, radius, paint)
    }

    override fun setTintList(tint: ColorStateList?) {
        tint?.let { paint.color = it.getColorForState(state, it.defaultColor) }
        invalidateSelf()
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
