/*
 * Stacks a title's top line above a bottom line. The bottom view is measured first, and the top
 * view gets only the height left after it. FrameLayout's own layout then places both by the
 * gravities set in bindItem. bindItem must run before measuring, since onMeasure reads both views
 * directly.
 */
package flipboard.gui.item;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import flipboard.app.ViewIds;
import flipboard.model.FeedItem;

class PostItemView$TitleContainer extends FrameLayout {
    View topView, bottomView;

    public PostItemView$TitleContainer(Context context) {
        super(context);
    }

    public PostItemView$TitleContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    final void bindItem(FeedItem item) {
        topView = findViewById(ViewIds.titleTop);
        bottomView = findViewById(ViewIds.titleBottom);
        // On API 17 and later, items whose language code starts with "ar" align both lines to the
        // right; all others align left. The bottom view keeps bottom gravity in both cases.
        if (Build.VERSION.SDK_INT >= 17 && item.language != null && item.language.startsWith("ar")) {
            ((FrameLayout.LayoutParams) topView.getLayoutParams()).gravity = Gravity.RIGHT;
            ((FrameLayout.LayoutParams) bottomView.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.RIGHT;
        } else {
            ((FrameLayout.LayoutParams) topView.getLayoutParams()).gravity = Gravity.LEFT;
            ((FrameLayout.LayoutParams) bottomView.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.LEFT;
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int containerWidth = MeasureSpec.getSize(widthSpec);
        int containerHeight = 0;

        ViewGroup.MarginLayoutParams bottomViewLp = (ViewGroup.MarginLayoutParams) bottomView.getLayoutParams();
        measureChildWithMargins(bottomView, widthSpec, 0, heightSpec, 0);
        containerHeight += bottomView.getMeasuredHeight() + bottomViewLp.topMargin + bottomViewLp.bottomMargin;

        ViewGroup.MarginLayoutParams topViewLp = (ViewGroup.MarginLayoutParams) topView.getLayoutParams();
        if (topView.getVisibility() != View.GONE) {
            // Measured with the bottom view's height as used height, so the bottom line gets
            // priority over the top one.
            measureChildWithMargins(topView, widthSpec, 0, heightSpec, containerHeight);
        }
        containerHeight += topView.getMeasuredHeight() + topViewLp.topMargin + topViewLp.bottomMargin;

        containerHeight += getPaddingTop() + getPaddingBottom();
        // Width is the spec size and height is both margin boxes plus padding, each raised to the
        // suggested minimum.
        setMeasuredDimension(Math.max(containerWidth, getSuggestedMinimumWidth()), Math.max(containerHeight, getSuggestedMinimumHeight()));
    }
}
