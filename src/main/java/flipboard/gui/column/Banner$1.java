package flipboard.gui.column;

import android.os.Handler;
import android.os.Message;

/**
 * Each message 123 advances the pager by one page and schedules the next, forming the auto-scroll
 * loop.
 */
class Banner$1 extends Handler {
    final Banner banner;

    Banner$1(Banner banner) {
        this.banner = banner;
    }

    @Override
    public void handleMessage(Message msg) {
        if(msg.what == 123 && banner.viewPager != null) {
            int currentItem = banner.viewPager.getCurrentItem();
            banner.viewPager.setCurrentItem(currentItem + 1);
            banner.startAutoScroll();
        }

    }
}
