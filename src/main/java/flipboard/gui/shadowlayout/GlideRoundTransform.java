/*
 * Glide transformation that crops the source bitmap at its own resolution to the output's aspect
 * ratio, centred. It then draws the crop through a clamped bitmap shader into a rounded-rect path
 * with a separate radius per corner. The radii are given for the output size and are scaled to the
 * crop first. The result bitmap comes from Glide's pool and is wrapped so it can go back there.
 * updateDiskCacheKey mixes the class name and the four radii, so different radii are cached
 * separately.
 */
package flipboard.gui.shadowlayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

class GlideRoundTransform implements Transformation<Bitmap> {

    /**
     * Taken from the Glide singleton; used both to obtain the result bitmap and to wrap it for
     * return to the pool.
     */
    public BitmapPool bitmapPool;

    public float topLeftRadius;
    public boolean hasTopLeftRadius;

    public float topRightRadius;
    public boolean hasTopRightRadius;

    public float bottomLeftRadius;
    public boolean hasBottomLeftRadius;

    public float bottomRightRadius;
    public boolean hasBottomRightRadius;

    /**
     * Argument order is top-left, bottom-left, top-right, bottom-right, the same order the disk
     * cache key writes them.
     */
    public GlideRoundTransform(Context context, float topLeftRadius, float bottomLeftRadius, float topRightRadius, float bottomRightRadius) {
        bitmapPool = Glide.get(context).getBitmapPool();

        this.topLeftRadius = topLeftRadius;
        if (topLeftRadius != 0) hasTopLeftRadius = true;

        this.bottomLeftRadius = bottomLeftRadius;
        if (bottomLeftRadius != 0) hasBottomLeftRadius = true;

        this.topRightRadius = topRightRadius;
        if (topRightRadius != 0) hasTopRightRadius = true;

        this.bottomRightRadius = bottomRightRadius;
        if (bottomRightRadius != 0) hasBottomRightRadius = true;
    }

    @Override
    @NonNull
    public Resource<Bitmap> transform(@NonNull Context context, @NonNull Resource<Bitmap> resource, int outputWidth, int outputHeight) {

        Bitmap source = resource.get();

        int width;
        int height;

        // Wider output keeps the full source width and derives the height. For example, source
        // 1000x800 and output 400x200 give 1000x500; a 1000x400 source overflows, so it becomes
        // 400 tall and 800 wide.
        if (outputWidth > outputHeight) {
            float scaleNum = outputHeight / (float) outputWidth;

            width = source.getWidth();
            height = (int) (width * scaleNum);

            if (height > source.getHeight()) {
                height = source.getHeight();
                width = (int) (height * (outputWidth / (float) outputHeight));
            }
        } else if (outputWidth < outputHeight) {
            float scaleNum = outputWidth / (float) outputHeight;

            height = source.getHeight();
            width = (int) (height * scaleNum);

            if (width > source.getWidth()) {
                width = source.getWidth();
                height = (int) (width * (outputHeight / (float) outputWidth));
            }
        } else {
            // Square output uses the shorter source side for both sides, so the source is cropped
            // to a centred square.
            width = Math.min(source.getWidth(), source.getHeight());
            height = width;
        }

        // Radii are given for the output size; scale them to the cropped source size.
        float scale = (float) height / outputHeight;

        // The radii are scaled into locals so the fields stay as given across calls.
        float scaledTopLeftRadius = topLeftRadius * scale;
        // With the 1000x500 crop for a 400x200 output, scale is 2.5, so a radius of 8 becomes 20
        // source pixels.
        float scaledBottomLeftRadius = bottomLeftRadius * scale;
        float scaledTopRightRadius = topRightRadius * scale;
        float scaledBottomRightRadius = bottomRightRadius * scale;


        // A pooled bitmap of the exact crop size and ARGB_8888 config is reused when available;
        // the alpha channel lets the rounded corners be transparent.
        Bitmap result = bitmapPool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Centring offsets for the crop. For example, 1000x500 out of 1000x800 gives 0 and 150, so
        // the shader samples source rows 150 to 649.
        int dstLeft = (source.getWidth() - width) / 2;
        int dstTop = (source.getHeight() - height) / 2;
        // When the crop covers the whole source, the shader needs no translation.
        if (dstLeft != 0 || dstTop != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-dstLeft, -dstTop);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, canvas.getWidth(), canvas.getHeight());
        // Path.addRoundRect takes an x and y radius per corner, clockwise from top-left: top-left,
        // top-right, bottom-right, bottom-left. Equal pairs give circular corners.
        float[] radii = {scaledTopLeftRadius, scaledTopLeftRadius, scaledTopRightRadius, scaledTopRightRadius, scaledBottomRightRadius, scaledBottomRightRadius, scaledBottomLeftRadius, scaledBottomLeftRadius};
        Path path = new Path();
        path.addRoundRect(rectF, radii, Path.Direction.CW);
        canvas.drawPath(path, paint);
        // Wrapping with the pool lets Glide put the result bitmap back into the pool once the
        // resource is released.
        return BitmapResource.obtain(result, bitmapPool);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The class name goes in first so these keys differ from those of other transformations
        // with the same numbers.
        messageDigest.update(GlideRoundTransform.class.getName().getBytes(Key.CHARSET));
        // 16 bytes hold the four 4-byte floats, so any change in a radius changes the key.
        messageDigest.update(ByteBuffer.allocate(16)
                .putFloat(topLeftRadius)
                .putFloat(bottomLeftRadius)
                .putFloat(topRightRadius)
                .putFloat(bottomRightRadius)
                .array());
    }
}
