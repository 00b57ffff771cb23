/*
 * Measures and places up to four album image views in the corners of a frame. bindItems looks up
 * the four views and stores the count, and it must run before the first measure, since onMeasure
 * reads view1 to view3 (and view4 for four or more) without null checks. onMeasure sizes the views
 * for the current count and assigns them to four corner slots: firstChild top-left, secondChild
 * top-right, thirdChild bottom-left and fourthChild bottom-right. onLayout then pins each filled
 * slot to its corner from padding and margins, so whatever space remains between views becomes the
 * gap.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import flipboard.app.DimenIds;
import flipboard.app.ViewIds;
import flipboard.model.FeedItem;

class AlbumItemView$ImagesContainer extends FrameLayout {

    View view1;
    View view2;
    View view3;
    View view4;

    /**
     * Corner slots filled by onMeasure and read by onLayout; a slot left null is not laid out.
     */
    View firstChild;
    View secondChild;
    View thirdChild;
    View fourthChild;

    /**
     * Picks the branch in onMeasure; any value above four still takes the 2x2 grid.
     */
    int count;
    FeedItem item1, item2, item3, item4;

    public AlbumItemView$ImagesContainer(Context context) {
        super(context);
    }

    public AlbumItemView$ImagesContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    final void bindItems(int count, FeedItem item1, FeedItem item2, FeedItem item3, FeedItem item4) {
        view1 = findViewById(ViewIds.albumImage1);
        view2 = findViewById(ViewIds.albumImage2);
        view3 = findViewById(ViewIds.albumImage3);
        view4 = findViewById(ViewIds.albumImage4);

        this.count = count;
        this.item1 = item1;
        this.item2 = item2;
        this.item3 = item3;
        this.item4 = item4;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int horizontalPadding = this.getPaddingRight() + this.getPaddingLeft();
        int verticalPadding = this.getPaddingTop() + this.getPaddingBottom();
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        MarginLayoutParams view1LayoutParams = (MarginLayoutParams) view1.getLayoutParams();
        MarginLayoutParams view2LayoutParams = (MarginLayoutParams) view2.getLayoutParams();
        MarginLayoutParams view3LayoutParams = (MarginLayoutParams) view3.getLayoutParams();

        // Subtracted once per row or column before the remaining space is split in half.
        int gap = getContext().getResources().getDimensionPixelSize(DimenIds.albumImageGap);
        // Clearing every slot on each pass keeps a view chosen for a larger count from being laid
        // out after the count shrinks.
        firstChild = null;
        secondChild = null;
        thirdChild = null;
        fourthChild = null;
        if (count == 1) {
            // A single image fills the whole container.
            int availableWidth = widthSize - horizontalPadding - view1LayoutParams.leftMargin - view1LayoutParams.rightMargin;
            int availableHeight = heightSize - verticalPadding - view1LayoutParams.topMargin - view1LayoutParams.bottomMargin;
            // E.g. a 400x300 container with 10 px padding on each side and no margins gives view1
            // exactly 380x280.
            int childWidthSpec = MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY);
            int childHeightSpec = MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.EXACTLY);
            view1.measure(childWidthSpec, childHeightSpec);
            firstChild = view1;
        } else if (count <= 3) {
            // A full-width image on top, the remaining ones below it.
            int availableWidth = widthSize - horizontalPadding - view1LayoutParams.leftMargin - view1LayoutParams.rightMargin;
            // E.g. width 400, 10 px side padding, no margins and an 8 px gap give availableWidth
            // 380 and childWidth (380 - 8) / 2 = 186.
            int childWidth = (availableWidth - view2LayoutParams.leftMargin - view2LayoutParams.rightMargin - gap) / 2;
            // With a 300 px height, 10 px top and bottom padding and the same gap, each row gets
            // (300 - 20 - 8) / 2 = 136.
            int childHeight = (heightSize - verticalPadding
                    - view1LayoutParams.topMargin - view1LayoutParams.bottomMargin
                    - view2LayoutParams.topMargin - view2LayoutParams.bottomMargin
                    - gap) / 2;
            firstChild = view1;
            int childWidthSpec = MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY);
            int childHeightSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
            view1.measure(childWidthSpec, childHeightSpec);
            // Two images put the lower one at full width; every other count that reaches here,
            // zero included, gives view2 the half width, and only three adds view3 at
            // bottom-right.
            if (count == 2) {
                thirdChild = view2;
                view2.measure(childWidthSpec, childHeightSpec);
            } else {
                childWidthSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
                thirdChild = view2;
                view2.measure(childWidthSpec, childHeightSpec);
                if (count > 2) {
                    fourthChild = view3;
                    view3.measure(childWidthSpec, childHeightSpec);
                }
            }
        } else {
            // Four or more images: a 2x2 grid.
            firstChild = view1;
            secondChild = view2;
            thirdChild = view3;
            fourthChild = view4;
            int availableWidth = widthSize - horizontalPadding
                    - view1LayoutParams.leftMargin - view1LayoutParams.rightMargin
                    - view2LayoutParams.leftMargin - view2LayoutParams.rightMargin
                    - gap;
            // The top row's vertical margins come from view1 and the bottom row's from view3.
            int availableHeight = heightSize - verticalPadding
                    - view1LayoutParams.topMargin - view1LayoutParams.bottomMargin
                    - view3LayoutParams.topMargin - view3LayoutParams.bottomMargin
                    - gap;
            // E.g. 400 wide with 10 px side padding, no margins and an 8 px gap gives 372 / 2 =
            // 186 per cell; onLayout puts view1 at 10 to 196 and view2 at 204 to 390.
            int childWidthSpec = MeasureSpec.makeMeasureSpec(availableWidth / 2, MeasureSpec.EXACTLY);
            int childHeightSpec = MeasureSpec.makeMeasureSpec(availableHeight / 2, MeasureSpec.EXACTLY);
            view1.measure(childWidthSpec, childHeightSpec);
            view2.measure(childWidthSpec, childHeightSpec);
            view3.measure(childWidthSpec, childHeightSpec);
            view4.measure(childWidthSpec, childHeightSpec);
        }
        // The spec sizes are used whatever their mode, so the container relies on its parent for a
        // definite size.
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (firstChild != null && firstChild.getVisibility() == VISIBLE) {
            MarginLayoutParams params = (MarginLayoutParams) firstChild.getLayoutParams();
            firstChild.layout(
                    getPaddingLeft() + params.leftMargin,
                    getPaddingTop() + params.topMargin,
                    getPaddingLeft() + params.leftMargin + firstChild.getMeasuredWidth(),
                    getPaddingTop() + params.topMargin + firstChild.getMeasuredHeight());
        }
        if (secondChild != null && secondChild.getVisibility() == VISIBLE) {
            MarginLayoutParams params = (MarginLayoutParams) secondChild.getLayoutParams();
            // r - l is the container's own width, so the right edge is that width less right
            // padding and margin, and the left edge backs off by the measured width.
            secondChild.layout(
                    r - l - getPaddingRight() - params.rightMargin - secondChild.getMeasuredWidth(),
                    getPaddingTop() + params.topMargin,
                    r - l - getPaddingRight() - params.rightMargin,
                    getPaddingTop() + params.topMargin + secondChild.getMeasuredHeight());
        }
        if (thirdChild != null && thirdChild.getVisibility() == VISIBLE) {
            MarginLayoutParams params = (MarginLayoutParams) thirdChild.getLayoutParams();
            // Bottom-aligned by the same rule, with b - t as the container's height.
            thirdChild.layout(
                    getPaddingLeft() + params.leftMargin,
                    b - t - getPaddingBottom() - params.bottomMargin - thirdChild.getMeasuredHeight(),
                    getPaddingLeft() + params.leftMargin + thirdChild.getMeasuredWidth(),
                    b - t - getPaddingBottom() - params.bottomMargin);
        }
        if (fourthChild != null && fourthChild.getVisibility() == VISIBLE) {
            MarginLayoutParams params = (MarginLayoutParams) fourthChild.getLayoutParams();
            fourthChild.layout(
                    r - l - getPaddingRight() - params.rightMargin - fourthChild.getMeasuredWidth(),
                    b - t - getPaddingBottom() - params.bottomMargin - fourthChild.getMeasuredHeight(),
                    r - l - getPaddingRight() - params.rightMargin,
                    b - t - getPaddingBottom() - params.bottomMargin);
        }
    }
}
