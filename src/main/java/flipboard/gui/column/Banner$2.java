package flipboard.gui.column;

import android.view.MotionEvent;
import android.view.View;

class Banner$2 implements View.OnTouchListener {
    final Banner banner;

    Banner$2(Banner banner) {
        this.banner = banner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The action codes are ACTION_DOWN 0, MOVE 2, UP 1 and CANCEL 3. Scrolling pauses while a
        // finger is down and resumes when it lifts or the gesture is cancelled.
        switch(event.getAction()) {
            case 0:
            case 2:
                banner.stopAutoScroll();
                break;
            case 1:
            case 3:
                banner.startAutoScroll();
        }

        // Returning false leaves the event to ViewPager, so swiping still works.
        return false;
    }
}
