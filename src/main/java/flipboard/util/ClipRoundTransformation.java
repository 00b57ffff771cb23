/*
 * A Glide transformation that cuts a centered circle from a bitmap, with a diameter equal to the
 * source's shorter side. The output bitmap comes from Glide's pool when possible and is drawn
 * through a clamped shader. A fixed id string feeds the disk cache key, so every instance maps to
 * the same cache entries.
 */
package flipboard.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class ClipRoundTransformation implements Transformation<Bitmap> {

    private final BitmapPool bitmapPool;

    public ClipRoundTransformation(Context context) {
        bitmapPool = Glide.get(context).getBitmapPool();
    }

    @Override
    public final Resource<Bitmap> transform(Context context, Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        // outWidth and outHeight are ignored; the output is square and sized from the source, e.g.
        // 300×200 gives 200×200.
        int size = Math.min(sourceWidth, sourceHeight);

        Bitmap target = bitmapPool.get(size, size, Bitmap.Config.ARGB_8888);
        // A null from the pool falls back to a newly allocated bitmap.
        if (target == null) {
            target = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        final BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        if (sourceWidth != sourceHeight) {
            // Shift the shader so the circle is cut from the center of the source.
            Matrix matrix = new Matrix();
            // Example: for 300×200 the shader moves by (-50, 0), so source columns 50 to 249 fill
            // the square. Integer division drops the odd pixel, e.g. a 101 px excess shifts by 50.
            matrix.setTranslate(-(sourceWidth - size) / 2, -(sourceHeight - size) / 2);
            shader.setLocalMatrix(matrix);
        }
        Paint paint = new Paint();
        paint.setShader(shader);
        paint.setAntiAlias(true);

        float r = size / 2f;
        Canvas canvas = new Canvas(target);
        // A circle of radius size/2 centered at (r, r) touches all four sides of the square
        // output.
        canvas.drawCircle(r, r, r, paint);
        // The returned resource gives the target back to the pool when it is released.
        return BitmapResource.obtain(target, bitmapPool);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The id is hashed as UTF-8 bytes.
        messageDigest.update(getId().getBytes(Charset.forName("UTF-8")));
    }

    public final String getId() {
        return "ClipRoundTransformation()";
    }
}
