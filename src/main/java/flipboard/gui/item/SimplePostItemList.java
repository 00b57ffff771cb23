/*
 * Lays out a screen-high column of post rows under a toolbar, with one row enlarged to feature an
 * image. create builds the view tree, binds the toolbar and row dimensions, creates as many rows
 * as fit the screen, fills them from the items and starts a commentary fetch. updateItems maps
 * items to rows, swapping the first item that has an image into the top, expanded row, and hides
 * rows beyond the item count. A divider view behind the rows draws a line under each visible,
 * non-expanded row except the last, and onMeasure re-maps items when the measured height changes
 * how many rows fit.
 */
package flipboard.gui.item;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;

import flipboard.app.flipping.FLViewIntf;
import flipboard.cn.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.UsageHelper;
import flipboard.util.FlipboardUtil;

import java.util.ArrayList;
import java.util.List;

public class SimplePostItemList extends FrameLayout implements FLViewIntf {
    /**
     * Row views created once in createItemViews; their number stays fixed afterwards even when
     * itemsPerScreen changes.
     */
    public final List<SimplePostItemView> itemViews = new ArrayList<>(5);
    /**
     * The current items, replaced as a whole by setItems.
     */
    public final List<FeedItem> feedItems = new ArrayList<>(5);

    public int itemHeight;
    public Section section;
    public String from;
    public FeedItem sourceItem;
    /**
     * Rows actually filled: the smaller of itemsPerScreen and the item count; also bounds the
     * divider drawing.
     */
    public int visibleItemCount;
    public int itemsPerScreen;
    public int toolBarHeight;
    public LinearLayout itemContainer;

    public FLToolbar toolbar;

    public SimplePostItemList(Context context) {
        super(context);
    }

    /**
     * Order matters: initLayout must run first, since setTitle needs the bound toolbar and
     * setItems needs the row views. Commentary is requested for each item's primary item, with
     * null as the second argument.
     */
    public static SimplePostItemList create(Context context, CharSequence title, List<FeedItem> items, @NonNull Section section, FeedItem sourceItem, String from) {
        SimplePostItemList simpleItemList = new SimplePostItemList(context);
        simpleItemList.initLayout(context);
        simpleItemList.section = section;
        simpleItemList.from = from;
        simpleItemList.setTitle(title);
        simpleItemList.setItems(items);
        simpleItemList.sourceItem = sourceItem;
        simpleItemList.setBackgroundResource(R.color.background_light);

        List<FeedItem> commentaryItems = new ArrayList<>(items.size());
        for (FeedItem item : items) {
            commentaryItems.add(item.getPrimaryItem());
        }
        FlipboardManager.instance.fetchCommentaryAsync(commentaryItems, null);

        return simpleItemList;
    }

    public final void initLayout(Context context) {
        // This will be drawn underneath the itemContainer
        DividerOverlayView dividerOverlayView = new DividerOverlayView(context);
        // Added first so it sits beneath the row container and its lines show between rows.
        addView(dividerOverlayView);

        itemContainer = new LinearLayout(context);
        itemContainer.setOrientation(LinearLayout.VERTICAL);
        addView(itemContainer);

        LayoutInflater.from(context).inflate(R.layout.simple_post_item_toolbar_inverted, this);
        // Binding fills toolBarHeight and itemHeight as well as toolbar, so it must precede
        // createItemViews, which divides by itemHeight.
        ButterKnife.bind(this);
        createItemViews(context);
    }

    @Override
    public void onFlipStateChanged(final boolean isFlipping, final int totalFlipProgress) {
        // Logs a partner_end_card display event only when a flip is in progress and its progress
        // is exactly 0.
        if (isFlipping && totalFlipProgress == 0) {
            UsageHelper.createItemEvent(UsageEvent.EventCategory.general, UsageEvent.EventAction.display, section, sourceItem, null)
                    .set(UsageEvent.CommonEventData.type, "partner_end_card")
                    .submit();
        }
    }

    public void setTitle(CharSequence title) {
        toolbar.setTitle(title);
    }

