/*
 * Shows a sidebar group as a horizontally paged carousel of magazine tiles over a crossfading
 * background image pager linked to it. onFinishInflate binds the views and registers this class as
 * both the carousel's view adapter and its page listener. setPagebox loads the items into both
 * pagers, sets the title, and starts preloading images in blocks of PREFETCH_COUNT; onItemSelected
 * extends the block as the user nears its end. bind stores the section and a top offset that moves
 * the title and carousel down. Tile taps log usage through trackTap, which reads section from bind
 * and renderHints, usageType and itemCount from setPagebox.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;

import com.bytedance.applog.tracker.Tracker;

import flipboard.cn.R;
import flipboard.gui.CarouselView;
import flipboard.gui.CrossfadePageTransformer;
import flipboard.gui.FLTextView;
import flipboard.gui.FLViewGroup;
import flipboard.gui.SimpleFLMediaViewAdapter;
import flipboard.gui.SyncedViewPager;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.Image;
import flipboard.model.SidebarGroup;
import flipboard.service.FLAdManager;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.ActivityUtil;
import flipboard.util.DevicePropertiesKt;
import flipboard.util.Load;

import java.util.ArrayList;
import java.util.List;

public class PageboxPaginatedCarousel extends FLViewGroup implements PageboxView, CarouselView.OnPageSelectedListener<FeedItem>,
    CarouselView.ViewAdapter<FeedItem> {
    /**
     * This is the number of items preloaded per block; it is static, so it is shared by every
     * instance.
     */
    public static int PREFETCH_COUNT = 5;

    /**
     * This one list instance is given to both the carousel and the background adapter, so
     * setPagebox refills it in place instead of replacing it.
     */
    public final List<FeedItem> items = new ArrayList<>();
    public CarouselView carouselView;
    public SyncedViewPager backgroundPager;
    public View backgroundDarkeningView;
    public FLTextView pageboxCarouselTitleView;

    public SidebarGroup.RenderHints renderHints;
    public String usageType;
    public int itemCount;
    public Section section;
    /**
     * Set by bind to the action-bar height, or to 0 for cover stories or a null section; it shifts
     * the title and carousel down.
     */
    public int topOffset;
    /**
     * Index of the last item whose image has been preloaded; -1 when there are no items.
     */
    public int lastPrefetchedIndex;

    public FeedItem feedItem;

    public PageboxPaginatedCarousel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPagebox(SidebarGroup group) {

        // The list is refilled in place, so both adapters keep reading the same list object.
        items.clear();
        items.addAll(group.items);
        carouselView.setItems(items);
        carouselView.syncWith(backgroundPager);
        backgroundPager.setPageTransformer(false, new CrossfadePageTransformer());
        // Each background page shows the item's getImage result, which may differ from the URL
        // that prefetchImages preloads.
        backgroundPager.setAdapter(new SimpleFLMediaViewAdapter<FeedItem>(items) {
            @Override
            public Image getImage(FeedItem feedItem) {
                return feedItem.getImage();
            }
        });
        // The first item's subhead wins over the group title; with no items, the title text is
        // left untouched.
        if (items != null && !items.isEmpty()) {
            String subhead = items.get(0).subhead;
            if (subhead != null) {
                pageboxCarouselTitleView.setText(subhead);
            } else {
                pageboxCarouselTitleView.setText(group.title);
            }
        }

        // With an empty list the end index becomes min(4, -1) = -1, so nothing loads.
        prefetchImages(0);

        // These values are set after the views are filled and are read only by trackTap.
        renderHints = group.getPageboxHints();
        usageType = group.usageType;
        itemCount = group.items.size();
    }

    @Override
    public void onItemSelected(int index, FeedItem item) {
        if (item != null) {
            int lastIndexToPrefetch = lastPrefetchedIndex;
            // After the first block, lastPrefetchedIndex is 4. Selecting index 2 (2 + 2 >= 4)
            // preloads from 4 to min(8, size - 1); index 4 is requested again as the start of the
            // new block.
            if (index + 2 >= lastIndexToPrefetch) {
                prefetchImages(lastIndexToPrefetch);
            }
        }
    }

    public final void prefetchImages(int startingIndex) {
        // The end index is clamped to the last item, so a block never reads past the list.
        lastPrefetchedIndex = Math.min(startingIndex + PREFETCH_COUNT - 1, items.size() - 1);
        for (int i = startingIndex; i <= lastPrefetchedIndex; i++) {
            FeedItem item = items.get(i);
            String url;
            // Before the first measure, the screen size stands in for the view size when picking
            // the best image URL.
            if (getMeasuredWidth() > 0) {
                url = item.getBestUrl(getMeasuredWidth(), getMeasuredHeight());
            } else {
                url = item.getBestUrl(DevicePropertiesKt.getScreenWidth(), DevicePropertiesKt.getScreenHeight());
            }
            if (url != null) {
                Load.with(getContext()).load(url).preload();
            }
        }
    }

    public void trackTap(String id, UsageEvent.EventAction action) {
        // The event action is always pagebox_tap; the action argument goes into the method field.
        // This needs both bind and setPagebox to have run.
        UsageEvent.create(UsageEvent.EventAction.pagebox_tap, UsageEvent.EventCategory.section)
            .set(UsageEvent.CommonEventData.section_id, section.getSectionId())
            .set(UsageEvent.CommonEventData.display_style, renderHints.type)
            .set(UsageEvent.CommonEventData.type, usageType)
            .set(UsageEvent.CommonEventData.number_items, itemCount)
            .set(UsageEvent.CommonEventData.page_num, renderHints.pageIndex)
            .set(UsageEvent.CommonEventData.target_id, id)
            .set(UsageEvent.CommonEventData.method, action)
            .submit();
    }


    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = getPaddingLeft();
        int width = right - left;
        // Only the title and carousel are moved down by the top offset and top padding.
        int y = getPaddingTop() + topOffset;

        width -= getPaddingRight();
        // The background pager and overlay start at y = 0, so they span behind the title area as
        // well.
        layoutTopAligned(backgroundPager, 0, x, width, 1);
        layoutTopAligned(backgroundDarkeningView, 0, x, width, 1);
        // y moves down by what layoutTopAligned returns for the title, which puts the carousel
        // below it.
        y += layoutTopAligned(pageboxCarouselTitleView, y, x, width, 3);
        layoutTopAligned(carouselView, y, x, width, 1);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The title is measured first because its height is taken out of the carousel's height.
        // Example: height 600, no padding, title 50 and offset 56 leave the carousel 494 px.
        measureChildWithMargins(pageboxCarouselTitleView, widthMeasureSpec, 0, heightMeasureSpec, 0);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int widthSpec = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom() - pageboxCarouselTitleView.getMeasuredHeight() - topOffset, MeasureSpec.EXACTLY);

        // The background views get the parent's unmodified specs, so they fill the whole view,
        // padding included.
        backgroundPager.measure(widthMeasureSpec, heightMeasureSpec);
        backgroundDarkeningView.measure(widthMeasureSpec, heightMeasureSpec);
        carouselView.measure(widthSpec, heightSpec);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void bind(Section section, FeedItem item) {
        feedItem = item;
        this.section = section;
        // Only a non-null section that is not cover stories gets the action-bar offset.
        if (section != null && !section.isCoverStories()) {
            topOffset = getContext().getResources().getDimensionPixelSize(R.dimen.action_bar_height);
        } else {
            topOffset = 0;
        }
    }

    @Override
    public boolean isItemSelectable(int position) {
        return false;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);

        // This class supplies the carousel's tile views through createView and receives page
        // changes through onItemSelected.
        carouselView.setViewAdapter(this);
        carouselView.setOnPageSelectedListener(this);
    }

    @Override
    public View createView(final FeedItem item, int index, View convertView, ViewGroup parent) {
        // convertView is reused when given; since getViewType is always 0, the view is assumed
        // to be a PaginatedMagazineTile.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.paginated_magazine_tile, null);
        }
        PaginatedMagazineTile tile = (PaginatedMagazineTile) convertView;
        tile.setItem(item);
        // Each call sets fresh listeners, which replace those left from an earlier item when a
        // view is reused. Tapping a tile logs an ad click if the item has a click value, records
        // an "enter" tap, and opens the item's section.
        tile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View v) {
                Tracker.onClick(v);
                if (item.clickValue != null) {
                    FLAdManager.logAdClick(item.clickValue, null, item.impressionId);
                }
                Section clickedSection = new Section(new FeedSectionLink(item));
                trackTap(clickedSection.getSectionId(), UsageEvent.EventAction.enter);
                ActivityUtil.INSTANCE.openSection(getContext(), clickedSection, SidebarGroup.getPageboxNavFrom(usageType));
            }
        });
        // A follow tap records only a subscribe tap event, keyed by the remote id of the item's
        // section link.
        tile.followButtonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(@NonNull View v) {
                Tracker.onClick(v);
                trackTap(new FeedSectionLink(item).remoteid, UsageEvent.EventAction.subscribe);
            }
        });

        return tile;
    }

    @Override
    public void setActionClickListener(int position, OnClickListener listener) {
    }

    @Override
    public int getViewType(FeedItem item, int index) {
        // A single view type is what lets createView treat every reused view as a
        // PaginatedMagazineTile.
        return 0;
    }

    @Override
    public FeedItem getItem() {
        return feedItem;
    }

    @Override
    @NonNull
    public View getView() {
        return this;
    }
}
