/*
 * Draws a view into a new RGB_565 bitmap of the view's current size, on a white background.
 */
package flipboard.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View

class BitmapUtils {

    companion object {
        fun createBitmapFromView(v: View): Bitmap {
            val w = v.width
            val h = v.height
            // A view that has not been laid out has zero width or height, and createBitmap then
            // throws.
            val bmp: Bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565)
            val c = Canvas(bmp)
            c.drawColor(Color.WHITE) /* 画布先填充白色 */
            v.draw(c)
            return bmp
        }
    }
}
