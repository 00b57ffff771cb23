/*
 * A ViewPager whose swiping can be switched off through the scrollable flag. While the flag is
 * false, neither touch interception nor touch handling reaches the pager. When it checks whether a
 * child can scroll, a FlippingContainer that is not visible always counts as unable to scroll, so
 * the pager can take the drag itself.
 */
package flipboard.gui.personal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import flipboard.app.flipping.FlippingContainer;

/**
 * ViewPager that can switch on/off scrolling
 */
public class FLViewPager extends ViewPager {
    public boolean scrollable = true;

    public FLViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof FlippingContainer) {
            FlippingContainer flippingContainer = (FlippingContainer) v;
            if (!flippingContainer.isVisible()) {
                return false;
            }
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return scrollable && super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scrollable && super.onTouchEvent(event);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

}
