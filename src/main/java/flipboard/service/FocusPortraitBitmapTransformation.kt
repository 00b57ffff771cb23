/*
 * Crops a bitmap to the output aspect ratio for Glide, keeping the full width and choosing a
 * vertical window centred on a fractional focus point and clamped to the source. The window is
 * then scaled onto an output bitmap, taken from the pool when possible. transform computes the
 * window and builds the matrix, and drawWithMatrix paints through it. The focus point feeds the
 * cache key, equals and hashCode, so transformations with different focus points are cached
 * separately.
 */
package flipboard.service

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import flipboard.tools.Loggable
import flipboard.util.logD
import java.security.MessageDigest
import kotlin.math.max
import kotlin.math.min

class FocusPortraitBitmapTransformation(
        context: Context?,
        private val focusPoint: PointF
) : BitmapTransformation(), Loggable {

    companion object {
        private const val ID = "FocusPortraitBitmapTransformation"
        private const val PAINT_FLAGS = Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG
    }

    private val paint = Paint(PAINT_FLAGS)

    override fun transform(bitmapPool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        logD(this, "transform bitmap.width=${toTransform.width};bitmap.height=${toTransform.height};outWidth=$outWidth;outHeight=$outHeight")
        // Cross-multiplication compares the exact ratios, so the source is returned as is only
        // when it already has the output aspect.
        if (toTransform.width.toLong() * outHeight == outWidth.toLong() * toTransform.height) return toTransform
        // This is the number of source rows that match the output aspect at the source width, and
        // integer division truncates it before the float conversion; for example, width 1000 and
        // output 500x250 give 500.
        val desiredHeight = (toTransform.width * outHeight / outWidth).toFloat()
        val focusY = toTransform.height * focusPoint.y
        //focusY - desiredHeight / 2 <0 , should not blank area
        val startY = max(0f, min(focusY - desiredHeight / 2, toTransform.height - desiredHeight))
        val endY: Float
        if (startY == 0f) {
            endY = desiredHeight
        } else {
            //focusY - desiredHeight / 2 > 0, window kept inside the source height
            endY = startY + desiredHeight
        }
        logD(this, "transform startY=$startY;endY=$endY;desiredHeight=$desiredHeight;focusY=$focusY")

        val config = toTransform.config ?: Bitmap.Config.ARGB_8888

        val avalicableBitmap = bitmapPool.get(outWidth, outHeight, config)

        // A new bitmap of the output size is allocated only when the pool yields none.
        val removeBoxBitmap = avalicableBitmap ?: Bitmap.createBitmap(outWidth, outHeight, config)
        // Copies the source's alpha flag onto the target so that transparent images stay
        // transparent.
        TransformationUtils.setAlpha(toTransform, removeBoxBitmap)

        val matrix = Matrix()
        // CENTER keeps proportions, and because the window already has the output aspect, it fills
        // the whole output.
        matrix.setRectToRect(
                RectF(0f, startY, toTransform.width.toFloat(), endY),
                RectF(0f, 0f, outWidth.toFloat(), outHeight.toFloat()),
                Matrix.ScaleToFit.CENTER
        )

        drawWithMatrix(toTransform, removeBoxBitmap, matrix)

        if (avalicableBitmap != null && avalicableBitmap != removeBoxBitmap) {
            bitmapPool.put(avalicableBitmap)
        }
        return removeBoxBitmap
    }

    fun drawWithMatrix(inBitmap: Bitmap, targetBitmap: Bitmap, matrix: Matrix) {
        try {
            val canvas = Canvas(targetBitmap)
            canvas.drawBitmap(inBitmap, matrix, paint)
            // Detaches the canvas from the target once drawing is done.
            canvas.setBitmap(null)
        } finally {
        }
    }

    override val logName = ID

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The key is the class name together with the focus point.
        messageDigest.update(getCacheKey().toByteArray())
    }

    fun getCacheKey(): String {
        return javaClass.name + ";" + focusPoint.x + ";" + focusPoint.y
    }

    /**
     * Only the focus coordinates are compared, in line with the cache key.
     */
    override fun equals(other: Any?): Boolean {
        return other is FocusPortraitBitmapTransformation &&
                other.focusPoint.x == focusPoint.x && other.focusPoint.y == focusPoint.y
    }

    override fun hashCode(): Int {
        return getCacheKey().hashCode()
    }
}
