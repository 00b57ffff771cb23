/*
 * Gives nested views a page offset taken from the nearest ContainerView above them, and measures
 * each child to exactly the container's size minus padding. findPageOffset climbs the parent chain
 * until it meets a ContainerView and asks it for the child's offset. By default, getPageOffset
 * yields Integer.MIN_VALUE while the window isn't visible; otherwise it repeats the climb from
 * this container. Nesting therefore resolves at the outermost container, or at 0.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

public abstract class ContainerView extends FrameLayout {

    public ContainerView(Context context) {
        super(context);
    }

    public ContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static int findPageOffset(View view) {
        View parent = view;
        do {
            ViewParent p = parent.getParent();
            if (p instanceof ContainerView) {
                return ((ContainerView) p).getChildPageOffset(parent);
            }
            if (p instanceof View) {
                parent = (View) p;
            } else {
                // Reaching a parent that is not a View, such as the view root, ends the search
                // with 0.
                return 0;
            }
        } while (parent != null);
        return 0;
    }

    /**
     * The default gives every child the container's own offset, whichever child is asked about.
     */
    public int getChildPageOffset(View child) {
        return getPageOffset();
    }

    public int getPageOffset() {
        if (getWindowVisibility() != View.VISIBLE) {
            return Integer.MIN_VALUE;
        }
        return findPageOffset(this);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // Children are forced to exactly the content box. For example, width 400 with padding 16
        // on each side gives 368.
        int childWidthSpec = MeasureSpec.makeMeasureSpec((w - getPaddingLeft()) - getPaddingRight(), MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec((h - getPaddingTop()) - getPaddingBottom(), MeasureSpec.EXACTLY);
        int i = getChildCount();
        while (true) {
            i--;
            if (i >= 0) {
                getChildAt(i).measure(childWidthSpec, childHeightSpec);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
        }
    }
}
