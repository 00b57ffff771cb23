/*
 * Shows a pagebox as a styled vertical list: a background header with a title or logo, as many
 * item rows as fit, and a footer. bind must come before setPagebox, which compares each item's
 * section id with the bound section's id. setPagebox applies the style's colors, logo and image
 * settings and inflates one tagged row per item. onMeasure measures rows until one overflows,
 * zeroes that row and sets collapsed. onLayout stops at the first zero-height row, and the footer
 * is hidden when collapsed unless the style always shows chrome.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.DimenIds;
import flipboard.app.LayoutIds;
import flipboard.app.ViewIds;
import flipboard.gui.FLImageView;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLStaticTextView;
import flipboard.model.FeedItem;
import flipboard.model.Pagebox;
import flipboard.model.PageboxStyle;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

import java.util.ArrayList;
import java.util.List;

public class PageboxList extends ViewGroup implements PageboxHost {

    /**
     * Distance between the footer and the bottom edge, read once from resources.
     */
    private final int footerMargin;
    private Section feed;
    FeedItem item;

    private View headerView;
    private PageboxStyle style;
    private View tintView;
    private View footerView;
    private FLStaticTextView footerLabel;

    private View titleRow;
    private FLImageView logoView;
    private FLLabelTextView titleView;

    private List<View> itemViews = new ArrayList<View>(10);
    /**
     * Set by onMeasure when some rows don't fit; it decides footer visibility there and whether
     * onLayout places the footer.
     */
    private boolean collapsed;

    public PageboxList(Context context, AttributeSet set) {
        super(context, set);
        footerMargin = getResources().getDimensionPixelSize(DimenIds.pageboxFooterMargin);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        headerView = findViewById(ViewIds.background);
        titleRow = findViewById(ViewIds.header);
        titleView = (FLLabelTextView) findViewById(ViewIds.title);
        logoView = (FLImageView) findViewById(ViewIds.logo);
        tintView = findViewById(ViewIds.tint);
        footerView = findViewById(ViewIds.footer);
        footerLabel = (FLStaticTextView) footerView.findViewById(ViewIds.footerLabel);
    }

    @Override
    public final void bind(Section section, FeedItem item) {
        this.item = item;
        this.feed = section;
    }

    @Override
    public final FeedItem getItem() {
        return item;
    }

    @Override
    public final void reset() {
    }

    @Override
    public final void setPagebox(Pagebox pagebox) {
        style = pagebox.getStyle();

        if (style.backgroundColor != null) {
            headerView.setBackgroundColor(PageboxStyle.parseColor(style.backgroundColor));
        }

        String logoImage = null;
        if (style.logo != null) {
            logoImage = style.logo.getUrl();
        }
        // A logo replaces the text title; title text and title color are set only when the style
        // gives no logo URL.
        if (logoImage != null) {
            logoView.setImageUrl(logoImage);
            logoView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(pagebox.title);
            if (style.titleColor != null) {
                titleView.setTextColor(PageboxStyle.parseColor(style.titleColor));
            }
        }

        if (style.tintColor != null) {
            tintView.setBackgroundColor(PageboxStyle.parseColor(style.tintColor));
        }

        for (FeedItem item : pagebox.items) {
            item.displayContext = "pageboxList";

            View itemLayout = View.inflate(getContext(), LayoutIds.pageboxListItem, null);
            FLImageView itemImageView = (FLImageView) itemLayout.findViewById(ViewIds.thumbnail);
            String imageUrl = item.getThumbnailUrl();
            // A thumbnail shows only when the item has one and the style allows images; otherwise
            // the image view keeps its layout's visibility.
            if (imageUrl != null && style.showImages) {
                itemImageView.setImageUrl(imageUrl);
                itemImageView.setVisibility(View.VISIBLE);
            }
            FLStaticTextView itemTitleView = (FLStaticTextView) itemLayout.findViewById(ViewIds.title);
            itemTitleView.setText(item.title);
            if (style.textColor != null) {
                itemTitleView.setTextColor(PageboxStyle.parseColor(style.textColor));
            }
            // The row for the section being shown gets the current-item style and has its click
            // listener cleared.
            if (item.sectionId != null && item.sectionId.equals(feed.getSectionId())) {
                itemTitleView.applyStyle(FlipboardManager.instance.currentItemStyle);
                itemLayout.setOnClickListener(null);
            }
            View itemTintView = itemLayout.findViewById(ViewIds.tint);
            if (style.tintColor != null) {
                itemTintView.setBackgroundColor(PageboxStyle.parseColor(style.tintColor));
            }
            itemLayout.setTag(item);
            addView(itemLayout);
            itemViews.add(itemLayout);
        }

        if (style.textColor != null) {
            footerLabel.setTextColor(PageboxStyle.parseColor(style.textColor));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        this.setMeasuredDimension(widthSize, heightSize);

        int availHeight = heightSize - getPaddingBottom() - getPaddingTop();
        int nospec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        // Set header size
        headerView.measure(widthMeasureSpec, heightMeasureSpec);

        // Find how many items will fit
        int childSize = MeasureSpec.makeMeasureSpec(headerView.getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        // Rows are as wide as the header minus horizontal padding and as tall as they want. The
        // title row and footer are counted first, so the footer's height is reserved even if it
        // ends up hidden.
        titleRow.measure(childSize, nospec);
        footerView.measure(childSize, nospec);
        int curHeight = titleRow.getMeasuredHeight() + footerView.getMeasuredHeight();
        boolean overflow = false;
        collapsed = false;
        // Rows are added in order until the running height passes availHeight; the overflowing row
        // is measured to 0 by 0 and the loop ends, so later rows are not remeasured. With 500 px
        // available, a 60 px title row, a 40 px footer and 120 px rows, totals run 220, 340, 460,
        // 580, so the fourth row is zeroed and three show.
        for (int i = 0; i < itemViews.size() && !overflow; i++) {
            View child = itemViews.get(i);
            child.measure(childSize, nospec);
            curHeight += child.getMeasuredHeight();
            overflow = curHeight > availHeight;
            if (overflow) {
                // Hide this item and not show the rest
                int zerosize = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
                child.measure(zerosize, zerosize);
                collapsed = true;
            }
        }

        // Hide footer if needed
        if (collapsed && !style.alwaysShowChrome) {
            footerView.setVisibility(View.GONE);
        } else {
            footerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // This view's own height, used to anchor the footer to the bottom.
        int bottom = b - t;

        // Lay out header
        int x = getPaddingLeft();
        int y = getPaddingTop();
        // Background header and title row both start at the top-left padding corner, the title row
        // over the background; rows then stack directly under the title row with no spacing.
        headerView.layout(x, y, x + headerView.getMeasuredWidth(), y + headerView.getMeasuredHeight());
        titleRow.layout(x, y, x + titleRow.getMeasuredWidth(), y + titleRow.getMeasuredHeight());
        y += titleRow.getMeasuredHeight();

        // Put items one at a time
        for (View child : itemViews) {
            // A zero-height row marks where onMeasure stopped, so it and every later row stay
            // unplaced.
            if (child.getMeasuredHeight() <= 0) {
                break;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            y += child.getMeasuredHeight();
        }

        // Lay out footer if visible
        if (!collapsed || style.alwaysShowChrome) {
            // The footer hangs footerMargin above the bottom edge instead of following the last
            // row.
            footerView.layout(x, bottom - footerMargin - footerView.getMeasuredHeight(), x + footerView.getMeasuredWidth(), bottom - footerMargin);
        }
    }
}
