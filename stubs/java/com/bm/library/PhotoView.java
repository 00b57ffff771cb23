// Stand-in for bm PhotoView (com.bm.library, not on Maven Central): an ImageView that, once enabled,
// zooms with a pinch (1x to 3x, about the fingers), zooms in and out with a double tap, and pans
// while zoomed.
package com.bm.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2.5f;
    private boolean enabled;
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomTo(scale > 1f ? 1f : DOUBLE_TAP_SCALE, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scale <= 1f) return false;
                setTranslationX(clamp(getTranslationX() - dx * scale, getWidth()));
                setTranslationY(clamp(getTranslationY() - dy * scale, getHeight()));
                return true;
            }
        });
    }

    /** Turns the zoom gestures on. */
    public void enable() {
        enabled = true;
    }

    public void disenable() {
        enabled = false;
        zoomTo(1f, getWidth() / 2f, getHeight() / 2f);
    }

    /**
     * This stub zooms by scaling and moving the whole view with setScaleX/setTranslationX, so
     * those view properties change; the library's PhotoView zooms through the image matrix and
     * leaves the view's own transform alone.
     */
    private void zoomTo(float newScale, float focusX, float focusY) {
        newScale = Math.max(1f, Math.min(MAX_SCALE, newScale));
        setPivotX(getWidth() / 2f);
        setPivotY(getHeight() / 2f);
        float factor = newScale / scale;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        scale = newScale;
        setScaleX(scale);
        setScaleY(scale);
        if (scale == 1f) {
            setTranslationX(0);
            setTranslationY(0);
        } else {
            setTranslationX(clamp((getTranslationX() - (focusX - cx)) * factor + (focusX - cx), getWidth()));
            setTranslationY(clamp((getTranslationY() - (focusY - cy)) * factor + (focusY - cy), getHeight()));
        }
    }

    private float clamp(float translation, int size) {
        float max = (scale - 1f) * size / 2f;
        return Math.max(-max, Math.min(max, translation));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) return super.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
