/*
 * Pages through carousel cards in an endless loop and advances on its own. setCardSections puts a
 * copy of the last card in front and a copy of the first card behind. Once scrolling settles on
 * either copy, the page listener jumps without animation to the matching real page. currentPage
 * starts at 1, the first real card. Auto-scroll starts on attach when orientation is locked, stops
 * on detach, temporary detach or a touch down or move, and restarts 5000 ms after the finger
 * lifts. With no cards set, pageCount stays 0 and auto-scroll never starts.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import flipboard.app.FlipboardApplication;
import flipboard.gui.CarouselCardPagerAdapter;
import flipboard.model.ConfigSection;

import java.util.ArrayList;
import java.util.List;

public class CarouselCardView extends ViewPager {
    public int currentPage = 1;
    public int pageCount;
    public Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Increments first so the stored page matches the one being animated to, then reposts
            // itself every 5000 ms. The page listener corrects currentPage if this lands on the
            // trailing copy.
            setCurrentItem(++currentPage, true);
            postDelayed(autoScrollRunnable, 5000);
        }
    };

    public CarouselCardView(Context context) {
        super(context);
        setupPageListener();
    }

    public void startAutoScroll(long millis) {
        // Any pending runnable is removed first, so repeated starts never queue two auto-scroll
        // loops.
        stopAutoScroll();
        if (pageCount > 0) {
            // Jumps to the stored page before scheduling, so the loop resumes where it stopped.
            setCurrentItem(currentPage);
            postDelayed(autoScrollRunnable, millis);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (FlipboardApplication.instance.isOrientationLocked()) {
            startAutoScroll(2000);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoScroll();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        stopAutoScroll();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                stopAutoScroll();
                break;

            case MotionEvent.ACTION_UP:
                startAutoScroll(5000);
            default:
                //Not handled
        }
        return super.onTouchEvent(event);
    }

    /**
     * Adds a copy of the last section at the start and of the first section at the end so that paging can loop.
     *
     * @param sections sections
     */
    public void setCardSections(List<ConfigSection> sections) {
        // Example: sections A, B, C become C, A, B, C, A, giving pageCount 5. At least one section
        // is required, because index 0 is read.
        List<ConfigSection> sectionList = new ArrayList<>(sections.size() + 2);
        sectionList.addAll(sections);
        sectionList.add(sections.get(0));
        sectionList.add(0, sections.get(sections.size() - 1));
        setAdapter(new CarouselCardPagerAdapter(getContext(), sectionList));
        pageCount = getAdapter().getCount();
    }

    public final void setupPageListener() {
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    int currentFragmentPosition = getCurrentItem();
                    // With 5 pages this is 3, the real last card. Settling on 0, the copy of C,
                    // jumps to 3; settling on 4, the copy of A, jumps to 1.
                    int lastFragmentPosition = pageCount - 2;
                    if (currentFragmentPosition == 0) {
                        setCurrentItem(lastFragmentPosition, false);
                        currentPage = lastFragmentPosition;
                    } else if (currentFragmentPosition > lastFragmentPosition) {
                        setCurrentItem(1, false);
                        currentPage = 1;
                    } else {
                        currentPage = getCurrentItem();
                    }
                }
            }
        });
    }

    public void stopAutoScroll() {
        removeCallbacks(autoScrollRunnable);
    }

}
