/*
 * Draws an android.graphics.Movie as a self-animating Drawable. Each draw advances the movie clock
 * by the real time since the last draw, renders the frame into an offscreen bitmap, and scales it
 * to cover the bounds, centered. While running, draw schedules the next invalidate about 44 ms
 * later, so start() begins the loop and stop() ends it after the next frame.
 */
package flipboard.gui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import androidx.annotation.NonNull;

import flipboard.service.FlipboardManager;

public class MovieDrawable extends Drawable implements Animatable {

    private final Movie movie;
    private final Bitmap frameBitmap;
    private final Canvas frameCanvas;
    private final int duration;

    private int elapsedTime;
    private boolean running;
    private long lastDrawTime;
    /**
     * getBounds returns the drawable's own Rect, which setBounds updates in place, so this field
     * follows later bound changes.
     */
    private Rect bounds;

    public MovieDrawable(@NonNull Movie movie) {
        this.movie = movie;
        // RGB_565 has no alpha channel, so transparent areas of a frame are drawn opaque.
        frameBitmap = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.RGB_565);
        frameCanvas = new Canvas(frameBitmap);
        duration = movie.duration();
        bounds = getBounds();
    }

    @Override
    public void start() {
        running = true;
        invalidateSelf();
    }

    @Override public void stop() {
        running = false;
    }

    @Override public boolean isRunning() {
        // A zero duration marks a single-frame movie, which never counts as running, so draw does
        // not reschedule itself for it.
        return movie.duration() > 0 && running;
    }

    @Override public void draw(Canvas canvas) {
        long now = SystemClock.elapsedRealtime();

        // The first draw does not advance the clock because lastDrawTime is still 0. The modulo
        // loops playback: with a 1000 ms duration, 980 ms plus a 44 ms gap becomes 24 ms.
        if (duration > 0 && lastDrawTime > 0) {
            elapsedTime += now - lastDrawTime;
            elapsedTime %= duration;
            movie.setTime(elapsedTime);
        }

        movie.draw(frameCanvas, 0, 0);

        canvas.save();

        int targetWidth = bounds.width();
        int targetHeight = bounds.height();

        // Scale the movie to fill the bounds, centered
        float factor = Math.max((float) targetWidth / movie.width(), (float) targetHeight / movie.height());
        int scaledWidth = (int) (movie.width() * factor);
        int scaledHeight = (int) (movie.height() * factor);
        canvas.translate((targetWidth - scaledWidth) / 2, (targetHeight - scaledHeight) / 2);
        canvas.scale(factor, factor);

        canvas.drawBitmap(frameBitmap, 0, 0, null);
        canvas.restore();

        lastDrawTime = now;

        if (isRunning()) {
            // around 22 fps
            FlipboardManager.instance.postDelayed(new Runnable() {
                @Override
                public void run() {
                    invalidateSelf();
                }
            }, 44);
        }
    }

    /**
     * Alpha and color filters are ignored; frames always draw as rendered.
     */
    @Override public void setAlpha(int alpha) {}

    @Override public void setColorFilter(ColorFilter cf) {}

    @Override public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override public int getIntrinsicWidth() {
        return movie.width();
    }

    @Override public int getIntrinsicHeight() {
        return movie.height();
    }
}
