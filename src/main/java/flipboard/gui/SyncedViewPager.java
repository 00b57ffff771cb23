package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * A {@link ViewPager} that can drive another pager: while sync is on, the other pager follows
 * this one's scrolling page for page (e.g. a background behind a carousel).
 */
public class SyncedViewPager extends ViewPager {
    private ViewPager syncedPager;
    private boolean syncEnabled;

    public SyncedViewPager(Context context) {
        this(context, null);
    }

    public SyncedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (syncEnabled && syncedPager != null && syncedPager.getWidth() > 0) {
                    int pageWidth = syncedPager.getWidth() + syncedPager.getPageMargin();
                    syncedPager.scrollTo((int) ((position + positionOffset) * pageWidth), syncedPager.getScrollY());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Once this pager settles, the other one is put on the same page for real.
                if (syncEnabled && syncedPager != null && state == SCROLL_STATE_IDLE) {
                    syncedPager.setCurrentItem(getCurrentItem(), false);
                }
            }
        });
    }

    /** The pager that follows this one. */
    public void setViewPager(ViewPager pager) {
        this.syncedPager = pager;
    }

    public void setSyncEnabled(boolean syncEnabled) {
        this.syncEnabled = syncEnabled;
    }
}
