/*
 * Lays out a count header at the top and stacks every other visible child upward from the bottom
 * edge. findChildViews, which PostItemView.updateViews calls, finds the header by the itemCount
 * id. Until then headerView is null, and every child is treated as a stacked child. onMeasure
 * measures the header first, so the other children are measured with its height counted as used.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import flipboard.app.ViewIds;

class PostItemView$EnumeratedContainer extends FrameLayout {
    /**
     * Found by findChildViews. Measure and layout skip it when it is null or GONE, and it is kept
     * out of the bottom stack.
     */
    View headerView;

    public PostItemView$EnumeratedContainer(Context context) {
        super(context);
    }

    public PostItemView$EnumeratedContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    final void findChildViews() {
        headerView = findViewById(ViewIds.itemCount);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int childHeight;
        int containerHeight = 0;
        ViewGroup.MarginLayoutParams mlp;
        if (headerView != null && headerView.getVisibility() != GONE) {
            mlp = (ViewGroup.MarginLayoutParams) headerView.getLayoutParams();
            measureChildWithMargins(headerView, widthSpec, 0, heightSpec, 0);
            childHeight = headerView.getMeasuredHeight();
            containerHeight += childHeight + mlp.topMargin + mlp.bottomMargin;
        }

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE && child != headerView) {
                mlp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                // Passing the running containerHeight as used height shrinks what each later child
                // may take, so the header and earlier children reduce the space left for the next
                // one.
                measureChildWithMargins(child, widthSpec, 0, heightSpec, containerHeight);
                childHeight = child.getMeasuredHeight();
                containerHeight += childHeight + mlp.topMargin + mlp.bottomMargin;
            }
        }

        containerHeight += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(widthSpec, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        int childWidth, childHeight;
        ViewGroup.MarginLayoutParams mlp;
        if (headerView != null && headerView.getVisibility() != GONE) {
            childWidth = headerView.getMeasuredWidth();
            childHeight = headerView.getMeasuredHeight();
            mlp = (ViewGroup.MarginLayoutParams) headerView.getLayoutParams();
            headerView.layout(paddingLeft + mlp.leftMargin, paddingTop + mlp.topMargin, paddingLeft + mlp.leftMargin + childWidth, paddingTop + mlp.topMargin + childHeight);
        }

        // remaining children are stacked upwards from the bottom edge
        int contentHeight = b - t - paddingBottom;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE && child != headerView) {
                mlp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                childWidth = child.getMeasuredWidth();
                childHeight = child.getMeasuredHeight();
                // Example: a 300-pixel-tall container with 10 pixels of bottom padding puts a
                // 50-pixel child with no margins at 240..290 and the next child at 190..240. The
                // earliest child in index order sits lowest.
                child.layout(paddingLeft + mlp.leftMargin, contentHeight - mlp.bottomMargin - childHeight, paddingLeft + mlp.leftMargin + childWidth, contentHeight - mlp.bottomMargin);
                // Moving the cursor up by the whole margin box keeps neighbouring stacked children
                // and their margins from overlapping.
                contentHeight -= mlp.topMargin + mlp.bottomMargin + childHeight;
            }
        }
    }
}
