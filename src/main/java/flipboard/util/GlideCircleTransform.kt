/*
 * Crops the middle square of an image into a circle for Glide, with an optional border. transform
 * paints the square through a shader, and equals, hashCode and updateDiskCacheKey all use only ID,
 * border width and colour, so Glide's caches treat two instances with the same settings as the
 * same transformation.
 */
package flipboard.util

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Cuts the image to a circle from its centre and rings it with a border of the given width (in
 * pixels) and colour; a width of 0 draws no border.
 */
class GlideCircleTransform(private val borderWidth: Int, private val borderColor: Int) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val size = Math.min(toTransform.width, toTransform.height)
        val result = pool.get(size, size, Bitmap.Config.ARGB_8888)
        val shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        shader.setLocalMatrix(Matrix().apply {
            // Shifts the image so its centred square starts at the origin: for a 200x100 image,
            // size is 100 and the shift is (-50, 0).
            setTranslate(-(toTransform.width - size) / 2f, -(toTransform.height - size) / 2f)
        })
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.shader = shader }
        val radius = size / 2f
        val canvas = Canvas(result)
        canvas.drawCircle(radius, radius, radius, paint)
        if (borderWidth > 0) {
            val border = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.STROKE
                strokeWidth = borderWidth.toFloat()
                color = borderColor
            }
            // A stroke is centred on its path, so the radius shrinks by half the width to keep the
            // border inside: size 100 and width 4 give radius 48, drawn from 46 to 50.
            canvas.drawCircle(radius, radius, radius - borderWidth / 2f, border)
        }
        return result
    }

    override fun equals(other: Any?): Boolean =
        other is GlideCircleTransform && other.borderWidth == borderWidth && other.borderColor == borderColor

    /**
     * Uses the same fields as equals, so equal transforms give equal hashes.
     */
    override fun hashCode(): Int = ID.hashCode() * 31 * 31 + borderWidth * 31 + borderColor

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Changing the width or colour changes this key, so those images are cached apart on disk.
        messageDigest.update("$ID;$borderWidth;$borderColor".toByteArray(Charsets.UTF_8))
    }

    private companion object {
        const val ID = "flipboard.util.GlideCircleTransform"
    }
}
