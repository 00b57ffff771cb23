/*
 * Shows a sidebar group as an optional header above a grid of equal tiles. setPagebox inflates one
 * tile per item and appends it to both the tiles list and the view's children. onMeasure sizes the
 * header, works out how many columns and rows fit, measures that many leading tiles and hides the
 * rest, and stores the column count. onLayout then places the header and the visible tiles row by
 * row using that stored count, so it depends on onMeasure having run first. The header and text
 * fields are filled by ButterKnife in onFinishInflate, and measure and layout read them.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;

import flipboard.cn.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextView;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.model.SidebarGroup;
import flipboard.service.Section;
import flipboard.toolbox.AndroidUtil;
import flipboard.util.Load;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid pagebox renderer.
 */
public class PageboxGrid extends ViewGroup implements PageboxView {
    /**
     * Stored by bind and returned unchanged by getItem.
     */
    public FeedItem feedItem;

    /**
     * List order is display order: onMeasure keeps the first tiles that fit visible and hides the
     * trailing ones.
     */
    public List<View> tiles = new ArrayList<>(10);
    public View header;
    public FLTextView descriptionView;
    public FLTextView titleTextView;

    public final int tileWidth = getResources().getDimensionPixelSize(R.dimen.section_pagebox_grid_tile_width);
    /**
     * This is a nominal size used only to count how many rows fit; the tiles actually drawn are
     * stretched to fill the space.
     */
    public int tileHeight = getResources().getDimensionPixelSize(R.dimen.section_pagebox_grid_tile_height);
    public final int margin = getResources().getDimensionPixelSize(R.dimen.section_pagebox_grid_margin);
    /**
     * Written by onMeasure, always at least 1, and read by onLayout to decide where a row wraps.
     */
    public int columns;

    @Override
    public boolean isItemSelectable(int position) {
        return false;
    }

    public PageboxGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // This fills header, titleTextView and descriptionView through the generated binder;
        // onMeasure and onLayout use them without null checks.
        ButterKnife.bind(this);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = getPaddingLeft();
        int y = getPaddingTop();

        // A header with zero measured height takes no space, so the tiles start right at the top
        // padding.
        if (header.getMeasuredHeight() != 0) {
            header.layout(x, y, x + header.getMeasuredWidth(), y + header.getMeasuredHeight());
            y += header.getMeasuredHeight();
        }

        int index = 0;
        // index counts every tile, but hidden tiles form a trailing run, so each visible tile's
        // count matches its grid position.
        for (View child : tiles) {
            index++;
            if (child.getVisibility() == View.VISIBLE) {
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());

                // With columns = 3, tiles 1 and 2 move x right by width plus margin; tile 3 wraps,
                // moving y down one row and resetting x to the left padding.
                if (index % columns == 0) {
                    y += child.getMeasuredHeight() + margin;
                    x = getPaddingLeft();
                } else {
                    x += child.getMeasuredWidth() + margin;
                }
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int targetWidth = MeasureSpec.getSize(widthMeasureSpec);
        int targetHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(targetWidth, targetHeight);

        int availableWidth = targetWidth - getPaddingLeft() - getPaddingRight();
        int availableHeight = targetHeight - getPaddingTop() - getPaddingBottom();
        int tilesAreaHeight = availableHeight;

        // The header is measured with unlimited height only when some header text is visible; its
        // height is then taken out of the tile area.
        if (titleTextView.getVisibility() == VISIBLE || descriptionView.getVisibility() == VISIBLE) {
            header.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            tilesAreaHeight -= header.getMeasuredHeight();
        }

        // Example: availableWidth 600, tileWidth 180, margin 10 gives 600 / 190 = 3 columns, and
        // each child gets (600 - 2*10) / 3 = 193 px. Rows are found the same way from tileHeight,
        // and the max keeps at least one of each.
        columns = Math.max(1, availableWidth / (tileWidth + margin));
        int rows = Math.max(1, tilesAreaHeight / (tileHeight + margin));
        int childWidth = (availableWidth - (columns - 1) * margin) / columns;
        int childHeight = (tilesAreaHeight - (rows - 1) * margin) / rows;
        int widthSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);

        // Capped by the tile count, so a short item list leaves grid cells empty instead of
        // reading past the list.
        int maxCount = Math.min(columns * rows, tiles.size());

        // Show and measure the tiles that fit; hide the rest
        for (int i = 0; i < tiles.size(); i++) {
            View v = tiles.get(i);
            if (i < maxCount) {
                v.setVisibility(VISIBLE);
                v.measure(widthSpec, heightSpec);
            } else {
                v.setVisibility(GONE);
            }
        }

        // The header is re-measured to an exact height that absorbs what the tile rows leave over.
        // Example: 2 rows of 195 with margin 10 take 400, and the header gets availableHeight -
        // 400, which includes any pixels lost to integer division.
        if (header.getMeasuredHeight() > 0) {
            int tilesHeight = (rows) * childHeight + (rows - 1) * margin;
            header.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(availableHeight - tilesHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    public void setPagebox(SidebarGroup sidebarGroup) {
        // The visibility these leave on the two text views decides in onMeasure whether the header
        // gets measured at all.
        AndroidUtil.setTextOrHide(titleTextView, sidebarGroup.title);
        AndroidUtil.setTextOrHide(descriptionView, sidebarGroup.description);
        // Each item becomes one tile, appended to tiles and to the children in item order.
        for (FeedItem item : sidebarGroup.items) {
            item.sidebarType = "pageboxGrid";
            View v = View.inflate(getContext(), R.layout.item_pagebox_grid_tile, null);
            FLTextView title = (FLTextView) v.findViewById(R.id.title);
            final FLMediaView image = (FLMediaView) v.findViewById(R.id.image);

            title.setText(item.title);

            Image coverImage = item.getCoverImage();
            // The image is loaded only when there is a cover with a valid URL; otherwise the image
            // view is left as inflated.
            if (coverImage != null && coverImage.hasValidUrl()) {
                Load.with(getContext()).load(coverImage).into(image);
            }

            // The tile view carries its FeedItem as its tag, so the item can be read back from the
            // view.
            v.setTag(item);
            if (item.sponsored) {
                // The sponsored marker is only ever switched on here, never hidden.
                v.findViewById(R.id.sponsoredView).setVisibility(VISIBLE);
            }
            tiles.add(v);
            addView(v);
        }
    }

    @Override
    public void setActionClickListener(int tileIndex, OnClickListener listener) {
    }

    @Override
    public void bind(Section section, FeedItem item) {
        feedItem = item;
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
