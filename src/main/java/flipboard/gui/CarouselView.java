/*
 * Shows a horizontally paged carousel of arbitrary items, built from a SyncedViewPager and an
 * optional PagerIndicatorStrip. Callers must call setViewAdapter before setItems, because
 * CarouselAdapter.replaceItems throws without a ViewAdapter. The inner adapter asks that
 * ViewAdapter for a view type and a view for each page, and reuses views per type from a
 * RecycleBin. onMeasure derives the tile size from the height left after the indicator and from
 * the attribute ratios, and CarouselPageTransformer uses that size to shift tiles. Page changes
 * update the indicator and notify the selection listener, and flip-state changes tell the hosting
 * activity that the carousel is hidden or shown.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import flipboard.activities.FlipboardActivity;
import flipboard.cn.R;
import flipboard.app.flipping.FLViewIntf;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.JavaUtil;
import flipboard.toolbox.RecycleBin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarouselView extends FLViewGroup implements ViewPager.OnPageChangeListener, FLViewIntf {

    public final CarouselAdapter carouselAdapter;
    public SyncedViewPager viewPager;
    public PagerIndicatorStrip indicatorStrip;
    public FlipboardActivity activity;
    /**
     * Tile width and height are in pixels, recomputed on each measure and handed to CarouselTile
     * pages.
     */
    public int tileWidth;
    public int tileHeight;
    /**
     * Both ratios come from attributes, are clamped to the range 0 to 1, and default to 1.
     */
    public float widthRatio;
    public float heightRatio;
    /**
     * Starts at Integer.MIN_VALUE, which is not 0, so the first non-zero flip state does not
     * report the carousel as hidden.
     */
    public int scrollState;
    public OnPageSelectedListener pageSelectedListener;

    public interface ViewAdapter<T> {
        View createView(T item, int position, View convertView, ViewGroup parent);

        int getViewType(T item, int position);
    }

    public interface CarouselTile {
        void setTileSize(int tileWidth, int tileHeight);

        void applyTransform(float transformAmount);
    }

    public interface OnPageSelectedListener<T> {
        void onItemSelected(int position, T item);
    }

    public class CarouselAdapter extends PagerAdapter {

        public final List items;
        public ViewAdapter viewAdapter;
        public final RecycleBin<Integer> viewRecycler;
        /**
         * Records each live page view's type so destroyItem can return the view to the matching
         * bin.
         */
        private final Map<View, Integer> viewTypes = new HashMap<>();

        public CarouselAdapter() {
            items = new ArrayList<>();
            viewRecycler = new RecycleBin<>(10, 3);
        }

        public void replaceItems(List items) {
            if (viewAdapter == null) {
                throw new IllegalStateException("ViewAdapter not found! Must call setViewAdapter() first.");
            }
            // The items are replaced in place, so the final list the adapter reads stays the same
            // instance.
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        public void setViewAdapter(ViewAdapter adapter) {
            this.viewAdapter = adapter;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
            // The view type recorded when the page was created is used, since position may no
            // longer index the current items.
            Integer viewType = viewTypes.remove(view);
            // A view with no recorded type was not created by instantiateItem, so it is not
            // recycled.
            if (viewType != null) {
                viewRecycler.addToBin(viewType, view);
            }
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Object item = getItem(position);
            int viewType = this.viewAdapter.getViewType(item, position);
            // The recycled view may be null; createView receives it as convertView and can reuse
            // or ignore it.
            View recycled = viewRecycler.removeFromBin(viewType, View.class);
            View view = this.viewAdapter.createView(item, position, recycled, container);
            viewTypes.put(view, viewType);
            if (view instanceof CarouselTile) {
                CarouselTile carouselTile = (CarouselTile) view;
                // Tiles receive the most recently measured size only when they are created here.
                carouselTile.setTileSize(tileWidth, tileHeight);
            }
            container.addView(view);
            return view;
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public Object getItem(int position) {
            return items.get(position);
        }
    }

    @Override
    public void onFlipStateChanged(boolean flipping, int state) {
        // Any non-zero state reports the carousel hidden, but only on the move away from state 0.
        // State 0 reports it shown every time, even when it is already shown.
        if (state != 0) {
            if (this.scrollState == 0) {
                this.activity.onCarouselHidden();
            }
        } else {
            this.activity.onCarouselShown(false);
        }
        this.scrollState = state;
    }

    public final void init(Context context, AttributeSet attrs) {
        activity = (FlipboardActivity) context;
        float maxTileWidthRatio = 1;
        float maxTileHeightRatio = 1;
        int defaultPageMargin = AndroidUtil.dipToPixelSize(0, context);
        int pageMargin = defaultPageMargin;
        boolean showIndicator = false;
        if (attrs != null) {
            // Attribute indices 0 to 3 are read as the width ratio, the height ratio, the page
            // margin and the indicator flag.
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.D);
            maxTileWidthRatio = JavaUtil.clampFloat(array.getFloat(0, maxTileWidthRatio), 0, 1);
            maxTileHeightRatio = JavaUtil.clampFloat(array.getFloat(1, maxTileHeightRatio), 0, 1);
            pageMargin = array.getDimensionPixelSize(2, pageMargin);
            showIndicator = array.getBoolean(3, showIndicator);
            array.recycle();
        }
        this.widthRatio = maxTileWidthRatio;
        this.heightRatio = maxTileHeightRatio;
        this.scrollState = Integer.MIN_VALUE;
        setPadding(0, 0, 0, 0);
        viewPager = new SyncedViewPager(context);
        viewPager.setPageMargin(pageMargin);
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        viewPager.setOnPageChangeListener(this);

        addView(viewPager);

        if (showIndicator) {
            indicatorStrip = new PagerIndicatorStrip(context);
            indicatorStrip.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            addView(indicatorStrip);
        }
        // The transformer is installed with reverse drawing order set to true.
        viewPager.setPageTransformer(true, new CarouselPageTransformer());
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The adapter is created before init but is attached to the pager only by setViewAdapter.
        carouselAdapter = new CarouselAdapter();
        init(context, attrs);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int leftRightPadding = 0;
        int leftRightPadding2 = 0;
        int indicatorWidth = r - l;
        int indicatorHeight = layoutTopAligned(indicatorStrip, 0, 0, indicatorWidth, Gravity.CENTER);
        // Centers the pager in the height left after reserving the indicator height twice. For
        // example, height 500, indicator 20 and pager 400 give (500-40-400)/2 = 30, so the pager
        // is given the offset 20+30 = 50.
        int freeSpaceTop = (((b - t) - (indicatorHeight * 2)) - viewPager.getMeasuredHeight()) / 2;
        layoutTopAligned(viewPager, indicatorHeight + freeSpaceTop,
                leftRightPadding,
                (r - l) - (leftRightPadding + leftRightPadding2),
                Gravity.CENTER);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int indicatorHeight;
        int h = MeasureSpec.getSize(heightMeasureSpec);
        int usableHeight = h;
        if (indicatorStrip != null) {
            measureChildWithMargins(indicatorStrip, widthMeasureSpec, 0, heightMeasureSpec, 0);
            indicatorHeight = indicatorStrip.getMeasuredHeight();
            usableHeight = h - (indicatorHeight * 2);
        } else {
            indicatorHeight = 0;
        }
        // Tile height is the usable height times heightRatio, and tile width is that height times
        // widthRatio, not a share of the view's width. For example, h 600, indicator 50 and ratios
        // 0.75 and 0.8 give tileHeight 400 and tileWidth 300.
        tileHeight = (int) (((float) usableHeight) * this.heightRatio);
        tileWidth = (int) (((float) tileHeight) * this.widthRatio);
        // The pager is measured at the full given width and height, not at the tile size.
        viewPager.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (indicatorStrip != null) {
            // Rounds the scroll position to the nearest page, so the indicator moves once a swipe
            // passes halfway. For example, position 2 with offset 0.6 gives (int) 3.1 = 3.
            indicatorStrip.setSelectedIndex((int) ((((float) position) + positionOffset) + 0.5f));
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The count check stops setItems' call with position 0 from reading an empty list.
        if (pageSelectedListener != null && carouselAdapter.getCount() > 0) {
            Object item = carouselAdapter.getItem(position);
            pageSelectedListener.onItemSelected(position, item);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void setItems(List items) {
        carouselAdapter.replaceItems(items);
        if (indicatorStrip != null) {
            indicatorStrip.setIndicatorCount(carouselAdapter.getCount());
            indicatorStrip.setSelectedIndex(0);
        }
        // Notifies the listener of item 0 directly after each replacement of the items.
        onPageSelected(0);
    }

    public void setOnPageSelectedListener(OnPageSelectedListener listener) {
        this.pageSelectedListener = listener;
    }

    public void setViewAdapter(ViewAdapter adapter) {
        carouselAdapter.setViewAdapter(adapter);
        viewPager.setAdapter(carouselAdapter);
        // Keeps up to two pages on each side of the current one instantiated.
        viewPager.setOffscreenPageLimit(2);
    }


    public void syncWith(SyncedViewPager pager) {
        // This pager follows the given one: sync is turned on here and turned off on the other
        // pager.
        viewPager.setViewPager(pager);
        viewPager.setSyncEnabled(true);
        pager.setSyncEnabled(false);
    }


    public class CarouselPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            if (page instanceof CarouselTile) {
                CarouselTile tile = (CarouselTile) page;
                // Shifts a tile against its offset by two thirds of the gap between the page width
                // and the tile width. For example, page 900, tile 600 and position 1 give
                // (300*2/3) * -1 = -200 pixels. Non-tile pages are left untouched.
                page.setTranslationX((page.getWidth() - CarouselView.this.tileWidth) * 2 / 3 * -position);
                tile.applyTransform(position);
            }
        }
    }

}