    /**
     * Creates one row per slot that fits below the status bar and toolbar. For example a 1920 px
     * screen, 72 px status bar, 168 px toolbar and 300 px rows give (1920 - 72 - 168) / 300 = 5
     * rows, with integer division dropping the 180 px remainder. The first row has weight 1 and
     * zero height, so it takes whatever space the fixed rows leave.
     */
    public final void createItemViews(Context context) {
        // Dynamically calculate # of items
        itemsPerScreen = (AndroidUtil.getScreenHeight() - AndroidUtil.getStatusBarHeight(context) - toolBarHeight) / itemHeight;

        for (int i = 0; i < itemsPerScreen; i++) {
            SimplePostItemView itemView = new SimplePostItemView(context);
            if (i == 0) {
                // Use dynamic height for the first item
                itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
            } else {
                // Rigid height for all other items
                itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight, 0f));
            }
            itemContainer.addView(itemView);
            itemViews.add(itemView);
        }
    }

    public final void updateItems() {
        visibleItemCount = Math.min(itemsPerScreen, feedItems.size());

        int bottomImageIndex = 0;
        int numItemViews = itemViews.size();
        // Finds the first item with an image among the visible slots, excluding the last row view;
        // if none is found the index stays 0.
        for (int i = 0; i < numItemViews - 1 && i < feedItems.size() && i < visibleItemCount; i++) {
            if (feedItems.get(i).hasImage()) {
                bottomImageIndex = i;
                break;
            }
        }

        for (int i = 0; i < numItemViews; i++) {
            SimplePostItemView itemView = itemViews.get(i);

            if (i < visibleItemCount) {
                FeedItem item;
                int imageMode;

                // Image mode 1 shows the item expanded, 0 is the default
                if (i == 0) {
                    // Slot 0 and slot bottomImageIndex trade items. With A and B lacking images
                    // and C having one, slot 0 shows C expanded, slot 1 B and slot 2 A; with no
                    // image found, slot 0 shows item 0 expanded.
                    item = feedItems.get(bottomImageIndex);
                    imageMode = 1;
                } else if (i == bottomImageIndex) {
                    item = feedItems.get(0);
                    imageMode = 0;
                } else {
                    item = feedItems.get(i);
                    imageMode = 0;
                }

                itemView.setImageMode(imageMode);
                itemView.bind(section, item);
                itemView.setFrom(from);
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (height > 0) {
            int oldItemsPerScreen = itemsPerScreen;
            // The measured height replaces the screen-based estimate; items are re-mapped only
            // when the number that fits changes, and the number of row views stays as created.
            itemsPerScreen = (height - toolBarHeight) / itemHeight;
            if (itemsPerScreen != oldItemsPerScreen) {
                updateItems();
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Must be called on the UI thread; replaces the whole list and re-maps the rows.
     */
    public void setItems(List<FeedItem> items) {
        FlipboardUtil.assertUiThread("SimplePostItemList:setItems");
        feedItems.clear();
        feedItems.addAll(items);
        updateItems();
    }

    /**
     * Inner class, so it can read the parent's width, row views and visibleItemCount when drawing.
     */
    public class DividerOverlayView extends View {
        public final Paint dividerPaint = new Paint();

        public DividerOverlayView(Context context) {
            super(context);

            dividerPaint.setColor(getResources().getColor(R.color.separator));
            dividerPaint.setStyle(Paint.Style.FILL);
            // Lines are 1 dp thick in the separator colour.
            dividerPaint.setStrokeWidth(AndroidUtil.dpToPx(context, 1));
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            float correctWidth = SimplePostItemList.this.getWidth();

            // One line under each visible row except the last, at that row's bottom edge and
            // across the full list width.
            int numDividers = visibleItemCount - 1;
            for (int i = 0; i < numDividers; i++) {
                SimplePostItemView itemView = itemViews.get(i);
                // Don't draw separators below image-expanded mode items
                if (itemView.getImageMode() != 1) {
                    float correctY = itemView.getBottom();
                    canvas.drawLine(0, correctY, correctWidth, correctY, dividerPaint);
                }
            }
        }
    }
}
