/*
 * Shows a pagebox's items as a grid of cells under an optional title header. setPagebox inflates
 * one cell per item, fills its title, image and badge, tags it with the item, then adds a
 * PageboxListener. onMeasure sizes the header, derives the column count and measures cells, and
 * onLayout reuses that count to wrap cells into rows. setPagebox has to run before the first
 * measure, because onMeasure reads the pagebox and its style.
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
import flipboard.service.Section;

import java.util.ArrayList;
import java.util.List;

public class PageboxGrid extends ViewGroup implements PageboxHost {

    /**
     * Target cell size and spacing, read once from resources; the actual cells are stretched to
     * fill the width and height.
     */
    private final int itemWidth;
    private int itemHeight;
    private final int gap;
    FeedItem item;

    private View header;
    private FLLabelTextView titleView;
    Pagebox pagebox;

    /**
     * Cells in pagebox order; measure and layout walk this list instead of all children, so the
     * header is handled on its own.
     */
    List<View> itemViews = new ArrayList<View>(10);

    /**
     * Set by onMeasure; onLayout uses columns to decide where each row wraps.
     */
    private int columns;
    private int rows;
    private PageboxStyle style;

    public PageboxGrid(Context context, AttributeSet set) {
        super(context, set);
        itemWidth = getResources().getDimensionPixelSize(DimenIds.pageboxGridItemWidth);
        itemHeight = getResources().getDimensionPixelSize(DimenIds.pageboxGridItemHeight);
        gap = getResources().getDimensionPixelSize(DimenIds.pageboxGridGap);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        header = findViewById(ViewIds.header);
        titleView = (FLLabelTextView) findViewById(ViewIds.title);
    }

    @Override
    public final void bind(Section section, FeedItem item) {
        this.item = item;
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
        this.pagebox = pagebox;
        this.style = pagebox.getStyle();

        titleView.setText(pagebox.title);

        for (FeedItem item : pagebox.items) {
            item.displayContext = "pageboxGrid";

            View itemLayout = View.inflate(getContext(), LayoutIds.pageboxGridItem, null);
            FLStaticTextView itemTitleView = (FLStaticTextView) itemLayout.findViewById(ViewIds.title);
            FLImageView itemImageView = (FLImageView) itemLayout.findViewById(ViewIds.image);

            itemTitleView.setText(item.title);
            itemImageView.setImageUrl(item.getImageUrl());
            itemLayout.setTag(item);
            if (item.showBadge) {
                itemLayout.findViewById(ViewIds.badge).setVisibility(View.VISIBLE);
            }
            itemViews.add(itemLayout);
            addView(itemLayout);
        }

        pagebox.addListener(new PageboxListener(this));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        this.setMeasuredDimension(widthSize, heightSize);

        int availWidth = widthSize - getPaddingLeft() - getPaddingRight();
        int availHeight = heightSize - getPaddingTop() - getPaddingBottom();

        // Set header size
        if ((pagebox.title != null && pagebox.title.length() > 0) || style.alwaysShowChrome) {
            int childAvailWidth = MeasureSpec.makeMeasureSpec(availWidth, MeasureSpec.EXACTLY);
            header.measure(childAvailWidth, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // The header and one gap below it come off the grid height only when there is a title
            // or the style always shows chrome; otherwise the header is not measured here.
            availHeight -= header.getMeasuredHeight() + gap;
        }

        // As many target-width cells as fit, at least one, with the leftover width shared out:
        // 1000 px with 230 px cells and a 10 px gap gives 1000 / 240 = 4 columns, each (1000 - 30)
        // / 4 = 242 px wide. Rows are derived the same way from the height.
        columns = Math.max(1, availWidth / (itemWidth + gap));
        rows = Math.max(1, availHeight / (itemHeight + gap));

        int cellWidth = (availWidth - ((columns - 1) * gap)) / columns;
        int cellHeight = (availHeight - ((rows - 1) * gap)) / rows;
        int cellWidthSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
        int cellHeightSpec = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY);
        // Stop measuring once another full row no longer fits
        boolean full = false;
        // After each completed row the remaining height drops by a cell and a gap; once less than
        // one cell height is left, measuring stops, so later cells are not measured in this pass.
        for (int i = 0; i < itemViews.size() && !full; i++) {
            View child = itemViews.get(i);
            child.measure(cellWidthSpec, cellHeightSpec);
            if ((i + 1) % columns == 0) {
                availHeight -= cellHeight + gap;
                full = availHeight < cellHeight;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingLeft();
        int y = getPaddingTop();

        // Lay out header
        if (header.getMeasuredHeight() != 0) {
            header.layout(getPaddingLeft(), y, getPaddingLeft() + header.getMeasuredWidth(), y + header.getMeasuredHeight());
            // The grid starts one gap below the header, matching the header height plus gap that
            // onMeasure set aside.
            y += header.getMeasuredHeight() + gap;
        }

        // Put items one at a time
        for (int i = 0; i < itemViews.size(); i++) {
            // Cells go left to right at their measured sizes; every columns-th cell ends a row,
            // moving down by its height plus a gap and back to the left padding.
            View child = itemViews.get(i);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());

            if ((i + 1) % (columns) == 0) {
                // Move to next row
                y += child.getMeasuredHeight() + gap;
                x = getPaddingLeft();
            } else {
                // Move to next column
                x += child.getMeasuredWidth() + gap;
            }
        }
    }
}
