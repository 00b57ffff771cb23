/*
 * Shows a sidebar group as a vertical list: a background, a header with a logo or title, one row
 * per item, and a "more" row pinned near the bottom. bind supplies the section, which setPagebox
 * uses to bold the current section's row and onMeasure uses to decide on the more row, so bind
 * must come before both. setPagebox stores renderHints, which onMeasure and onLayout read, then
 * styles the header and inflates the rows. onMeasure measures the header and more row first, then
 * fits rows until the height runs out and squashes the first row that does not fit to zero.
 * onLayout stacks the rows under the header and stops at that zero-height row.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import flipboard.activities.SubsectionActivity;
import flipboard.cn.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLStaticTextView;
import flipboard.model.FeedItem;
import flipboard.model.SidebarGroup;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.ColorFilterUtil;
import flipboard.util.Load;

import java.util.ArrayList;
import java.util.List;

/**
 * List pagebox.
 */
public class PageboxList extends ViewGroup implements PageboxView {
    /**
     * This gap is left between the bottom of the more row and the view's bottom edge.
     */
    public final int itemSpacing = getResources().getDimensionPixelSize(R.dimen.item_space);
    public View backgroundView;
    public View headerView;
    public FLStaticTextView titleView;
    public ImageView logoView;
    public View moreRowView;
    public FLStaticTextView moreTextView;
    public View dividerView;

    public Section section;
    public FeedItem feedItem;

    public SidebarGroup.RenderHints renderHints;
    public List<View> rowViews = new ArrayList<>(10);
    /**
     * Together with renderHints.alwaysShowMore, this decides whether the more row is shown in
     * onMeasure and placed in onLayout.
     */
    public boolean overflowing;

    @Override
    public void bind(Section section, FeedItem item) {
        feedItem = item;
        this.section = section;
    }

    @Override
    public boolean isItemSelectable(int position) {
        return false;
    }

    public PageboxList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        backgroundView = findViewById(R.id.background);
        headerView = findViewById(R.id.header);
        titleView = (FLStaticTextView) findViewById(R.id.title);
        logoView = (ImageView) findViewById(R.id.logo);
        dividerView = findViewById(R.id.divider);

        moreRowView = findViewById(R.id.more_row);
        // The more row's text view is looked up inside that row; setPagebox only recolors it.
        moreTextView = (FLStaticTextView) moreRowView.findViewById(R.id.text);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Used only to pin the more row relative to the bottom of the view.
        final int targetHeight = bottom - top;

        int x = getPaddingLeft();
        int y = getPaddingTop();
        // The background and the header share the top-left origin, so the background sits behind
        // the header and rows rather than above them.
        backgroundView.layout(x, y, x + backgroundView.getMeasuredWidth(), y + backgroundView.getMeasuredHeight());
        headerView.layout(x, y, x + headerView.getMeasuredWidth(), y + headerView.getMeasuredHeight());

        y += headerView.getMeasuredHeight();
        for (View child : rowViews) {
            if (child.getMeasuredHeight() <= 0) {
                // Row isn't visible, so don't lay out following rows
                break;
            } else {
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
                y += child.getMeasuredHeight();
            }
        }

