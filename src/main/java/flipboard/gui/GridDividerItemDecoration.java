/*
 * Spaces RecyclerView grid items so that columns keep about the same width, assuming items fill
 * columns left to right by adapter position. Rows after the first get spacing above them.
 * Horizontal gaps are split between neighbouring items using balanceSpace, the amount each cell
 * shrinks when the total spacing between columns is spread evenly.
 */
package flipboard.gui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {

    public int spacing;
    public int spanCount;
    public boolean atLeftEdge = false;

    public GridDividerItemDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Example with width 300, spanCount 3, spacing 10: 300/3 = 100, minus (300 - 20)/3
        // truncated to 93, gives 7. The insets are then 0|7, 3|3 and 7|0, so each gap between
        // items is 10. spanCount must be positive.
        int balanceSpace = parent.getWidth() / spanCount - (int) ((parent.getWidth() - (float) spacing * (spanCount-1))/(float)spanCount);
        int position = ((RecyclerView.LayoutParams)view.getLayoutParams()).getViewAdapterPosition();
        if (position < spanCount) {
            outRect.top = 0;
        } else {
            outRect.top = spacing;
        }

        if (position % spanCount == 0) {
            outRect.left = 0;
            outRect.right = balanceSpace;
            // Records that this item was the first column; the item after it is found from its
            // own position, so the order in which items are visited does not matter.
            atLeftEdge = true;
        } else if ((position + 1) % spanCount == 0) {
            outRect.left = balanceSpace;
            outRect.right = 0;
            atLeftEdge = false;
        } else if (position % spanCount == 1) {
            atLeftEdge = false;
            outRect.left = spacing - balanceSpace;
            if ((position + 2 ) % spanCount == 0 ){
                outRect.right = spacing - balanceSpace;
            }else {
                outRect.right = spacing / 2;
            }
        }else if ((position + 2) % spanCount == 0) {
            outRect.left = spacing / 2;
            outRect.right = spacing - balanceSpace;
            atLeftEdge = false;
        } else {
            outRect.left = spacing / 2;
            outRect.right = spacing / 2;
            atLeftEdge = false;
        }
        outRect.bottom = 0;
    }

}
