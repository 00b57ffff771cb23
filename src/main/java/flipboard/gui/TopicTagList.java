/*
 * Places topic tag views in wrapping rows and hides those past a row limit. setTopics builds one
 * SelectableTopicTagView per link and gives it the current click listener;
 * setOnTopicClickedListener also updates existing tags. onMeasure decides rows and visibility;
 * onLayout then places only the visible children using the same wrapping rule, so both passes
 * agree on where rows break.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import flipboard.model.FeedSectionLink;
import flipboard.model.TopicInfo;

/**
 * Topic tags laid out left to right in rows, wrapping at the right edge; tags that would start a
 * row beyond {@link #setMaxRows(int) maxRows} are not shown. A click on a tag toggles it and is
 * passed to the listener.
 */
public class TopicTagList extends FLViewGroup {
    /**
     * Integer.MAX_VALUE means no row limit, so every tag is shown.
     */
    public int maxRows = Integer.MAX_VALUE;
    public SelectableTopicTagView.OnTopicClickedListener topicClickedListener;

    public TopicTagList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A new layout pass is requested because visibility is only decided in onMeasure.
     */
    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
        requestLayout();
    }

    /**
     * All earlier tags are removed, so each call replaces the list rather than adding to it.
     */
    public void setTopics(List<FeedSectionLink> topics) {
        removeAllViews();
        for (FeedSectionLink link : topics) {
            SelectableTopicTagView tagView = new SelectableTopicTagView(getContext(), null);
            tagView.setLayoutParams(new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            tagView.setTopicTag(new TopicInfo(link));
            tagView.setOnTopicClickedListener(topicClickedListener);
            addView(tagView);
        }
    }

    /**
     * The cast expects every child to be a SelectableTopicTagView, as setTopics creates them.
     */
    public void setOnTopicClickedListener(SelectableTopicTagView.OnTopicClickedListener listener) {
        this.topicClickedListener = listener;
        for (int i = 0; i < getChildCount(); i++) {
            ((SelectableTopicTagView) getChildAt(i)).setOnTopicClickedListener(listener);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Space available for tags inside the horizontal padding.
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int rows = 0;
        int rowHeight = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every child is made visible again first, so tags hidden by an earlier pass with a
            // lower maxRows come back.
            child.setVisibility(VISIBLE);
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            int childWidth = getMeasuredWidthWithMargins(child);
            // The first tag always opens row 1; a tag that does not fit starts a new row, but only
            // if the row already holds something, so a tag wider than the space gets a row of its
            // own instead of an empty row before it.
            if (rows == 0 || (x > 0 && x + childWidth > width)) {
                rows++;
                height += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            // Once rows passes maxRows, x stays 0 and rows never drops, so every later tag is
            // hidden too. Example: width 300, tags 120 wide, maxRows 1: tags at x 0 and 120 fit,
            // the third needs 360 > 300, opens row 2 and is hidden, as are all after it.
            if (rows > maxRows) {
                child.setVisibility(GONE);
            } else {
                x += childWidth;
                rowHeight = Math.max(rowHeight, getMeasuredHeightWithMargins(child));
            }
        }
        // Adds the last row, which the loop only adds when a following row starts; with no
        // children the height is just the padding.
        height += rowHeight;
        // The width always takes the size from the spec, whatever its mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Right edge in the view's own coordinates.
        int right = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Tags hidden in onMeasure take no space.
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = getMeasuredWidthWithMargins(child);
            // Same break rule as onMeasure, measured from the left padding.
            if (x > getPaddingLeft() && x + childWidth > right) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            // x moves on by the amount layoutLeftAligned returns for the child.
            x += layoutLeftAligned(child, x, y, y + getMeasuredHeightWithMargins(child), android.view.Gravity.TOP);
            rowHeight = Math.max(rowHeight, getMeasuredHeightWithMargins(child));
        }
    }
}
