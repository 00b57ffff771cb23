/*
 * Lets several touch listeners compete for one gesture. ACTION_DOWN resets the claim, and each
 * event is offered to the listeners in array order until one returns true. That listener then
 * receives the rest of the gesture alone, while the others receive a synthetic ACTION_CANCEL.
 */
package flipboard.gui;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

public class CompositeTouchHandler implements View.OnTouchListener {
    public View.OnTouchListener[] listeners;
    public View.OnTouchListener activeListener;

    public CompositeTouchHandler(View.OnTouchListener... listeners) {
        this.listeners = listeners;
    }

    public final void dispatchCancel(View view, MotionEvent event) {
        // A copy is turned into a cancel event so the caller's event is left as it is, and the
        // copy is recycled afterwards.
        MotionEvent cancelEvent = MotionEvent.obtain(event);
        cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
        for (View.OnTouchListener onTouchListener : listeners) {
            if (onTouchListener != activeListener) {
                onTouchListener.onTouch(view, cancelEvent);
            }
        }
        cancelEvent.recycle();
    }

    @Override
    public boolean onTouch(View view, @NonNull MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activeListener = null;
        }
        if (activeListener == null) {
            for (View.OnTouchListener lnr : listeners) {
                if (lnr.onTouch(view, event)) {
                    activeListener = lnr;
                    dispatchCancel(view, event);
                    break;
                }
            }
        } else {
            activeListener.onTouch(view, event);
        }
        // Returns true only once some listener has claimed the gesture.
        return activeListener != null;
    }
}
