package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

/**
 * Base for hand-laid-out groups. Every child uses MarginLayoutParams, and the static helpers cast
 * to that type and skip null or GONE views.
 */
public abstract class FLViewGroup extends ViewGroup {

    public FLViewGroup(Context context) {
        super(context);
    }

    public FLViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FLViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param params the layout params of the child view
     * @param childWidth the measured width of the child view
     * @param containerLeft the left edge of the container area to align with
     * @param containerRight the right edge of the container area to align with
     * @param gravity a gravity constant
     * @return the final X coordinate to use for laying out the child view
     */
    public static int computeGravityX(MarginLayoutParams params, int childWidth,
                                                   int containerLeft, int containerRight, int gravity) {
        // Masking drops the vertical bits, so a combined value like TOP|RIGHT still picks the
        // horizontal case.
        final int horizontalGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        int x;
        switch (horizontalGravity) {
            case Gravity.LEFT:
                x = containerLeft + params.leftMargin;
                break;

            case Gravity.RIGHT:
                x = containerRight - params.rightMargin - childWidth;
                break;

            case Gravity.CENTER_HORIZONTAL:
            // Any unknown or missing horizontal gravity falls back to centering.
            default:
                int mid = (containerRight  - containerLeft -
                        params.leftMargin - childWidth - params.rightMargin) / 2;
                x = containerLeft + params.leftMargin + mid;
                break;
        }

        return x;
    }

    /**
     * @param params the layout params of the child view
     * @param childHeight  the measured height of the child view
     * @param containerTop the top edge of the container area to align with
     * @param containerBottom the bottom edge of the container area to align with
     * @param gravity a gravity constant
     * @return the final Y coordinate to use for laying out the child view
     */
    public static int computeGravityY(MarginLayoutParams params, int childHeight,
                                                   int containerTop, int containerBottom, int gravity) {
        final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        int y;
        switch (verticalGravity) {
            case Gravity.TOP:
                y = containerTop + params.topMargin;
                break;

            case Gravity.BOTTOM:
                y = containerBottom - params.bottomMargin - childHeight;
                break;

            case Gravity.CENTER_VERTICAL:
            default:
                // Same as the horizontal case: centering inside the space that remains after the
                // top and bottom margins.
                int mid = (containerBottom - containerTop -
                        params.topMargin - childHeight - params.bottomMargin) / 2;
                y = containerTop + params.topMargin + mid;
                break;
        }

        return y;
    }
    
    public static int getMeasuredHeightWithMargins(View view) {
        // Null and GONE views count as zero, so callers can pass optional views without checks.
        // INVISIBLE views still take up space.
        if (view == null || view.getVisibility() == View.GONE) {
            return 0;
        }

        // Throws ClassCastException if the view's params are not MarginLayoutParams.
        MarginLayoutParams lp = (MarginLayoutParams)  view.getLayoutParams();
        return view.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
    }

    public static int getMeasuredWidthWithMargins(View view) {
        if (view == null || view.getVisibility() == View.GONE) {
            return 0;
        }

        MarginLayoutParams lp = (MarginLayoutParams)  view.getLayoutParams();
        return view.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
    }

    /**
     * Sums the measured heights (including margins)
     * @param views the views being measured such that measurement has already been called on them.
     * May be null.
     * @return the sum of the measured heights of all views
     */
    public static int sumHeightsWithMargins(View... views) {
        int height = 0;
        // Passing a null array, rather than null elements, throws a NullPointerException.
        for (View view : views) {
            height += getMeasuredHeightWithMargins(view);
        }
        return height;
    }

    public static int sumWidthsWithMargins(View... views) {
        int width = 0;
        for (View view : views) {
            width += getMeasuredWidthWithMargins(view);
        }
        return  width;
    }

