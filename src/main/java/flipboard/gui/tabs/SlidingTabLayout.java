/*
 * Builds a row of tabs for a ViewPager and keeps that row in step with paging. setViewPager clears
 * the strip, stores the pager and adapter, installs InternalViewPagerListener and calls
 * populateTabs. populateTabs makes one icon, text or custom tab per page and records the icon,
 * label and badge views in SlidingTabStrip's lists. While the pager scrolls, the internal listener
 * moves the strip's indicator, scrolls this view so the tab stays in sight, and forwards each
 * event to the optional OnPageChangeListener. Tab clicks either switch pages or report a reselect,
 * and the animate and profile methods change icons or labels already recorded in the strip.
 */
package flipboard.gui.tabs;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.applog.tracker.Tracker;

import flipboard.cn.R;
import flipboard.gui.FLMultiColorTextView;
import flipboard.model.TabIconConfig;
import flipboard.util.ColorFilterUtil;

/**
 * A horizontal scroll view that manages a sliding tab component. This class provides factory methods to create three
 * different types of tab.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    public static final int TAB_ICON = 0;
    public static final int TAB_TEXT = 1;
    public static final int TAB_CUSTOM = 2;

    public final SlidingTabStrip tabStrip;
    public ViewPager viewPager;
    public FragmentPagerAdapterWithIcon adapter;
    public OnPageChangeListener pageChangeListener;
    public int tabMode = TAB_TEXT;
    public int scrollOffset;

    /**
     * Extends the pager callbacks with onTabReselected, which TabClickListener calls when the tab
     * of the page already shown is tapped again.
     */
    public static class OnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        public void onTabReselected(int position) {
            // Default empty implementation.
        }
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        // Keeps a 24dp margin to the left of the tab being scrolled to; at density 2 this is 48
        // pixels.
        scrollOffset = (int) (24 * getResources().getDisplayMetrics().density);

        tabStrip = new SlidingTabStrip(context);
        tabStrip.setGravity(Gravity.CENTER_VERTICAL);
        // The strip fills the viewport, and with setFillViewport its onMeasure can stretch the
        // tabs across the full width when they are narrower than it.
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public ImageView createIconTab(Context context) {
        ImageView icon = new ImageView(context);
        // Each icon tab gets an equal share of the pager's width, e.g. 1080 pixels over 4 pages
        // gives 270. populateTabs calls this only inside its loop, so getCount is at least one
        // there.
        icon.setLayoutParams(new FrameLayout.LayoutParams(viewPager.getWidth() / adapter.getCount(), ViewGroup.LayoutParams.MATCH_PARENT));
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        icon.setBackgroundResource(R.drawable.rich_item_grey_selector);
        return icon;
    }

    public FLMultiColorTextView createTextTab(Context context) {
        FLMultiColorTextView tab = new FLMultiColorTextView(context);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_SP, 12);
        tab.setTypeface(Typeface.DEFAULT_BOLD);
        tab.setTextColor(getResources().getColor(R.color.text_black));
        tab.setBackgroundResource(R.drawable.rich_item_grey_selector);
        tab.setLines(1);
        tab.setAllCaps(true);
        tab.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        int padding = getResources().getDimensionPixelSize(R.dimen.item_space_mini);
        tab.setPadding(padding, 0, padding, 0);
        return tab;
    }

    public final LinearLayout createCustomTab(Context context, int iconResId, CharSequence text) {
        // Inflating with a null root means the layout params on the item's XML root are not
        // applied.
        LinearLayout tab = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.sliding_tab_item, null);
        ImageView icon = (ImageView) tab.findViewById(R.id.sliding_tab_item_icon);
        icon.setImageResource(iconResId);
        TextView label = (TextView) tab.findViewById(R.id.sliding_tab_item_text);
        label.setText(text);
        // The icon and label are added to the strip's lists so that selection colouring and the
        // profile and animate methods can reach them.
        tabStrip.iconViews.add(icon);
        tabStrip.textViews.add(label);
        tab.setBackgroundResource(R.drawable.rich_item_grey_selector);
        return tab;
    }

    public final void populateTabs() {
        // One listener serves every tab; it finds the clicked tab by its index among the strip's
        // children.
        final TabClickListener tabClickListener = new TabClickListener();

        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = null;
            if (tabMode == TAB_ICON) {
                ImageView iconView = createIconTab(getContext());
                tabView = iconView;
                int icon = adapter.getPageIconResId(i);
                iconView.setImageResource(icon);
                // Icons start grey; updateSelection later switches the selected one to the
                // brand-colour filter.
                iconView.setColorFilter(ColorFilterUtil.getColorFilterForResource(R.color.color_888888));
                tabStrip.iconViews.add(iconView);
            } else if (tabMode == TAB_TEXT) {
                FLMultiColorTextView textView = createTextTab(getContext());
                tabView = textView;
                textView.setText(adapter.getPageTitle(i));
                // Text tabs go in customTextViews, whose highlight range the strip sets on every
                // draw, and not in textViews.
                tabStrip.customTextViews.add(textView);
            } else if (tabMode == TAB_CUSTOM) {
                tabView = createCustomTab(getContext(), adapter.getPageIconResId(i), adapter.getPageTitle(i));
            }

            tabView.setOnClickListener(tabClickListener);
            tabView.setContentDescription(adapter.getPageTitle(i));

            tabStrip.addView(tabView);
            // Badge counts are stored by page index when the tabs are built and are refreshed
            // later by onPageSelected through setBadgeCount.
            tabStrip.badgeCounts.put(i, adapter.getBadgeCount(i));
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    public void setProfileTabIcon(int icon) {
        // Always targets the last recorded icon view, so it depends on the profile tab being the
        // final tab that has an icon.
        SlidingTabLayoutKt.loadTabIconResource(icon, tabStrip.iconViews.get(tabStrip.iconViews.size() - 1));
    }

    public void setProfileTabText(String text) {
        // Targets the last label added by createCustomTab; textViews is filled only in TAB_CUSTOM
        // mode.
        tabStrip.textViews.get(tabStrip.textViews.size() - 1).setText(text);
    }

    public void animateIconChange(int position, final int iconResId) {
        final ImageView icon = tabStrip.iconViews.get(position);
        // Runs three animations in sequence: scale out, swap the image when that ends, scale in,
        // then zoom. Swapping inside onAnimationEnd keeps the new icon hidden until it scales back
        // in.
        Animation hide = AnimationUtils.loadAnimation(getContext(), R.anim.home_tab_icon_scale_out);
        hide.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                Animation show = AnimationUtils.loadAnimation(getContext(), R.anim.home_tab_icon_scale_in);
                icon.setImageResource(iconResId);
                show.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        Animation zoomAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.home_tab_icon_scale_zoom);
                        icon.startAnimation(zoomAnimation);
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                icon.startAnimation(show);
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        icon.startAnimation(hide);
    }

    public void applyTabIconConfig(@NonNull TabIconConfig tabIconConfig) {
        // Covers every icon view except the last, pairing each one with the adapter's icon
        // resource at the same index.
        for (int i = 0; i < tabStrip.iconViews.size() - 1; i++) {
            SlidingTabLayoutKt.applyTabIcon(tabIconConfig, adapter.getPageIconResId(i), tabStrip.iconViews.get(i));
        }
    }

    public void animateTextChange(int position, final String text) {
        final TextView label = tabStrip.textViews.get(position);
        // Fades the label out, changes its text once it is hidden, then fades it back in.
        Animation hide = AnimationUtils.loadAnimation(getContext(), R.anim.home_tab_text_alpha_out);
        hide.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                Animation show = AnimationUtils.loadAnimation(getContext(), R.anim.home_tab_text_alpha_in);
                label.setText(text);
                label.startAnimation(show);
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        label.startAnimation(hide);
    }

    /**
     * Resets strip children and the icon, text and custom-text lists before rebuilding. With a null
     * pager no tabs are built and no listener is installed.
     */
    public void setViewPager(int tabMode, ViewPager viewPager, FragmentPagerAdapterWithIcon adapter) {
        tabStrip.removeAllViews();
        tabStrip.iconViews.clear();
        tabStrip.textViews.clear();
        tabStrip.customTextViews.clear();
        this.tabMode = tabMode;

        this.viewPager = viewPager;
        this.adapter = adapter;
        if (viewPager != null) {
            // The internal listener reads pageChangeListener at each callback, so
            // setOnPageChangeListener works whether it is called before or after this. This call
            // replaces any single listener already set on the pager through this method.
            viewPager.setOnPageChangeListener(new InternalViewPagerListener());
            populateTabs();
        }
    }

    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setIndicatorColors(colors);
    }

    /**
     * Scrolls so the tab at tabIndex, shifted by positionOffset pixels, sits scrollOffset pixels
     * from the left edge; out-of-range indexes do nothing. For a tab at left 300 with offset 50
     * and scrollOffset 48, it scrolls to 302. Only the first tab at rest skips the margin, so it
     * scrolls to 0.
     */
    public void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = tabStrip.getChildCount();
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;
            if (tabIndex > 0 || positionOffset > 0) {
                // If we're not at the first child and are mid-scroll, make sure we obey the offset
                targetScrollX -= scrollOffset;
            }
            scrollTo(targetScrollX, 0);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            // Brings the current page's tab into view as soon as this view is attached.
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }


    public class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        /**
         * onPageSelected updates the strip itself only while this is SCROLL_STATE_IDLE; in the
         * other states onPageScrolled keeps the indicator and scroll position current.
         */
        public int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = tabStrip.getChildCount();
            if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
                return;
            }

            tabStrip.updateSelection(position, positionOffset);

            View selectedTitle = tabStrip.getChildAt(position);
            // Converts the fraction of the swipe into pixels of the current tab's width, e.g. 0.5
            // of a 200-pixel tab adds 100 pixels of scroll.
            int extraOffset = (selectedTitle != null)
                    ? (int) (positionOffset * selectedTitle.getWidth())
                    : 0;
            scrollToTab(position, extraOffset);

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.updateSelection(position, 0f);
                scrollToTab(position, 0);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }

            // Rereads the adapter's badge count for the selected page; the strip redraws only when
            // it differs from the stored count.
            int badgeCount = adapter.getBadgeCount(position);
            tabStrip.setBadgeCount(position, badgeCount);
        }
    }

    public class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(@NonNull View view) {
            Tracker.onClick(view);
            // Matches the clicked view by identity against the strip's children. A different page
            // is selected through the pager, while the current page's tab reports onTabReselected
            // instead.
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                if (view == tabStrip.getChildAt(i)) {
                    if (viewPager.getCurrentItem() != i) {
                        viewPager.setCurrentItem(i);
                    } else if (pageChangeListener != null) {
                        pageChangeListener.onTabReselected(i);
                    }
                    return;
                }
            }
        }
    }
}
