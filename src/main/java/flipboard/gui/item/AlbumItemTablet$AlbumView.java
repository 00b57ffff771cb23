/*
 * Arranges an album's images in the slots of an AlbumLayout that it picks by scoring how well the
 * images fit each layout. bind chooses the layout and creates one image view per slot and album
 * link. It records the matching feed items in a list kept index-aligned with the views. The views
 * get their items only later, in onPageOffsetChange, when the page is current or next to it. Pages
 * further away swap back to fresh, unbound views. onMeasure and onLayout size each child by its
 * slot's fractions of this view's size, so bind must set layout before the first measure.
 */
package flipboard.gui.item;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.DimenIds;
import flipboard.app.FlipboardApplication;
import flipboard.app.LayoutIds;
import flipboard.gui.FLImageView;
import flipboard.gui.PageOffsetListener;
import flipboard.io.UsageCounter;
import flipboard.model.AlbumLayout;
import flipboard.model.AlbumSlot;
import flipboard.model.FeedItem;
import flipboard.model.ImageInfo;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AlbumItemTablet$AlbumView extends ViewGroup implements PageOffsetListener, FeedItemHost {
	private List<FLImageView> imageViews;

    private List<FeedItem> items;
    AlbumLayout layout;
    /**
     * True while the current image views have no items set; bind and moving away set it, and
     * binding on a near page clears it.
     */
    private boolean pendingBind = true;
    FeedItem item;

    public AlbumItemTablet$AlbumView(final Context context) {
        this(context, null);
    }

	public AlbumItemTablet$AlbumView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        imageViews = new ArrayList<FLImageView>();
        items = new ArrayList<FeedItem>();
    }

	@Override
	public final void bind(final Section section, final FeedItem item) {
        FlipboardManager.instance.logEvent("AlbumItemTablet:setItem");

        this.item = item;

        boolean portrait = FlipboardApplication.instance.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        int bestScore = Integer.MIN_VALUE;

        // pick the layout whose slots best match the sizes and shapes of the album images
        Iterator i = new ArrayList<AlbumLayout>(FlipboardApplication.instance.albumLayouts).iterator();
        while (i.hasNext()) {
            AlbumLayout l = (AlbumLayout) i.next();
            if (l.hidden) {
                continue;
            }
            List<AlbumSlot> slots = l.getSlots(portrait);
            // A layout qualifies only if the album has at least one image per slot. A layout with
            // too many slots becomes the fallback only while layout is still null, and it carries
            // over from a previous bind.
            if (slots.size() <= item.albumLinks.size()) {
                // Each slot is worth 10 as a base. For example, a 0.5 x 1.0 slot on a 1280x800
                // screen is 640x800, and a 700x1000 image adds 10 + 10 + 50, giving 80 for that
                // slot.
                int score = slots.size() * 10; 
                for (int y = 0; y < slots.size(); y++ ) {
                    AlbumSlot slot = slots.get(y);
                    ImageInfo image =  item.albumLinks.get(y).getImageInfo();
                    // An image without size info earns only the slot's base 10.
                    if (image == null) {
                        continue;
                    }
                    int slotWidth = (int) (slot.getWidth(portrait) * FlipboardApplication.instance.getScreenWidth());
                    int slotHeight = (int) (slot.getHeight(portrait) * FlipboardApplication.instance.getScreenHeight());
                    int imageWidth = image.width;
                    int imageHeight = image.height;
                    if (imageWidth >= slotWidth) {
                        score += 10;
                    }
                    if (imageHeight >= slotHeight) {
                        score += 10;
                    }
                    if (imageWidth < imageHeight && slotWidth < slotHeight) {
                        score += 50;
                    }
                    if (imageWidth > imageHeight && slotWidth > slotHeight) {
                        score += 50;
                    }
                }
                // The comparison is strict, so among equal scores the earliest layout in list
                // order wins. Any qualifying layout beats a fallback because bestScore starts at
                // Integer.MIN_VALUE.
                if (score > bestScore) {
                    layout = l;
                    bestScore = score;
                }
            } else {
                if (layout == null) {
                    layout = l;
                }
            }
        }

        // A rebind replaces the image views and items the previous bind added; the new views are
        // bound on the next page offset change near view.
        for (FLImageView view : this.imageViews) {
            removeView(view);
        }
        this.imageViews.clear();
        this.items.clear();
        this.pendingBind = true;
        if (layout != null) {
            List<AlbumSlot> slots = layout.getSlots(portrait);
            // Stops at whichever runs out first, slots or links.
            for (int i2 = 0; i2 < slots.size() && i2 < item.albumLinks.size(); i2 ++ ) {
                FLImageView imageView = (FLImageView) inflate(getContext(), LayoutIds.album_image, null);
                if (imageView != null) {
                    final FeedItem feedItem = item.albumLinks.get(i2).getFeedItem();
                    // A linked item that already lists albums keeps its own list; otherwise it
                    // points back to this album only.
                    if (feedItem.containingAlbums == null) {
                        feedItem.containingAlbums = Collections.singletonList(item);
                    }
                    // Items and views are added together, so index i in each list refers to the
                    // same entry.
                    this.items.add(feedItem);
                    this.imageViews.add(imageView);
                    addView(imageView);
                } else {
                    UsageCounter.increment("unwanted.album_item_null");
                }
            }
        }
    }

	@Override
	public final FeedItem getItem() {
        return this.item;
    }

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        boolean portrait = false;

        // Orientation comes from this view's own size, and a square counts as landscape.
        if (width < height) {
            portrait = true;
        }

        for (int i = 0; i < this.imageViews.size(); i++ ) {
            final AlbumSlot slot = this.layout.getSlots(portrait).get(i);
            final View view = this.imageViews.get(i);
            // For example, a width of 1000 and a slot width of 0.333 measure the child at exactly
            // 333 px.
            int w = Math.round(width * slot.getWidth(portrait));
            int h = Math.round(slot.getHeight(portrait) * height);
            view.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

	@Override
	protected void onLayout(final boolean isLayoutRequested, final int left, final int top, final int right, final int bottom) {
        int w = right - left;
        int h = bottom - top;
        boolean portrait = w < h;

        int offset = getResources().getDimensionPixelSize(DimenIds.album_image_gap);

        List<AlbumSlot> slots = layout.getSlots(portrait);
        for (int i = 0; i < slots.size() && i < getChildCount(); i++) {
            AlbumSlot slot = slots.get(i);

            int x = Math.round(w * slot.getLeft(portrait));
            int y = Math.round(h * slot.getTop(portrait));
            int x2 = x + Math.round(w * slot.getWidth(portrait));
            int y2 = y + Math.round(h * slot.getHeight(portrait));

            // Edges within 1 px of the container border stay flush, and inner edges move in by
            // half the gap. With a gap of 8, two slots that meet at x=500 end at 496 and start at
            // 504.
            if (x > 1) {
                x += offset / 2;
            }
            if (y > 1) {
                y += offset / 2;
            }
            if (x2 < w -1) {
                x2 -= offset / 2;
            }
            if (y2 < h -1) {
                y2 -= offset / 2;
            }

            getChildAt(i).layout(x, y, x2, y2);
        }
    }


	@Override
	public final void onPageOffsetChange(final boolean isCurrentView, int pageOffset) {
        FlipboardManager.instance.logEvent("AlbumItemTablet:onPageOffsetChange");

        // away from the visible pages: swap in fresh, unbound image views
        if ((!isCurrentView || pageOffset < -1 || pageOffset > 1) && pageOffset != 0) {
            // Replaces each bound view with a freshly inflated one in the same order, so the next
            // near call binds items into clean views.
            if (!this.pendingBind) {
                this.pendingBind = true;
                final List<FLImageView> imageViews = new ArrayList<FLImageView>();
                for (FLImageView view : this.imageViews) {
                    removeView(view);
                    FLImageView imageView = (FLImageView) inflate(getContext(),
                            LayoutIds.album_image, null);
                    imageViews.add(imageView);
					addView(imageView);
                }
	            this.imageViews = imageViews;
            }
            return;
        }

        // Binds only once per pending cycle, so repeated offset changes on a near page do not
        // reset the views.
        if (this.pendingBind) {
            this.pendingBind = false;
            for (int i = 0; i < this.items.size(); i++) {
                final FeedItem feedItem = this.items.get(i);
                FLImageView imageView = this.imageViews.get(i);
                imageView.setFeedItem(feedItem);
                imageView.setTag(feedItem);
            }
        }
    }

	@Override
	public final String getDescription() {
        return "Album item";
    }

	@Override
	public final void recycle() {
    }

}
