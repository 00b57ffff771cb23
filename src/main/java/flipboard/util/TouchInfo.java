/*
 * Tracks one touch gesture from its down event: it sums raw X and Y movement, records whether more
 * than one pointer was ever down, and decides whether a horizontal move counts as a fling. The
 * constructor registers the instance with FlipboardManager and fills the static thresholds on
 * first use. handleMove is then fed each move event until it cancels or reports a fling.
 */
package flipboard.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import flipboard.service.FlipboardManager;

public class TouchInfo {
    public final long downTime;
    public final Context context;
    public final boolean swipeEnabled;
    public final boolean flingAllowed;

    public float totalDeltaX;
    public float totalDeltaY;
    public float lastRawX;
    public float lastRawY;
    public boolean cancelled;
    public boolean multiPointer;
    public int startPointerCount;
    public boolean flung;

    /**
     * Shared across instances and set once, on first construction, from the system touch slop; a
     * swipeThreshold of 0 means not yet set.
     */
    public static float displayDensity;
    public static int swipeThreshold;
    public static int tapSlop;

    public TouchInfo(MotionEvent event, boolean swipeEnabled, boolean flingAllowed) {
        this.swipeEnabled = swipeEnabled;
        this.flingAllowed = flingAllowed;
        downTime = event.getEventTime();
        context = FlipboardManager.instance.getContext();
        lastRawX = event.getRawX();
        lastRawY = event.getRawY();
        FlipboardManager.instance.setTouchInfo(this);
        multiPointer = event.getPointerCount() > 1;
        if (swipeThreshold == 0) {
            int orig = ViewConfiguration.get(context).getScaledTouchSlop();
            // For example, a touch slop of 16 px gives a swipe threshold of 80 px and a tap slop
            // of 48 px.
            swipeThreshold = orig * 5;
            tapSlop = orig * 3;
            displayDensity = context.getResources().getDisplayMetrics().density;
        }
    }

    public boolean handleMove(MotionEvent event) {
        // Once cancelled, later moves are ignored and the totals stop changing.
        if (cancelled) {
            return false;
        }

        float thisRawX = lastRawX;
        float thisRawY = lastRawY;
        multiPointer |= event.getPointerCount() > 1;
        lastRawX = event.getRawX();
        lastRawY = event.getRawY();

        totalDeltaY += (lastRawY - thisRawY);
        // In RTL layouts the X delta is negated, so a swipe in the layout's forward direction is
        // always positive.
        if (FlipboardUtil.isRtlLayoutForNewApi()) {
            totalDeltaX += (thisRawX - lastRawX);
        } else {
            totalDeltaX += (lastRawX - thisRawX);
        }

        if (swipeEnabled) {
            if (event.getPointerCount() > 1) {
                return false;
            }
            if (Math.abs(totalDeltaY) >= tapSlop) {
                // touch is moving in too much a vertical direction
                cancelled = true;
                return false;
            }
            long duration = event.getEventTime() - downTime;
            // Only a positive totalDeltaX past the threshold goes on; movement in the other
            // direction never flings.
            if (totalDeltaX < swipeThreshold) {
                // user has not gone far enough yet
                return false;
            }
            // convert deltaX from px to dp
            int deltaXdp = (int) ((totalDeltaX / displayDensity) + 0.5);
            // check velocity
            int speed = (int) (Math.abs((float) deltaXdp / duration) * 1000f);
            if (flingAllowed && speed >= 850) {
                flung = true;
                return true;
            }
            // A swipe past the threshold that has lasted 500 ms without flinging is cancelled.
            if (duration >= 500) {
                cancelled = true;
            }
        }

        return false;
    }

    /**
     * Separates a tap from a drag: true once either axis has moved more than tapSlop.
     */
    public boolean exceedsSlop() {
        return (Math.abs(totalDeltaX) > tapSlop || Math.abs(totalDeltaY) > tapSlop);
    }

    public boolean isMultiTouch() {
        return multiPointer;
    }
}
