/*
 * Measures and places an excerpt beside an optional image column. With the image visible, the
 * image and the caption below it share a right-hand column of 40% of the content width, and the
 * excerpt fills the space to its left. Without the image, the excerpt gets the full width.
 * findChildViews must run before the first measure, because onMeasure and onLayout read all three
 * views without null checks. onLayout reuses the sizes onMeasure produced.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import flipboard.app.ViewIds;

class PostItemView$ExcerptContainer extends FrameLayout {
    View excerptView;
    View imageView;
    View captionView;

    public PostItemView$ExcerptContainer(Context context) {
        super(context);
    }

    public PostItemView$ExcerptContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    final void findChildViews() {
        excerptView = findViewById(ViewIds.itemExcerpt);
        imageView = findViewById(ViewIds.itemImage);
        captionView = findViewById(ViewIds.itemKicker);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int containerHeight = 0;
        int childHeight;
        int paddingWidth = getPaddingRight() + getPaddingLeft();
        int paddingHeight = getPaddingTop() + getPaddingBottom();
        ViewGroup.MarginLayoutParams mlp;

        int containerWidth = MeasureSpec.getSize(widthSpec);
        int containerHeightSpec = MeasureSpec.getSize(heightSpec);

        int childWidthSpec = containerWidth - paddingWidth;
        int childHeightSpec = containerHeightSpec - paddingHeight;
        // The height budget is 80% of the content height when the image is hidden. Otherwise it is
        // a 3:4 box on the 40% column: a content width of 480 gives 480 × 0.4 × 4/3 = 256.
        int imageHeightSpec = imageView.getVisibility() == GONE ? (int) (childHeightSpec * 0.8) : (int) ((containerWidth - paddingWidth) * 0.4f * 4f/3f);
        // The budget is clamped to the content height and then to zero. A 200-pixel content height
        // cuts the 256 example to 200, and padding larger than the spec cannot yield a negative
        // size.
        imageHeightSpec = Math.min(childHeightSpec, imageHeightSpec);
        imageHeightSpec = Math.max(imageHeightSpec, 0);

        // When the excerpt is GONE, no child is measured and the container height is the padding
        // alone.
        if (excerptView.getVisibility() != GONE) {
            int captionWidthUsed = 0;
            int imageWidthUsed = 0;
            if (imageView.getVisibility() == GONE) {
                mlp = (ViewGroup.MarginLayoutParams) excerptView.getLayoutParams();
                excerptView.measure(MeasureSpec.makeMeasureSpec(childWidthSpec - mlp.leftMargin - mlp.rightMargin, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(imageHeightSpec - mlp.topMargin - mlp.bottomMargin, MeasureSpec.AT_MOST));
                childHeight = excerptView.getMeasuredHeight();
                containerHeight += childHeight + mlp.topMargin + mlp.bottomMargin;
            } else {
                // image and caption share a column of 40% of the width; the caption's height is taken from the image
                int imageHeight = imageHeightSpec;
                if (captionView.getVisibility() != GONE) {
                    mlp = (ViewGroup.MarginLayoutParams) captionView.getLayoutParams();
                    captionView.measure(MeasureSpec.makeMeasureSpec((int)(childWidthSpec * 0.4f) - mlp.leftMargin - mlp.rightMargin, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(imageHeightSpec - mlp.topMargin - mlp.bottomMargin, MeasureSpec.AT_MOST));
                    childHeight = captionView.getMeasuredHeight();
                    // The caption is measured first and its margin box is subtracted, so the image
                    // fills the rest of the column. A 256 budget and a 40-pixel caption with no
                    // margins leave the image exactly 216.
                    imageHeight = imageHeightSpec - (childHeight + mlp.topMargin + mlp.bottomMargin);
                    captionWidthUsed = captionView.getMeasuredWidth() + mlp.leftMargin + mlp.rightMargin;
                }

                mlp = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
                // The EXACTLY height pins the image to the leftover space. The width is only a
                // cap, so the image may be narrower than the column.
                imageView.measure(MeasureSpec.makeMeasureSpec((int)(childWidthSpec * 0.4f) - mlp.leftMargin - mlp.rightMargin, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(imageHeight - mlp.topMargin - mlp.bottomMargin, MeasureSpec.EXACTLY));
                imageWidthUsed = imageView.getMeasuredWidth() + mlp.leftMargin + mlp.rightMargin;
                // The column is as wide as the wider of image and caption. The excerpt's width cap
                // is what the content width has left after that column.
                imageWidthUsed = Math.max(imageWidthUsed, captionWidthUsed);
                mlp = (ViewGroup.MarginLayoutParams) excerptView.getLayoutParams();
                // The container height is the budget itself, not the excerpt's measured height, so
                // a short excerpt still leaves room for the whole image column.
                containerHeight += imageHeightSpec;
                childHeight = containerWidth - paddingWidth - imageWidthUsed;
                excerptView.measure(MeasureSpec.makeMeasureSpec(childHeight - mlp.leftMargin - mlp.rightMargin, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(imageHeightSpec - mlp.topMargin - mlp.bottomMargin, MeasureSpec.AT_MOST));
            }
        }
        containerHeight += paddingHeight;
        setMeasuredDimension(containerWidth, containerHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int usedHeight = 0;
        int childLeft, childTop, childRight, childBottom;
        int childWidth, childHeight;
        ViewGroup.MarginLayoutParams mlp;

        if (excerptView.getVisibility() != GONE) {
            mlp = (ViewGroup.MarginLayoutParams) excerptView.getLayoutParams();

            // Positions ignore padding: the excerpt is placed at its margins from the container's
            // top-left corner.
            childLeft = mlp.leftMargin;
            childTop = mlp.topMargin;
            childWidth = excerptView.getMeasuredWidth();
            childHeight = excerptView.getMeasuredHeight();
            childRight = childLeft + childWidth;
            childBottom = childTop + childHeight;

            excerptView.layout(childLeft, childTop, childRight, childBottom);
        }

        if (imageView.getVisibility() != GONE) {
            mlp = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();

            // The image is right-aligned, taking r - l as the local width and subtracting its
            // right margin.
            childLeft = (r - l) - mlp.rightMargin - imageView.getMeasuredWidth();
            childTop = mlp.topMargin;
            childRight = childLeft + imageView.getMeasuredWidth();
            childBottom = childTop + imageView.getMeasuredHeight();

            imageView.layout(childLeft, childTop, childRight, childBottom);
            usedHeight += imageView.getMeasuredHeight() + mlp.topMargin + mlp.bottomMargin;
        }

        if (captionView.getVisibility() != GONE) {
            mlp = (ViewGroup.MarginLayoutParams) captionView.getLayoutParams();
            childLeft = (r - l) - mlp.rightMargin - captionView.getMeasuredWidth();
            // The caption starts below the image's margin box. With the image GONE, usedHeight
            // stays 0 and the caption starts at the top.
            childTop = usedHeight + mlp.topMargin;
            childRight = childLeft + captionView.getMeasuredWidth();
            childBottom = childTop + captionView.getMeasuredHeight();
            captionView.layout(childLeft, childTop, childRight, childBottom);
        }
    }
}
