/*
 * Lays out children left to right, moving to a new row when the next child would pass the right
 * padding edge, with configurable horizontal and vertical gaps. onMeasure works out every child's
 * position and stores it in the child's FlowLayout.LayoutParams; onLayout only reads those
 * positions, so it relies on a measure pass having run first. Children can come from an Adapter:
 * setAdapter registers an observer whose onChanged rebuilds every child through populateViews, and
 * detaching from the window unregisters it and drops the adapter.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.bytedance.applog.tracker.Tracker;

import flipboard.app.R;

public class FlowLayout extends ViewGroup {

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Both spacings are read by index from the FlowLayout styleable and default to 0 px.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
        try {
            horizontalSpacing = array.getDimensionPixelSize(0, 0);
            verticalSpacing = array.getDimensionPixelSize(3, 0);
        } finally {
            array.recycle();
        }
        dataSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshViews(FlowLayout.this);
            }
        };
    }

    public int horizontalSpacing;
    public int verticalSpacing;

    public static void refreshViews(FlowLayout flowLayout) {
        flowLayout.populateViews();
    }

    public Adapter adapter;

    public DataSetObserver dataSetObserver;

    /**
     * Does nothing without an adapter; each rebuild passes a null convertView, so every child is a
     * newly created view.
     */
    public final void populateViews() {
        if (this.adapter == null) {
            return;
        }
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(i, null, this));
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The adapter is dropped on detach, so a view attached again needs setAdapter before data
        // changes refresh it.
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataSetObserver);
            adapter = null;
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            // The cast relies on checkLayoutParams, which makes the framework give every child
            // FlowLayout.LayoutParams.
            final LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
            final int left = layoutParams.left;
            final int top = layoutParams.top;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the right padding is subtracted, because cursorX already starts at the left
        // padding.
        final int logicalWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight();
        // When the width is UNSPECIFIED, children never wrap and all of them sit on one row.
        final boolean crossedBoundaries = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;

        int cursorY = getPaddingTop();
        int cursorX = getPaddingLeft();
        int rowHeight = 0;

        // widest line needed to know what we really want when growing
        int widest = 0;

        // stays 0 when there are no children
        int spacing = 0;

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            final LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
            spacing = horizontalSpacing;
            // Example with width 300 EXACTLY, padding 10 and spacing 5: three 100 px children give
            // cursorX 115, then 220, and the third (220 + 100 > 290) moves to the next row.
            if (crossedBoundaries && cursorX + child.getMeasuredWidth() > logicalWidth) {
                cursorY += rowHeight + verticalSpacing;
                // The spacing added after the row's last child is taken off before it counts
                // toward the widest row; in the example the first row gives 215.
                widest = Math.max(widest, cursorX - spacing);
                cursorX = getPaddingLeft();
                rowHeight = 0;
            }
            layoutParams.left = cursorX;
            layoutParams.top = cursorY;
            cursorX += child.getMeasuredWidth() + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // The last row counts too; in the example max(215, 115 - 5) + 10 gives a wanted width of
        // 225.
        widest = Math.max(widest, cursorX - spacing) + getPaddingRight();
        cursorY += rowHeight + getPaddingBottom();
        // resolveSize lets the parent's spec win, so the example's 225 is reported as 300 under an
        // EXACTLY spec.
        setMeasuredDimension(resolveSize(widest, widthMeasureSpec), resolveSize(cursorY, heightMeasureSpec));
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        // The new adapter must be non-null, because it is registered with the observer without a
        // check.
        adapter.registerDataSetObserver(dataSetObserver);
        populateViews();
    }

    /**
     * Only the children present at this call get the listener; views rebuilt by populateViews
     * later carry none.
     */
    public void setOnItemClickListener(final AdapterView.OnItemClickListener itemClickListener) {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            final int position = i;
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tracker.onClick(view);
                    // No AdapterView exists here, so the parent is null and the position also
                    // serves as the id.
                    itemClickListener.onItemClick(null, child, position, position);
                }
            });
        }
    }

    @Override
    public LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean checkLayoutParams(ViewGroup.LayoutParams layoutParams) {
        return layoutParams instanceof LayoutParams;
    }

    @Override
    public LayoutParams generateLayoutParams(ViewGroup.LayoutParams layoutParams) {
        // Foreign params are converted keeping only width and height; left and top are filled by
        // the next measure pass.
        return new LayoutParams(layoutParams.width, layoutParams.height);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int left, top;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }
    }
}