        // The more row's bottom edge sits itemSpacing above the view's full height. Example:
        // height 500, spacing 8 and a 40 px row put it at 452–492, whatever the rows above took.
        if (!overflowing || renderHints.alwaysShowMore) {
            int moreRowHeight = targetHeight - itemSpacing;
            moreRowView.layout(x, moreRowHeight - moreRowView.getMeasuredHeight(), x + moreRowView.getMeasuredWidth(), moreRowHeight);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int targetWidth = MeasureSpec.getSize(widthMeasureSpec);
        int targetHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(targetWidth, targetHeight);

        int availableHeight = targetHeight - getPaddingBottom() - getPaddingTop();

        int unspecifiedHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // The background is measured with the parent's own specs, so it takes the full size. Its
        // width minus the horizontal padding becomes the exact width for the header, the rows and
        // the more row.
        backgroundView.measure(widthMeasureSpec, heightMeasureSpec);
        int wSpec = MeasureSpec.makeMeasureSpec(backgroundView.getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        headerView.measure(wSpec, unspecifiedHeightSpec);

        moreRowView.measure(wSpec, unspecifiedHeightSpec);
        // The header and the more row are counted up front, so rows only get the space between
        // them.
        int usedHeight = headerView.getMeasuredHeight() + moreRowView.getMeasuredHeight();
        boolean noMoreHeight = false;
        // Example: available 400, header 60, more row 40 start usedHeight at 100. Rows of 120
        // reach 220, then 340, then 460 > 400, so the third row is squashed and the loop ends.
        // Rows after it are not measured on this pass.
        for (int i = 0; i < rowViews.size() && !noMoreHeight; i++) {
            View row = rowViews.get(i);
            row.measure(wSpec, unspecifiedHeightSpec);
            usedHeight += row.getMeasuredHeight();
            noMoreHeight = usedHeight > availableHeight;
            if (noMoreHeight) {
                // Make remaining rows invisible to avoid onLayout bugs
                int noSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
                // A zero exact spec forces a measured height of 0, which is the signal onLayout's
                // loop stops on.
                row.measure(noSpec, noSpec);
                overflowing = false;
            }
        }

        // This reads the section set by bind; the more row appears only when hasGroups accepts the
        // section's sidebar groups.
        boolean hasSidebar = SubsectionActivity.hasGroups(section.sidebarGroups);

        boolean shouldShowMoreRow = hasSidebar && (!overflowing || renderHints.alwaysShowMore);

        moreRowView.setVisibility(shouldShowMoreRow ? VISIBLE : GONE);
    }

    @Override
    public void setPagebox(SidebarGroup group) {
        // These hints are kept because onMeasure and onLayout read them later, so setPagebox must
        // run before the first measure.
        renderHints = group.getPageboxHints();

        // Each color hint is optional; a null hint leaves the inflated default in place.
        if (renderHints.backgroundColor != null) {
            backgroundView.setBackgroundColor(ColorFilterUtil.parseHexColor(renderHints.backgroundColor));
        }

        String imageUrl = null;
        if (renderHints.logoImage != null) {
            imageUrl = renderHints.logoImage.getImage();
        }

        // A logo image replaces the title. Without one, the title gets the group title and an
        // optional color, and the logo's visibility is left as inflated.
        if (imageUrl != null) {
            Load.with(getContext()).load(imageUrl).intoImageView(logoView);
            logoView.setVisibility(VISIBLE);
            titleView.setVisibility(GONE);
        } else {
            titleView.setText(group.title);
            if (renderHints.titleColor != null) {
                titleView.setTextColor(ColorFilterUtil.parseHexColor(renderHints.titleColor));
            }
        }

        if (renderHints.dividerColor != null) {
            dividerView.setBackgroundColor(ColorFilterUtil.parseHexColor(renderHints.dividerColor));
        }

        for (FeedItem item : group.items) {
            item.sidebarType = "pageboxList";
            View v = View.inflate(getContext(), R.layout.item_pagebox_list_row, null);

            FLMediaView avatar = (FLMediaView) v.findViewById(R.id.avatar);
            String url = item.getImageUrl();
            // The avatar is shown only when the item has an image URL and the hints allow images.
            if (url != null && renderHints.showImages) {
                Load.with(getContext()).load(url).into(avatar);
                avatar.setVisibility(VISIBLE);
            }

            FLStaticTextView title = (FLStaticTextView) v.findViewById(R.id.title);
            title.setText(item.title);
            if (renderHints.textColor != null) {
                title.setTextColor(ColorFilterUtil.parseHexColor(renderHints.textColor));
            }

            // The row whose remoteid matches the bound section's remote id is set in bold; this
            // needs bind to have supplied the section.
            if (item.remoteid != null && item.remoteid.equals(section.getRemoteId())) {
                title.setTypeface(FlipboardManager.instance.boldTypeface);
                // The row of the current section is not clickable
                v.setOnClickListener(null);
            }

            View divider = v.findViewById(R.id.divider);
            if (renderHints.dividerColor != null) {
                divider.setBackgroundColor(ColorFilterUtil.parseHexColor(renderHints.dividerColor));
            }

            // The tag lets the row's item be read back from the view.
            v.setTag(item);
            addView(v);
            // rowViews follows item order, which is the order onMeasure uses to decide which rows
            // are cut once space runs out.
            rowViews.add(v);
        }

        if (renderHints.textColor != null) {
            moreTextView.setTextColor(ColorFilterUtil.parseHexColor(renderHints.textColor));
        }
    }

    @Override
    public void setActionClickListener(int rowIndex, OnClickListener listener) {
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
