/*
 * Shows a column's items as a pager of pages under a row of tabs with a sliding underline. bind
 * builds one page per known item type through the three view holders and pads short lists with
 * extra copies. It then starts at a large position that is a multiple of pageCount, and every
 * class member maps pager positions to tabs by position % pageCount. A Handler message advances
 * the pager every scrollInterval seconds and reschedules itself, while touches and detaching stop
 * it. Tab clicks set indicatorPinned, which tells the next onLayout to leave the underline where
 * the page listener moved it.
 */
package flipboard.gui.column;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import androidx.viewpager.widget.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import flipboard.activities.DailyImageActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.WorldhotActivity;
import flipboard.cn.R;
import flipboard.gui.FLTextView;
import flipboard.gui.section.item.SectionViewHolder;
import flipboard.model.Column;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.ActivityUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 封面轮播
 */
public class Banner extends RelativeLayout implements SectionViewHolder {
    /**
     * Filled by the view binder after inflation; the three tabs are fixed views reused for
     * whichever item types the column holds.
     */
    FLTextView worldhotTab;
    FLTextView dailyTab;
    FLTextView recommendTab;
    View underlineIndicator;
    ViewPager viewPager;

    Column column; //Banner相关的一个column，利用column内的数据对Banner内容进行填充
    /**
     * Cast from the constructor's context, so the Banner must be created with a FlipboardActivity;
     * the pages use it for image loading and starting screens.
     */
    final FlipboardActivity activity;
    /**
     * Holds the shown tabs in column order; a tab's index here is the page slot it stands for, and
     * bind sets pageCount to its size.
     */
    List<TextView> tabs; //tab集合
    private FeedItem feedItem;
    /**
     * bind replaces this with the config's HomeColumnScrollInterval when that is non-zero.
     */
    private int scrollInterval = 4; //自动滚动间隔（秒）
    int pageCount = 0; //显示tab的数目
    /**
     * Each flag makes trackDefaultItem report its item type at most once for the life of this
     * Banner; nothing resets them.
     */
    private boolean worldhotShown = false;
    private boolean dailyImageShown = false;
    private boolean recommendShown = false;
    private boolean autoScroll = true;
    /**
     * Set by a tab click and cleared at the end of every onLayout, so it affects only the next
     * layout pass.
     */
    boolean indicatorPinned = false; //指定tab的指示位置

    /**
     * The banner exposes no per-item child views, actions or selectable items, so these
     * SectionViewHolder hooks return null, do nothing and return false.
     */
    public final View getItemView(int index) {
        return null;
    }

    @Override
    public final void setActionClickListener(int index, View.OnClickListener onClickListener) {
    }

    @Override
    public final boolean isItemSelectable(int index) {
        return false;
    }