    @Override
    public LayoutParams generateLayoutParams(@NonNull AttributeSet attrs) {
        // Params made from XML, from other params or by default are always margin params, which
        // the cast helpers rely on.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    public LayoutParams generateLayoutParams(@NonNull LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    public LayoutParams generateDefaultLayoutParams() {
        // Children added without params fill the parent by default.
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Skips measurement of views that are gone, and measures ones that are Visible or
     * Invisible.
     */
    public void measureChildNoMargins(View view, int widthSpec, int heightSpec) {
        // Passes zero used space, so only the child's own margins reduce the space it is offered.
        measureChildWithMargins(view, widthSpec, 0, heightSpec, 0);
    }

    @Override
    public void measureChildWithMargins(View view, int widthSpec,
                                           int widthUsed, int heightSpec, int heightUsed) {
        // Skip measuring views that are gone, but measure Visible and Invisible ones
        if (view != null && view.getVisibility() != View.GONE) {
            super.measureChildWithMargins(view, widthSpec, widthUsed,
                        heightSpec, heightUsed);
        }
    }

    /**
     * Positions the view in the center of the given bounds.
     */
    public static void layoutCentered(View view, int pl, int pt, int pr, int pb) {
        // Skip gone views
        if (view == null || view.getVisibility() == View.GONE) {
            return;
        }

        MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();

        final int width = view.getMeasuredWidth();
        final int height = view.getMeasuredHeight();

        // The left and top margins shift the centered position; the right and bottom margins are
        // not used.
        int x = pl + lp.leftMargin + (pr - pl - width) / 2;
        int y = pt + lp.topMargin + (pb - pt - height) / 2;

        view.layout(x, y, x + width, y + height);
    }

    /**
     * Positions the target {@code view} at the bottom of its parent.
     *
     * <ul>
     *     <li>Be sure to stack multiple bottom aligned views in reverse order</li>
     *     <li>Correctly handles layout params (but not parent padding) with the following mapping:
     *      <ul>
     *         <li>{@code leftMargin} -&gt; left inset</li>
     *         <li>{@code rightMargin} -&gt; right inset</li>
     *         <li>{@code bottomMargin} -&gt; bottom inset</li>
     *      </ul>
     *     </li>
     * </ul>
     *
     * @param view the view to layout
     * @param parentBottom the bottom edge of the parent to align with
     * @param parentLeft the left edge of the parent to align with
     * @param parentRight the right edge of the parent to align with
     * @param alignGravity horizontal alignment as a gravity, one of Gravity.LEFT, Gravity.RIGHT
     * or Gravity.CENTER_HORIZONTAL
     * @return a recommended height offset for the next view that is stacked immediately above it
     */
    public static int layoutBottomAligned(View view, int parentBottom, int parentLeft,
                                            int parentRight, int alignGravity) {
        // Skip gone views
        if (view == null || view.getVisibility() == View.GONE) {
            return 0;
        }

        MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();

        final int width = view.getMeasuredWidth();
        final int height = view.getMeasuredHeight();

        int x = computeGravityX(lp, width, parentLeft, parentRight, alignGravity);
        // The bottom margin raises the view, and it is placed upward from that line.
        int y = parentBottom - lp.bottomMargin;

        view.layout(x, y - height, x + width, y);
        // The returned offset includes both vertical margins, so the next view stacked above keeps
        // its spacing.
        return height + lp.topMargin + lp.bottomMargin;
    }

    /**
     * Positions the target {@code view} at the leftmost edge of its parent.
     *
     * <ul>
     *     <li>Be sure to stack multiple left aligned views from left to right.
     *     </li>
     *     <li>Correctly handles layout params (but not parent padding) with the following mapping:
     *     <ul>
     *         <li>{@code leftMargin} -&gt; left inset</li>
     *         <li>{@code topMargin} -&gt; top inset</li>
     *         <li>{@code bottomMargin} -&gt; bottom inset</li>
     *     </ul>
     *     </li>
     * </ul>
     *
     * @param view the view to layout
     * @param parentLeft the left edge of the parent to align with
     * @param parentTop the top edge of the parent to align with
     * @param parentBottom the bottom edge of the parent to align with
     * @param alignGravity vertical alignment as a gravity, one of Gravity.TOP, Gravity.BOTTOM
     * or Gravity.CENTER_VERTICAL
     * @return a recommended width offset for the next view that is stacked immediately to its right
     */
    public static int layoutLeftAligned(View view, int parentLeft, int parentTop,
                                           int parentBottom, int alignGravity) {
        // Skip gone views
        if (view == null || view.getVisibility() == View.GONE) {
            return 0;
        }

        MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();

        final int width = view.getMeasuredWidth();
        final int height = view.getMeasuredHeight();

        int y = computeGravityY(lp, height, parentTop, parentBottom, alignGravity);
        int x = parentLeft + lp.leftMargin;

        view.layout(x, y, x + width, y + height);
        // Example: a left margin of 8, width 50 and right margin 4 return 62, which the caller
        // adds to parentLeft for the next view.
        return lp.leftMargin + width + lp.rightMargin;
    }

    /**
     * Positions the target {@code view} at the top of its parent.
     *
     * <ul>
     *     <li>Correctly handles layout params (but not parent padding) with the following mapping:
     *     <ul>
     *         <li>{@code leftMargin} -&gt; left inset</li>
     *         <li>{@code rightMargin} -&gt; right inset</li>
     *         <li>{@code topMargin} -&gt; top inset</li>
     *     </ul>
     *     </li>
     * </ul>
     *
     * @param view the view to layout
     * @param parentTop the top edge of the parent to align with
     * @param parentLeft the left edge of the parent to align with
     * @param parentRight the right edge of the parent to align with
     * @param alignGravity horizontal alignment as a gravity, one of Gravity.LEFT, Gravity.RIGHT
     * or Gravity.CENTER_HORIZONTAL
     * @return a recommended height offset for the next view that is stacked immediately below it
     */
    public static int layoutTopAligned(View view, int parentTop, int parentLeft,
                                          int parentRight, int alignGravity) {
        // Skip gone views
        if (view == null || view.getVisibility() == View.GONE) {
            return 0;
        }

        MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();

        final int width = view.getMeasuredWidth();
        final int height = view.getMeasuredHeight();

        int x = computeGravityX(lp, width, parentLeft, parentRight, alignGravity);
        int y = parentTop + lp.topMargin;

        view.layout(x, y, x + width, y + height);
        return height + lp.topMargin + lp.bottomMargin;
    }

}
