/*
 * Fetches an image by URL and paints it scaled into the drawable's bounds, either filling them or
 * as a circle. The constructor starts a load resized to 200 by 200. The callback stores the
 * bitmap, builds a BitmapShader whose matrix fits the image into the current bounds, and
 * invalidates. setBounds rebuilds the shader whenever a bitmap exists, so scaling follows later
 * size changes. Until the bitmap arrives, nothing is drawn and the intrinsic size is -1.
 */
package flipboard.gui;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import flipboard.app.FlipboardApplication;
import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.toolbox.AndroidUtil;
import flipboard.util.Load;

/*
 * Implements Drawable using a URL bitmap
 */
public class UrlDrawable extends Drawable {

    public Bitmap bitmap;
    public Paint paint = new Paint();
    public boolean circular;

    public UrlDrawable(String url) {
        Load.with(FlipboardApplication.instance).asBitmap().load(url).resize(200, 200).fetchBitmap(new ObserverAdapter<Bitmap>() {
            @Override
            public void onNext(Bitmap originalBitmap) {
                onBitmapDownloaded(originalBitmap);
            }
        });
    }

    public void onBitmapDownloaded(Bitmap bitmap) {
        // The bitmap callback is expected on the main thread, and the assertion checks this.
        AndroidUtil.assertOnMainThread("UrlDrawable:handleDownloadedBitmap");
        this.bitmap = bitmap;
        updateShader(bitmap);
        invalidateSelf();
    }

    /**
     * Scales the bitmap into the current bounds through a shader.
     */
    public final void updateShader(@NonNull Bitmap original) {
        RectF from = new RectF(0, 0, original.getWidth(), original.getHeight());
        RectF to = new RectF(0, 0, getBounds().width(), getBounds().height());
        Matrix rect = new Matrix();
        // CENTER keeps the aspect ratio and centres the image, for example a 200 by 100 bitmap in
        // 100 by 100 bounds scales by 0.5 and covers y 25 to 75.
        rect.setRectToRect(from, to, Matrix.ScaleToFit.CENTER);

        // Now the image setup.
        BitmapShader s = new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        s.setLocalMatrix(rect);

        paint.setAntiAlias(true);
        paint.setShader(s);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (hasBitmap()) {
            if (circular) {
                // The radius comes from the width alone, centred in the bounds.
                canvas.drawCircle(getBounds().width() / 2.0f, getBounds().height() / 2.0f, getBounds().width() / 2.0f, paint);
            } else {
                canvas.drawPaint(paint);
            }
        }
    }

    @Override
    @TargetApi(19)
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    @TargetApi(21)
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // The result is opaque only when a bitmap has loaded and it has no alpha channel.
        return hasBitmap() && !bitmap.hasAlpha() ? PixelFormat.OPAQUE : PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return hasBitmap() ? bitmap.getWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return hasBitmap() ? bitmap.getHeight() : -1;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        if (hasBitmap()) {
            updateShader(bitmap);
        }
    }

    public boolean hasBitmap() {
        return bitmap != null;
    }
}