    public Banner(Context context) {
        super(context);

        activity = (FlipboardActivity) context;
        tabs = new ArrayList<>();

        // The layout must be inflated into this view before ButterKnife.bind, because binding
        // looks up viewPager and the tabs among the children.
        inflate(getContext(), R.layout.banner_layout, this);
        ButterKnife.bind(this);
        //通过反射替换ViewPager的Scroller，固定切换速度
        try {
            Field mScroller;
            // Looks up ViewPager's declared field named "a" and puts a FixedSpeedScroller in it;
            // if the field is not found or cannot be set, the exception is printed and the pager
            // keeps its own scroller.
            mScroller = ViewPager.class.getDeclaredField("a");
            mScroller.setAccessible(true);
            Banner$FixedSpeedScroller scroller = new Banner$FixedSpeedScroller(this, viewPager.getContext(),
                    new AccelerateDecelerateInterpolator());
            mScroller.set(viewPager, scroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        viewPager.setOnTouchListener(new PauseOnTouchListener(this));
        viewPager.addOnPageChangeListener(new TabIndicatorPageListener(this));
    }

    public final void setAutoScroll(boolean autoScroll) {
        if (this.autoScroll != autoScroll) {
            this.autoScroll = autoScroll;
            // Runs after the flag is updated, so enabling records the current page while disabling
            // records nothing.
            trackDefaultItem(viewPager.getCurrentItem());
            if (autoScroll) {
                startAutoScroll();
            } else {
                stopAutoScroll();
            }
            requestLayout();
        }
    }

    /**
     * 重写父类RelativeLayout的layout方法，实现对tab的layout
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The underline's bounds are read before super.onLayout moves it back to its layout
        // position, so that a pinned underline can be restored below.
        int indicatorLeft = underlineIndicator.getLeft();
        int indicatorTop = underlineIndicator.getTop();
        int indicatorRight = underlineIndicator.getRight();
        int indicatorBottom = underlineIndicator.getBottom();

        super.onLayout(changed, left, top, right, bottom);
        int width = getWidth();
        for (int i = 0; i < pageCount; i++) {
            // Tab i is centred in the i-th of pageCount equal slots across width minus 60, shifted
            // 30 right. With width 660, three tabs and a measured width of 80, the lefts are 90,
            // 290 and 490.
            TextView tab = tabs.get(i);
            //提前将非当前tab设置为暗色
            if (i != viewPager.getCurrentItem() % pageCount && !indicatorPinned)
                tab.setAlpha(0.4f);
            //计算tab应放的位置
            int setLeft = (2 * i + 1) * (width - 60) / (2 * pageCount) - tab.getMeasuredWidth() / 2 + 30;
            //重新布局tab的位置
            tab.layout(setLeft,
                    tab.getTop(),
                    setLeft + tab.getMeasuredWidth(),
                    tab.getBottom());

            // Only the tab under the current page places the underline. After a tab click it goes
            // back to its pre-layout bounds; otherwise it spans that tab exactly.
            if (i == viewPager.getCurrentItem() % pageCount) {
                //如果tab被指定
                if (indicatorPinned) {
                    underlineIndicator.layout(indicatorLeft,
                            indicatorTop,
                            indicatorRight,
                            indicatorBottom);
                } else {
                    //重新布局引导条位置
                    underlineIndicator.layout(setLeft,
                            underlineIndicator.getTop(),
                            setLeft + tab.getMeasuredWidth(),
                            underlineIndicator.getBottom());
                }
            }
        }
        //如果tabs为空，则隐藏引导条
        if (pageCount == 0) {
            underlineIndicator.setVisibility(INVISIBLE);
        } else {
            underlineIndicator.setVisibility(VISIBLE);
        }
        indicatorPinned = false;
    }

    /**
     * 重写SectionViewHolder接口的方法，实现根据column对子viewpager进行填充
     */
    @Override
    public final void bind(Section section, FeedItem feedItem) {

        // Nothing is rebuilt when the item has no column, the column has no items, or it equals
        // the column already shown; the pages, tabs and timer then stay as they are.
        if (!(feedItem.column == null || feedItem.column.items == null || feedItem.column.items.size() == 0) && !feedItem.column.equals(column)) {
            this.feedItem = feedItem;
            column = feedItem.column;
            List<View> pages = new ArrayList<>();

            // tabs is rebuilt from scratch; an item whose type matches none of the three cases
            // adds neither a page nor a tab.
            tabs.clear();
            for (Column.Item item : column.items) {

                switch (item.type) {
                    case "dailyImage":
                        dailyTab.setText(item.feedTitle);
                        dailyTab.setVisibility(VISIBLE);
                        pages.add(new Banner$DailyViewHolder(this, item).view);
                        tabs.add(dailyTab);
                        break;
                    case "worldHot":
                        worldhotTab.setText(item.feedTitle);
                        worldhotTab.setVisibility(VISIBLE);
                        pages.add(new Banner$WorldhotViewHolder(this, item).view);
                        tabs.add(worldhotTab);
                        break;
                    case "magazineRecommendation":
                        recommendTab.setText(item.feedTitle);
                        recommendTab.setVisibility(VISIBLE);
                        pages.add(new Banner$RecommendViewHolder(this, item).view);
                        tabs.add(recommendTab);
                        break;
                }
            }
            // Click listeners capture the slot index i, which TabClickListener compares with the current
            // position mod pageCount.
            pageCount = tabs.size();
            for (int i = 0; i < pageCount; i++) {
                final TextView tab = tabs.get(i);
                if (tab.getVisibility() != GONE) {
                    tab.setOnClickListener(new TabClickListener(this, i));
                }
            }
            //页面不足三个时补充页面，保证循环滚动
            if (pageCount == 2) {
                // With two tabs each present type is added again at its item index plus 2. If
                // getItemIndex gives 0 for worldHot and 1 for dailyImage, the pages go from [W, D]
                // to [W, D, W] to [W, D, W, D].
                if (column.hasItem("worldHot")) {
                    pages.add(column.getItemIndex("worldHot") + pageCount, new Banner$WorldhotViewHolder(this, column.getItem("worldHot")).view);
                }
                if (column.hasItem("dailyImage")) {
                    pages.add(column.getItemIndex("dailyImage") + pageCount, new Banner$DailyViewHolder(this, column.getItem("dailyImage")).view);
                }
                if (column.hasItem("magazineRecommendation")) {
                    pages.add(column.getItemIndex("magazineRecommendation") + pageCount, new Banner$RecommendViewHolder(this, column.getItem("magazineRecommendation")).view);
                }
            }
            if (pageCount == 1) {
                // With one tab the single present type is inserted twice after it, giving three
                // pages of the same item; at index 0, [W] becomes [W, W, W].
                if (column.hasItem("worldHot")) {
                    pages.add(column.getItemIndex("worldHot") + pageCount, new Banner$WorldhotViewHolder(this, column.getItem("worldHot")).view);
                    pages.add(column.getItemIndex("worldHot") + pageCount, new Banner$WorldhotViewHolder(this, column.getItem("worldHot")).view);
                } else if (column.hasItem("dailyImage")) {
                    pages.add(column.getItemIndex("dailyImage") + pageCount, new Banner$DailyViewHolder(this, column.getItem("dailyImage")).view);
                    pages.add(column.getItemIndex("dailyImage") + pageCount, new Banner$DailyViewHolder(this, column.getItem("dailyImage")).view);
                } else if (column.hasItem("magazineRecommendation")) {
                    pages.add(column.getItemIndex("magazineRecommendation") + pageCount, new Banner$RecommendViewHolder(this, column.getItem("magazineRecommendation")).view);
                    pages.add(column.getItemIndex("magazineRecommendation") + pageCount, new Banner$RecommendViewHolder(this, column.getItem("magazineRecommendation")).view);
                }
            }
            BannerAdapter adapter = new BannerAdapter(pages);

            viewPager.setAdapter(adapter);
            // Starts far from zero on a multiple of pageCount, so the first tab is current and
            // there are pages on either side. With three tabs 100000 % 3 is 1, giving 99999.
            int initialItem = pageCount == 0 ? 0 : 100000 - 100000 % pageCount;
            viewPager.setCurrentItem(initialItem);
            // A configured interval of 0 keeps the current value, which starts at 4 seconds.
            if (FlipboardManager.instance.getConfig().HomeColumnScrollInterval != 0) {
                scrollInterval = FlipboardManager.instance.getConfig().HomeColumnScrollInterval;
            }
            startAutoScroll();
        }
    }

    final void startAutoScroll() {
        // Pending messages are removed first, so at most one advance is ever queued however often
        // this is called from touches, clicks or the handler.
        stopAutoScroll();
        // A single page has nowhere to advance to, so the timer only runs with two or more tabs.
        if (pageCount > 1) {
            // 0x7b equals 123, the value that AutoScrollHandler checks for.
            handler.sendEmptyMessageDelayed(0x7b, scrollInterval * 1000);
        }
    }

    final void stopAutoScroll() {
        handler.removeMessages(0x7b);
    }

    /**
     * 复写SectionViewHolder接口的方法
     *
     * @return 返回bind的item
     */
    @Override
    public FeedItem getItem() {
        return feedItem;
    }

    /**
     * 复写SectionViewHolder接口的方法
     *
     * @return 返回bind的view
     */
    @Override
    public View getView() {
        return this;
    }

    private final Handler handler = new AutoScrollHandler(this);

    final void trackDefaultItem(int index) {
        // Compares index % pageCount with each type's item index. It reports the first matching
        // type not yet shown as a display_item event in section default_home, so each call sends
        // at most one event.
        if (autoScroll && pageCount != 0) {
            String itemId = null;
            if (!worldhotShown && index % pageCount == column.getItemIndex("worldHot")) {
                itemId = "default_worldhot";
                worldhotShown = true;
            } else if (!dailyImageShown && index % pageCount == column.getItemIndex("dailyImage")) {
                itemId = "default_dailyimage";
                dailyImageShown = true;
            } else if (!recommendShown && index % pageCount == column.getItemIndex("magazineRecommendation")) {
                itemId = "default_magazinerecommendation";
                recommendShown = true;
            }
            if (itemId != null) {
                UsageEvent.create(UsageEvent.EventAction.display_item, UsageEvent.EventCategory.section)
                        .set(UsageEvent.CommonEventData.section_id, "default_home")
                        .set(UsageEvent.CommonEventData.item_id, itemId)
                        .submit();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any queued advance, so the handler stops stepping the pager once the view leaves
        // the window.
        stopAutoScroll();
    }

    static class AutoScrollHandler extends Handler {
        final Banner banner;

        AutoScrollHandler(Banner banner) {
            this.banner = banner;
        }

        @Override
        public void handleMessage(Message msg) {
            // Each message moves one page forward and schedules the next through startAutoScroll,
            // so the chain runs until stopAutoScroll removes it; the null check skips the step
            // once the bindings are cleared.
            if(msg.what == 123 && banner.viewPager != null) {
                int currentItem = banner.viewPager.getCurrentItem();
                banner.viewPager.setCurrentItem(currentItem + 1);
                banner.startAutoScroll();
            }

        }
    }

    static class PauseOnTouchListener implements View.OnTouchListener {
        final Banner banner;

        PauseOnTouchListener(Banner banner) {
            this.banner = banner;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Scrolling pauses while a finger is down and resumes when it lifts or the gesture is
            // cancelled.
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    banner.stopAutoScroll();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    banner.startAutoScroll();
            }

            // Returning false leaves the event unconsumed, so the pager still handles the swipe
            // itself.
            return false;
        }
    }

    static class TabIndicatorPageListener implements ViewPager.OnPageChangeListener {
        final Banner banner;

        TabIndicatorPageListener(Banner banner) {
            this.banner = banner;
        }

        //根据滑动偏移移动引导条，并调整tab的透明度
        @Override
        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // An offset of 0 means the pager rests exactly on a page, so nothing moves; with one
            // tab there is no neighbour to slide to.
            if(positionOffset != 0.0F && banner.pageCount > 1) {
                int start = 0;
                int end = 0;
                int currentPosition = position % banner.pageCount;

                for(int i = 0; i < banner.pageCount; ++i) {
                    if(currentPosition == i) {
                        TextView currentText;
                        TextView nextText;
                        // From the last tab the underline wraps to the first instead of crossing
                        // the row. It shrinks from the left, then grows from the right, at 1.5
                        // times the offset. At offset 0.4 start is the tab's left plus 60% of its
                        // width; at 0.6 end is the next tab's right minus 60%.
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
                            // Between neighbours both edges move linearly, so at offset 0.5 each
                            // edge sits halfway between the two tabs' matching edges.
                            start = currentText.getLeft() + (int)((nextText.getLeft() - currentText.getLeft()) * positionOffset);
                            end = currentText.getRight() + (int)((nextText.getRight() - currentText.getRight()) * positionOffset);
                        }

                        // The current tab fades from 1 to 0.4 as the next rises from 0.4 to 1,
                        // matching the dim alpha onLayout gives the other tabs.
                        currentText.setAlpha(1.0F - 0.6F * positionOffset);
                        nextText.setAlpha(0.4F + 0.6F * positionOffset);
                    }
                }

                banner.underlineIndicator.layout(start, banner.underlineIndicator.getTop(), end, banner.underlineIndicator.getBottom());
            }

        }

        @Override
        public final void onPageSelected(int position) {
            banner.trackDefaultItem(position);
        }

        @Override
        public final void onPageScrollStateChanged(int state) {
        }
    }

    static class TabClickListener implements View.OnClickListener {
        final Banner banner;
        final int position;

        TabClickListener(final Banner banner, final int position) {
            this.banner = banner;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Position 99999 with three tabs is slot 0, so clicking slot 1 moves one page forward
            // and clicking slot 2 moves one page back.
            final int currentPosition = this.banner.viewPager.getCurrentItem() % this.banner.pageCount;
            if(currentPosition != this.position) {
                //点击非当前tab时，滑动到相邻的页面
                this.banner.indicatorPinned = true;
                // The cyclic pairs 0 to 1, 1 to 2 and 2 to 0 step forward and any other pair steps
                // back. With three tabs every other tab is therefore one page away.
                if(currentPosition == 0 && this.position == 1 || currentPosition == 1 && this.position == 2 || currentPosition == 2 && this.position == 0) {
                    this.banner.viewPager.setCurrentItem(this.banner.viewPager.getCurrentItem() + 1);
                } else {
                    this.banner.viewPager.setCurrentItem(this.banner.viewPager.getCurrentItem() - 1);
                }

                // Restarting the timer gives the reached page a full interval before the next
                // automatic advance.
                this.banner.startAutoScroll();
            } else {
                // A click on the current tab opens that slot's item directly. The screen is chosen
                // by which type's item index equals the slot, and it gets the same arguments the
                // page's own click listener passes.
                final Column.Item item = this.banner.column.items.get(currentPosition);
                if(currentPosition == this.banner.column.getItemIndex("dailyImage")) {
                    DailyImageActivity.start(this.banner.activity, item.feedTitle, item.image, item.imageCount);
                } else if(currentPosition == this.banner.column.getItemIndex("worldHot")) {
                    WorldhotActivity.start(this.banner.activity, item.feedTitle, item.image, item.dateline);
                } else if(currentPosition == this.banner.column.getItemIndex("magazineRecommendation")) {
                    ActivityUtil.INSTANCE.openOrCreateSection(this.banner.getContext(), item.magazineSectionID, item.magazineTitle, null, null, "column");
                }
            }

        }
    }
}
