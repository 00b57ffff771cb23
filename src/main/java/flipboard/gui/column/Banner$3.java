package flipboard.gui.column;

import androidx.viewpager.widget.ViewPager;
import android.widget.TextView;

class Banner$3 implements ViewPager.OnPageChangeListener {
    final Banner banner;

    Banner$3(Banner banner) {
        this.banner = banner;
    }

    //根据滑动偏移移动引导条，并调整tab的透明度
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Offset 0 means the pager is at rest, so onLayout owns the indicator then. A single page
        // never moves it.
        if(positionOffset != 0.0F && banner.pageCount > 1) {
            int start = 0;
            int end = 0;
            int currentPosition = position % banner.pageCount;

            for(int i = 0; i < banner.pageCount; ++i) {
                if(currentPosition == i) {
                    TextView currentText;
                    TextView nextText;
                    // From the last tab to the first, the indicator does not slide across the
                    // whole bar. It shrinks from the left until offset 0.5, then grows back at the
                    // first tab. For example, at offset 0.4 on a 100 px tab, start moves 60 px
                    // right.
                    if(currentPosition == banner.pageCount - 1) {
                        currentText = banner.tabs.get(banner.pageCount - 1);
                        nextText = banner.tabs.get(0);
                        if(positionOffset < 0.5) {
                            end = currentText.getRight();
                            start = currentText.getLeft() + (int)(currentText.getWidth() * positionOffset * 1.5);
                        } else {
                            start = nextText.getLeft();
                            end = nextText.getRight() - (int)(nextText.getWidth() * (1.0F - positionOffset) * 1.5);
                        }
                    } else {
                        currentText = banner.tabs.get(i);
                        nextText = banner.tabs.get(i + 1);
                        // Between neighbouring tabs both edges move linearly toward the next tab.
                        start = currentText.getLeft() + (int)((nextText.getLeft() - currentText.getLeft()) * positionOffset);
                        end = currentText.getRight() + (int)((nextText.getRight() - currentText.getRight()) * positionOffset);
                    }

                    // Alpha moves from 1.0 to 0.4 on the current tab and the reverse on the next,
                    // matching the 0.4 set for idle tabs in onLayout.
                    currentText.setAlpha(1.0F - 0.6F * positionOffset);
                    nextText.setAlpha(0.4F + 0.6F * positionOffset);
                }
            }

            banner.underlineIndicator.layout(start, banner.underlineIndicator.getTop(), end, banner.underlineIndicator.getBottom());
        }

    }

    @Override
    public final void onPageSelected(int position) {
        // Logs the type of the newly selected page once.
        banner.trackDefaultItem(position);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }
}
