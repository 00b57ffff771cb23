/*
 * Makes scrolls last a duration set on this object and not one chosen by the caller.
 * setDurationScale scales a 250 ms base, and both startScroll overloads pass getScrollDuration on
 * to Scroller.
 */
package flipboard.gui;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 修改滚动速度
 */
public class CustomDurationScroller extends Scroller {
    public float durationScale = 1;
    public int duration = 250;
    public CustomDurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }
    public void setDurationScale(float scale) {
        if (scale > 0) {
            durationScale = scale;
        }
        // A scale of zero or below is ignored and the previous scale kept. The duration is always
        // recomputed from 250: a scale of 2 gives 500 and 0.5 gives 125.
        duration = (int) (durationScale * 250);
    }
    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, getScrollDuration());
    }
    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The caller's duration argument is discarded in favour of the configured one.
        super.startScroll(startX, startY, dx, dy, getScrollDuration());
    }
    public int getScrollDuration() {
        return duration;
    }
}
