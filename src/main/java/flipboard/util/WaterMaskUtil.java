package flipboard.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/** Builds the watermark put on downloaded pictures: a view drawn to a bitmap, scaled, and painted onto the picture. */
public class WaterMaskUtil {

    /** Draws a view that is not on screen at its natural size. */
    public static Bitmap viewToBitmap(View view) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, width), Math.max(1, height), true);
    }

    /** A copy of the picture with the watermark in its bottom right corner, paddingRight and paddingBottom pixels in from the edges. */
    public static Bitmap drawWatermark(Context context, Bitmap picture, Bitmap watermark, int paddingRight, int paddingBottom) {
        Bitmap result = picture.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawBitmap(watermark, result.getWidth() - watermark.getWidth() - paddingRight, result.getHeight() - watermark.getHeight() - paddingBottom, null);
        return result;
    }
}
