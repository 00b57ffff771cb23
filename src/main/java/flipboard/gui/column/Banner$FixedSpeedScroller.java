/*
 * A Scroller that ignores any requested duration: both startScroll overloads run for 300 ms, so
 * every page change of the pager it is installed into animates at the same speed.
 */
package flipboard.gui.column;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 修改viewpager的切换速度
 */
class Banner$FixedSpeedScroller extends Scroller {
    final Banner banner;

    public Banner$FixedSpeedScroller(Banner banner, Context context, Interpolator interpolator) {
        super(context, interpolator);
        this.banner = banner;
    }

    @Override
    public void startScroll(int x, int y, int dx, int dy, int duration) {
        super.startScroll(x, y, dx, dy, 300);
    }

    @Override
    public void startScroll(int x, int y, int dx, int dy) {
        super.startScroll(x, y, dx, dy, 300);
    }
}
