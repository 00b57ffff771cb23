/*
 * Sizes a grid from its items when a dimension is not EXACTLY. onMeasure measures every item
 * through the recycler with measureItem, which writes into the shared measuredItemSize buffer.
 * Along the orientation it adds one item's size per line of spanCount items, and it takes the
 * cross size from the first item.
 */
package flipboard.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A GridLayoutManager that measures its items to size itself when not given an exact size.
 */
public class FixedGridLayoutManager extends GridLayoutManager {
    /**
     * Scratch pair of width and height with margins, reused by each measureItem call; keeps its
     * last values when no view is returned.
     */
    public int[] measuredItemSize = new int[2];

    public FixedGridLayoutManager (Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);

        int width = 0;
        int height = 0;
        int itemCount = getItemCount();
        for (int i = 0; i < itemCount; i++) {
            measureItem(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), measuredItemSize);
            if (getOrientation() == HORIZONTAL) {
                // Only the first item of each line counts: with spanCount 3, seven items add
                // positions 0, 3 and 6, so three lines, each as large as its first item.
                if (i % getSpanCount() == 0) width += measuredItemSize[0];
                if (i == 0) height = measuredItemSize[1];
            } else {
                if (i % getSpanCount() == 0) height += measuredItemSize[1];
                if (i == 0) width = measuredItemSize[0];
            }
        }

        // An exact size always wins; in any other mode the summed content size is used as is.
        setMeasuredDimension(widthMode == View.MeasureSpec.EXACTLY ? widthSize : width, heightMode == View.MeasureSpec.EXACTLY ? heightSize : height);
    }

    public final void measureItem(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] dest) {
        View view = recycler.getViewForPosition(position);
        if (view != null) {
            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
            // Padding is removed through getChildMeasureSpec, and margins are added to dest
            // afterward.
            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), p.width);
            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), p.height);
            view.measure(childWidthSpec, childHeightSpec);
            dest[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
            dest[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
            // The view goes back to the recycler so the real layout pass can reuse it.
            recycler.recycleView(view);
        }
    }
}
