/*
 * Renders a view into a fixed Bitmap through its own Canvas, then copies the pixels into a heap
 * ByteBuffer whose backing array becomes pixels for the renderer. width and height record the area
 * last drawn, which may be smaller than the bitmap.
 */
package flipboard.app.flipping;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Contains the bitmap and buffer for rendering.
 */
public class FlippingBitmap {
    public final Bitmap bitmap;
    public final Canvas canvas;
    public int backgroundColor;

    public ByteBuffer buffer;
    public int width;
    public int height;
    public byte[] pixels;

    public FlippingBitmap(Bitmap bitmap, int backgroundColor) {
        this.bitmap = bitmap;
        this.canvas = new Canvas(bitmap);
        this.backgroundColor = backgroundColor;
        // Sized from getByteCount so that copyPixelsToBuffer always has room for the whole bitmap.
        this.buffer = ByteBuffer.allocate(bitmap.getByteCount());
    }

    /**
     * Draws onto the bitmap but neither erases it nor copies pixels, so pixels still holds the
     * last drawView result.
     */
    public void drawChild(FlippableChild child, int page) {
        width = child.getWidth();
        height = child.getHeight();
        child.drawPage(canvas, page);
    }

    public void drawView(View view, int width, int height) {
        this.width = width;
        this.height = height;
        // A view with a background covers the bitmap itself; otherwise leftover pixels are wiped
        // with the background colour.
        if (view.getBackground() == null) {
            bitmap.eraseColor(backgroundColor);
        }

        int sc = canvas.save();
        // Shifts by the view's scroll so its visible part lands at the origin; restoreToCount
        // undoes this.
        if ((view.getScrollX() | view.getScrollY()) != 0) {
            canvas.translate(-view.getScrollX(), -view.getScrollY());
        }

        // If the view is a FlippingContainer, ensure the child is measured and laid out
        if (view instanceof FlippingContainer) {
            FlippingContainer container = (FlippingContainer) view;
            // When ensureChild returns true, the container is measured and laid out again at its
            // current measured size before drawing.
            if (container.ensureChild()) {
                final int measuredWidth = View.MeasureSpec.makeMeasureSpec(view.getMeasuredWidth(), View.MeasureSpec.EXACTLY);
                final int measuredHeight = View.MeasureSpec.makeMeasureSpec(view.getMeasuredHeight(), View.MeasureSpec.EXACTLY);
                view.measure(measuredWidth, measuredHeight);
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            }

            container.drawChild(canvas);
        } else {
            view.draw(canvas);
        }

        canvas.restoreToCount(sc);
        ((Buffer) buffer).rewind();
        bitmap.copyPixelsToBuffer(buffer);
        // The buffer came from allocate, so array returns the same backing array each time rather
        // than a copy.
        pixels = buffer.array();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Only the drawn width-by-height area goes through the matrix, with filtering.
     */
    public Bitmap getTransformedBitmap(Matrix matrix) {
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    public ByteBuffer getPixelBuffer() {
        // Null until the first drawView; the wrap shares the array rather than copying it.
        return pixels != null ? ByteBuffer.wrap(pixels) : null;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }
}
