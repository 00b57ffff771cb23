// Stand-in for FlycoTabLayout's SlidingTabLayout (com.flyco.tablayout, not on Maven Central): a
// scrolling row of tab titles bound to a ViewPager. Tapping a tab pages the pager; paging selects
// the tab (bold, full color), scrolls it into view and moves the underline beneath it.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class SlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private String[] titles;
    private int currentTab;
    private float currentPositionOffset;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * attrs and defStyleAttr reach only HorizontalScrollView. The tl_ attributes that
     * FlycoTabLayout reads from XML for its indicator, text colours and tab padding are never read
     * here, so those stay at the fixed values set in this class.
     */
    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(Color.parseColor("#ffffff"));
    }

    public void setViewPager(ViewPager vp) {
        if (vp == null || vp.getAdapter() == null) {
            throw new IllegalStateException("ViewPager or ViewPager adapter can not be NULL !");
        }
        setViewPager(vp, null);
    }

    public void setViewPager(ViewPager vp, String[] titles) {
        if (vp == null || vp.getAdapter() == null) {
            throw new IllegalStateException("ViewPager or ViewPager adapter can not be NULL !");
        }
        // Null titles pass this check, and notifyDataSetChanged then takes each tab's text from
        // the adapter's page titles, whereas FlycoTabLayout throws for null or empty titles.
        if (titles != null && titles.length != vp.getAdapter().getCount()) {
            throw new IllegalStateException("Titles length must be the same as the page count !");
        }
        this.viewPager = vp;
        this.titles = titles;
        vp.removeOnPageChangeListener(this);
        vp.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = titles != null ? titles.length : adapter.getCount();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            CharSequence title = titles != null ? titles[i] : adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager.getCurrentItem() != position) viewPager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        currentTab = viewPager.getCurrentItem();
        updateTabSelection(currentTab);
    }

    public int getTabCount() {
        return tabsContainer.getChildCount();
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
        viewPager.setCurrentItem(currentTab);
    }

    public TextView getTitleView(int tab) {
        return (TextView) tabsContainer.getChildAt(tab);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentTab = position;
        currentPositionOffset = positionOffset;
        scrollToCurrentTab();
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        updateTabSelection(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void updateTabSelection(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            boolean selected = i == position;
            tab.setTextColor(selected ? Color.parseColor("#ffffff") : Color.parseColor("#AAffffff"));
            tab.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
    }

    private void scrollToCurrentTab() {
        View tab = tabsContainer.getChildAt(currentTab);
        if (tab == null) return;
        int offset = (int) (currentPositionOffset * tab.getWidth());
        int newScrollX = tab.getLeft() + offset - (getWidth() - tab.getWidth()) / 2;
        scrollTo(Math.max(0, newScrollX), 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentTab);
        if (tab == null || isInEditMode()) return;
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentTab + 1);
        if (next != null && currentPositionOffset > 0) {
            left += currentPositionOffset * (next.getLeft() - left);
            right += currentPositionOffset * (next.getRight() - right);
        }
        float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        canvas.drawRect(left, getHeight() - height, right, getHeight(), indicatorPaint);
    }
}
