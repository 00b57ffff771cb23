/*
 * Lays out clickable topic tags left to right, wraps them into rows, and hides every tag that
 * would start a row past the configured limit. setItem recycles the old tag views and adds one per
 * search result. onMeasure then sets each tag's visibility and the view's height, and onLayout
 * places the visible tags in the same wrapping order. Measure and layout must agree on where rows
 * break, so both use the same inner width and the same itemSpacing gap.
 */
package flipboard.gui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import flipboard.cn.R;
import flipboard.model.SearchResultItem;
import flipboard.toolbox.RecycleBin;

import java.util.List;

/**
 * 按行排列话题标签的View
 */
public class TopicSearchView extends FLViewGroup {
    /**
     * Maximum number of rows; at its default of 0 the first tag already exceeds it, so every tag
     * is hidden and the measured height is 0.
     */
    private int topicLineNumber;
    private int itemSpacing =  getResources().getDimensionPixelSize(R.dimen.item_space);
    private View.OnClickListener topicClickListener;
    /**
     * Pool of detached tag views keyed by class; setItem fills it with the old children and drains
     * it while adding new ones.
     */
    private final RecycleBin<Class> recycleBin = new RecycleBin<Class>(1, 51);

    public TopicSearchView(Context context) {
        super(context);
        int v = context.getResources().getDimensionPixelSize(R.dimen.item_space);
        int h = context.getResources().getDimensionPixelSize(R.dimen.search_list_horiz_padding);
        setPadding(h, v, h, v);
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // h accumulates the height, l is the x where the next tag would start inside the padding,
        // and line is the current row.
        int h = 0;
        int l = 0;
        int line = 1;
        for (int i = 0, n = getChildCount(); i < n; i++) {
            View v = getChildAt(i);
            if (line > topicLineNumber) {
                v.setVisibility(View.GONE);
                continue;
            } else {
                v.setVisibility(VISIBLE);
            }

            measureChildNoMargins(v, widthMeasureSpec, heightMeasureSpec);
            int mw = l + getMeasuredWidthWithMargins(v);
            // The first row's height plus twice itemSpacing, which matches the top and bottom
            // padding set in the constructor because both come from item_space.
            if (i == 0) {
                h = getMeasuredHeightWithMargins(v);
                h += (itemSpacing * 2);
            }
            // Example: inner width 300, gap 10, tags 120 wide: the second tag ends at 250 and
            // fits, the third would end at 380, so it starts row 2 and ends at 120.
            if (mw > width - getPaddingLeft() - getPaddingRight()) {
                mw = getMeasuredWidthWithMargins(v);
                line++;
                h += itemSpacing;
                h += getMeasuredHeightWithMargins(v);
                // 超出最大行数的不显示
                if (line > topicLineNumber) {
                    // Undoes the row just added so the height covers only the allowed rows; later
                    // tags are hidden by the check at the top of the loop.
                    h -= itemSpacing;
                    h -= getMeasuredHeightWithMargins(v);
                    v.setVisibility(View.GONE);
                }
            }
            l = mw + itemSpacing;
        }
        setMeasuredDimension(width, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int l0 = paddingLeft;
        int r0 = r - l - getPaddingRight();
        int t0 = paddingTop;
        for (int i = 0, n = getChildCount(); i < n; i++) {
            View v = getChildAt(i);
            // Measure leaves the visible tags as a prefix and the hidden ones as a suffix, so the
            // first hidden tag ends the layout.
            if (v.getVisibility() == View.GONE) {
                break;
            }
            l = l0;
            if ((l + getMeasuredWidthWithMargins(v)) > r0) {//换行
                // Rows step down by this tag's height plus the gap, which keeps rows even only
                // while tags share one height.
                t = t0 + getMeasuredHeightWithMargins(v) + itemSpacing;
                l = paddingLeft;
            } else {
                t = t0;
            }
            b = t+getMeasuredHeightWithMargins(v);
            l = layoutLeftAligned(v, l, t, b, Gravity.CENTER_VERTICAL) + itemSpacing + l;
            l0 = l;
            t0 = t;
        }
    }


    /**
     * 设置话题列表
     * @param result
     */
    public void setItem(List<SearchResultItem> result) {
        //放入缓存
        for(int i=0,c=getChildCount();i<c;i++){
            View view = getChildAt(i);
            // Every current child is binned under TopicTagView's class before removal, so the loop
            // below can reuse it.
            recycleBin.addToBin(TopicTagView.class, view);
        }

        removeAllViews();
        if(result!=null){
            for(int i=0;i<result.size();i++) {
                SearchResultItem searchResultItem = result.get(i);
                TopicTagView topicTagView = recycleBin.removeFromBin(TopicTagView.class, TopicTagView.class);
                if(topicTagView==null){
                    topicTagView = new TopicTagView(getContext());
                    topicTagView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,getResources().getDimensionPixelSize(R.dimen.topic_tag_height)));
                    // The listener is attached only to newly created tags; recycled ones keep the
                    // listener they were built with, so set it before the first setItem.
                    topicTagView.setOnClickListener(topicClickListener);
                }
                topicTagView.setTopic(searchResultItem.topic);
                // The tag carries the search result so a click listener can read it back from the
                // view.
                topicTagView.setTag(searchResultItem);
                addView(topicTagView);
            }
        }
    }


    /**
     * @param topicLineNumber 最多展示几行
     */
    public void setTopicLineNumber(int topicLineNumber) {
        // Takes effect at the next measure pass; nothing here requests one.
        this.topicLineNumber = topicLineNumber;
    }

    public void setTopicClickListener(View.OnClickListener topicClickListener) {
        this.topicClickListener = topicClickListener;
    }
}
