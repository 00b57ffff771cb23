/*
 * Fits as many topic tag cells as will go into one horizontal row and sets the rest aside.
 * setTopics stores the list and gravity, and setTopics must be called before the row is measured,
 * since onMeasure reads the topics list. Each measure pass inflates and measures one cell per
 * topic until the width runs out, adds overflow topics to unusedTopics for getUnusedTopics, and
 * records contentWidth. onLayout then places the children from the left, from the right, or
 * centred using that contentWidth, so it relies on a prior measure pass.
 */
package flipboard.gui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import flipboard.cn.R;
import flipboard.model.TopicInfo;

import java.util.ArrayList;
import java.util.List;

public class TopicTagRow extends FLViewGroup {

    public int itemSpacing;
    public int gravity;
    public int contentWidth;
    public List<TopicInfo> topics;
    public List<TopicInfo> unusedTopics;
    public SelectableTopicTagView.OnTopicClickedListener onTopicClickedListener;

    public TopicTagRow(Context context) {
        super(context);
        init();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // The starting x depends on gravity. For RIGHT it is the right inner edge and moves
        // leftward. For the centred case it is half the free space, for example w 300 and
        // contentWidth 200 give 50 plus left padding.
        int w = r - l;
        int start = 0;
        int iconSpace = itemSpacing;
        if (gravity == Gravity.LEFT) {
            start += getPaddingLeft() + iconSpace;
        } else if (gravity == Gravity.RIGHT) {
            start += w - getPaddingRight() - iconSpace;
        } else {
            start += (w - contentWidth) / 2 + getPaddingLeft();
        }

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View actionView = getChildAt(i);

            if (gravity == Gravity.RIGHT) {
                // Each child's left edge is start minus its width. start then moves left by the
                // returned value plus the spacing, so the first topic ends up rightmost.
                start -= FLViewGroup.layoutLeftAligned(actionView, start - actionView.getMeasuredWidth(), 0, actionView.getMeasuredHeight(), Gravity.CENTER) + iconSpace;
            } else {
                start += FLViewGroup.layoutLeftAligned(actionView, start, 0, actionView.getMeasuredHeight(), Gravity.CENTER) + iconSpace;
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Each pass starts over, since the framework may measure the row more than once.
        removeAllViews();
        unusedTopics.clear();
        contentWidth = 0;

        // Reserves one itemSpacing on each side, for example w 300 and spacing 10 leave 280 for
        // cells and gaps.
        int remainingWidth = w - itemSpacing * 2;
        int maxHeight = 0;
        for (int i = 0, size = topics.size(); i < size; i++) {
            final TopicInfo topic = topics.get(i);
            if (remainingWidth > 0) {
                SelectableTopicTagView cell = (SelectableTopicTagView) inflate(getContext(), R.layout.tune_menu_topic_tag, null);
                cell.setTopicTag(topic);
                cell.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

                int childWidth = cell.getMeasuredWidth();
                // The first topic is always added even if it is wider than the row. Once a later
                // cell does not fit, remainingWidth drops to 0, so every following topic also goes
                // to unusedTopics even if it is smaller, and topic order is kept.
                if (i != 0 && childWidth > remainingWidth) {
                    unusedTopics.add(topic);
                    remainingWidth = 0;
                } else {
                    cell.setOnTopicClickedListener(this.onTopicClickedListener);
                    addView(cell);
                    maxHeight = Math.max(maxHeight, cell.getMeasuredHeight());
                    // The gap after each cell is charged as well, for example 280 minus 10 minus
                    // 100 leaves 170. A negative result stops further cells.
                    remainingWidth -= itemSpacing + childWidth;
                    contentWidth += childWidth;
                }
            } else {
                unusedTopics.add(topic);
            }
        }
        // Only gaps between children count, so three cells add two spacings.
        contentWidth += itemSpacing * (getChildCount() - 1);
        // Height is that of the tallest cell, and 0 when no cell was added.
        setMeasuredDimension(w, maxHeight);
    }

    public final void init() {
        itemSpacing = getResources().getDimensionPixelSize(R.dimen.item_space);

        unusedTopics = new ArrayList<>(7);
    }

    public void setTopics(List<TopicInfo> topics, int gravity) {
        this.gravity = gravity;
        this.topics = topics;
        // The list is kept by reference, and leftovers from the previous list are dropped until
        // the next measure.
        unusedTopics.clear();
    }

    @Override
    public ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public List<TopicInfo> getUnusedTopics() {
        return unusedTopics;
    }

    public void setOnTopicClickedListener(SelectableTopicTagView.OnTopicClickedListener onTopicClickedListener) {
        this.onTopicClickedListener = onTopicClickedListener;
    }
}
