/*
 * Turns a sideways drag on one view into a swipe-to-dismiss gesture. Each touch event updates
 * shared state: the down position, whether a swipe has begun, and a velocity tracker that exists
 * only between a down the callback allows and the following up or cancel. While dragging, the view
 * follows the finger and fades. On release, distance or fling speed decides whether it slides off
 * and goes to the callback or animates back.
 */
package flipboard.gui.swipe;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Lets a view be swiped sideways off its place. A swipe past a third of the view's width, or a
 * fling the same way, slides it out, puts it back in place (still transparent) and hands it to the
 * callback; a shorter swipe springs it back.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {

    public interface DismissCallback {
        boolean canDismiss();

        void onDismiss(View view);
    }

    private final View view;
    private final DismissCallback callback;
    private final int slop;
    private final int minFlingVelocity;
    private final long animationTime;
    private float downX;
    private boolean swiping;
    private VelocityTracker velocityTracker;

    public SwipeDismissTouchListener(View view, DismissCallback callback) {
        ViewConfiguration configuration = ViewConfiguration.get(view.getContext());
        this.view = view;
        this.callback = callback;
        slop = configuration.getScaledTouchSlop();
        // The fling bar is sixteen times the system minimum, so a system minimum of 50 px/s gives
        // 800 px/s.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
        animationTime = view.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    private void trackMovement(MotionEvent event) {
        // The event is in the view's own coordinates, which move with the view; adding the
        // translation measures the finger against a fixed frame.
        MotionEvent copy = MotionEvent.obtain(event);
        copy.offsetLocation(view.getTranslationX(), 0f);
        velocityTracker.addMovement(copy);
        copy.recycle();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // This is computed for every action, but it is meaningful only after a down has set downX.
        float deltaX = event.getRawX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                swiping = false;
                // Without a tracker, every later event in this gesture returns false, so a refused
                // view is never dragged.
                if (callback.canDismiss()) {
                    velocityTracker = VelocityTracker.obtain();
                    trackMovement(event);
                }
                // Returning false lets the view's own touch handling run, so presses and clicks
                // still work before a swipe starts.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (velocityTracker == null) {
                    return false;
                }
                trackMovement(event);
                if (!swiping && Math.abs(deltaX) > slop) {
                    swiping = true;
                    // This keeps a scrolling parent from taking over the gesture mid-swipe.
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    // The view gets a cancel so the press does not end as a click.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    view.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    view.setTranslationX(deltaX);
                    // With a width of 300 and a drag of 150, alpha is 0.5; at 300 or more it stays
                    // at 0.
                    view.setAlpha(Math.max(0f, 1f - Math.abs(deltaX) / view.getWidth()));
                }
                return swiping;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker == null) {
                    return false;
                }
                boolean dismiss = false;
                // A cancel never dismisses; it only springs the view back if it was swiping.
                if (swiping && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    trackMovement(event);
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocityX = velocityTracker.getXVelocity();
                    // With a width of 300, a 120 px drag dismisses. A 40 px rightward drag
                    // dismisses only with a velocity above the bar that also points right.
                    dismiss = Math.abs(deltaX) > view.getWidth() / 3f
                            || (Math.abs(velocityX) > minFlingVelocity && (velocityX > 0) == (deltaX > 0));
                }
                velocityTracker.recycle();
                velocityTracker = null;
                if (dismiss) {
                    view.animate().translationX(deltaX > 0 ? view.getWidth() : -view.getWidth()).alpha(0f).setDuration(animationTime)
                            .withEndAction(() -> {
                                // Translation is reset before the callback, but alpha stays at 0.
                                view.setTranslationX(0f);
                                callback.onDismiss(view);
                            });
                } else if (swiping) {
                    view.animate().translationX(0f).alpha(1f).setDuration(animationTime);
                }
                // Reporting the swipe as handled keeps the view from treating the up as a click.
                boolean handled = swiping;
                swiping = false;
                return handled;
            default:
                return false;
        }
    }
}
