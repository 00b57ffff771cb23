/*
 * Scales a view to pressScale on touch down and back to full size on up or cancel, deferring the
 * release until the press animation has ended so the release does not cut the press short.
 */
package flipboard.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.View;

/** This class is used when you want to add a simple scale up / down animation to a view when it is pressed */
public class TouchFeedbackHelper {
    /**
     * True while the press animation runs; a release that arrives during it sets releasePending
     * instead of animating.
     */
    public boolean pressed = false;
    public boolean releasePending = false;
    public final View view;
    public final float pressScale;
    public final long animDuration;

    public TouchFeedbackHelper(View view, float scale, long duration) {
        this.view = view;
        pressScale = scale;
        animDuration = duration;
    }

    /**
     * The end listener clears pressed and runs any deferred release.
     */
    public final void animatePress() {
        pressed = true;
        view.animate()
                .scaleX(pressScale)
                .scaleY(pressScale)
                .setDuration(animDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        pressed = false;
                        if (releasePending) {
                            releasePending = false;
                            animateRelease();
                        }
                    }
                });
    }

    public void animateRelease() {
        view.animate().scaleX(1f).scaleY(1f).setDuration(animDuration);
    }

    public void onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                animatePress();
                break;
            // Up and cancel are handled the same way.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressed) {
                    releasePending = true;
                } else {
                    animateRelease();
                }
                break;
            default:
                break;
        }
    }
}
