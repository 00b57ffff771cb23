// Stand-in for carouselimagegroup's CustomDurationScroller (com.droidyue, never published): a
// Scroller whose scrolls take the duration factor times as long.
package com.droidyue.carouselimagegroup;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class CustomDurationScroller extends Scroller {
    private static final int DEFAULT_DURATION = 250;
    private double scrollFactor = 1;

    public CustomDurationScroller(Context context) {
        super(context);
    }

    public CustomDurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setScrollDurationFactor(double scrollFactor) {
        this.scrollFactor = scrollFactor;
    }

    public void setScrollDurationFactor(float scrollFactor) {
        this.scrollFactor = scrollFactor;
    }

    /** How long a scroll of the default length takes, in ms. */
    public long getScrollDuration() {
        return (long) (DEFAULT_DURATION * scrollFactor);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, (int) (duration * scrollFactor));
    }
}
