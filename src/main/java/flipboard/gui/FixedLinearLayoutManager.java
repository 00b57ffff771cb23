/*
 * A LinearLayoutManager that, when either dimension is not EXACTLY, measures items one at a time
 * along the orientation until they fill any limited size, then sizes itself to that content plus
 * padding, clamped to the limit. With both sizes exact it defers to the superclass. measureItem
 * marks each item's insets dirty through reflection so decorations are part of the measured size;
 * the reflection state is static and shared by all instances. childSize carries the last measured
 * item size between calls, initChildSize seeds it, and setOrientation clears it.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;

public class FixedLinearLayoutManager extends LinearLayoutManager {
    /**
     * Static, so one failed lookup turns reflection off for every instance for the rest of the
     * process.
     */
    public static boolean reflectionEnabled = true;
    /**
     * Looked up once and then reused.
     */
    public static Field insetsDirtyField;
    /**
     * Width and height of the most recently measured item, decorations and margins included; it
     * outlives each onMeasure call.
     */
    public final int[] childSize = new int[2];

    /**
     * When true no item is measured and every item is counted at the current childSize.
     */
    public boolean skipChildMeasure;
    /**
     * Size assumed along the scroll axis before any item has been measured.
     */
    public int defaultSize = 100;
    public int overScrollPolicy = View.OVER_SCROLL_ALWAYS;
    public final Rect decorInsets = new Rect();
    public final RecyclerView recyclerView = null;

    public FixedLinearLayoutManager (Context context, int orientation, boolean reverse) {
        super(context, orientation, reverse);
    }

    /**
     * Marks RecyclerView.LayoutParams#mInsetsDirty as true through reflection so that item
     * decorations are recalculated while measuring. Reflection is disabled after the first failure.
     */
    public static void markInsetsDirty(RecyclerView.LayoutParams lp) {
        if (!FixedLinearLayoutManager.reflectionEnabled) return;
        
        try {
            if (insetsDirtyField == null) {
                insetsDirtyField = RecyclerView.LayoutParams.class.getDeclaredField("mInsetsDirty");
                insetsDirtyField.setAccessible(true);
            }
            insetsDirtyField.set(lp, true);
        } catch (NoSuchFieldException e) {
            disableReflection();
        } catch (IllegalAccessException e) {
            disableReflection();
        }
    }

    public static void disableReflection() {
        reflectionEnabled = false;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);

        boolean widthLimit = widthMode != View.MeasureSpec.UNSPECIFIED;
        boolean heightLimit = heightMode != View.MeasureSpec.UNSPECIFIED;
        boolean widthExact = widthMode == View.MeasureSpec.EXACTLY;
        boolean heightExact = heightMode == View.MeasureSpec.EXACTLY;
        // Size 0 with UNSPECIFIED lets an item take its natural size along the scroll axis.
        int unspecifiedSpec = unspecifiedMeasureSpec();

        if (widthExact && heightExact) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }

        /*
         * Measure the children one by one. measureItem marks their insets dirty so that
         * item decorations are included in the decorated sizes.
         * @see markInsetsDirty
         */

        final boolean vertical = getOrientation() == VERTICAL;
        initChildSize(widthSize, heightSize, vertical);
        recycler.clear();

        int width = 0;
        int height = 0;
        // Positions at or past the state's count are not measured but still add the size left in
        // childSize by the previous item.
        int itemCount = state.getItemCount();
        int adapterSize = getItemCount();

        for (int i = 0; i < adapterSize; i++) {
            if (vertical) {
                if (!skipChildMeasure) {
                    if (i < itemCount) {
                        // The scroll axis gets the unspecified spec and the cross axis gets the
                        // parent's width size.
                        measureItem(recycler, i, widthSize, unspecifiedSpec, childSize);
                    } else {
                        ignoreItem(i);
                    }
                }
                height += childSize[1];
                // Cross size comes from the first item only.
                if (i == 0) width = childSize[0];
                // Stops once content fills the limit: with a height of 500 and items of 120, the
                // loop ends after the fifth item at 600.
                if (heightLimit && height >= heightSize) break;
            } else {
                if (!skipChildMeasure) {
                    if (i < itemCount) {
                        measureItem(recycler, i, unspecifiedSpec, heightSize, childSize);
                    } else {
                        ignoreItem(i);
                    }
                }
                width += childSize[0];
                if (i == 0) height = childSize[1];
                if (widthLimit && width >= widthSize) break;
            }
        }

        if (!widthExact) {
            width += getPaddingLeft() + getPaddingRight();
            // Padding is added before the clamp: 400 of content plus 20 padding under an AT_MOST
            // 410 gives 410.
            if (widthLimit) width = Math.min(width, widthSize);
        } else {
            width = widthSize;
        }

        if (!heightExact) {
            height += getPaddingTop() + getPaddingBottom();
            if (heightLimit) height = Math.min(height, heightSize);
        } else {
            height = heightSize;
        }

        setMeasuredDimension(width, height);
        if (recyclerView != null && overScrollPolicy == View.OVER_SCROLL_IF_CONTENT_SCROLLS) {
            boolean contentFits = vertical ? !(heightLimit && height >= heightSize) : !(widthLimit && width >= widthSize); // The content fits in the view
            ViewCompat.setOverScrollMode(recyclerView, contentFits ? View.OVER_SCROLL_NEVER : View.OVER_SCROLL_ALWAYS);
        }
    }

    /**
     * Sets a default child size when no child size has been measured yet.
     */
    public final void initChildSize(int widthSize, int heightSize, boolean vertical) {
        // Seeded only while both values are 0, that is before any measure or after an orientation
        // change.
        if (childSize[0] == 0 && childSize[1] == 0) {
            if (vertical) {
                childSize[0] = widthSize;
                childSize[1] = defaultSize;
            } else {
                childSize[0] = defaultSize;
                childSize[1] = heightSize;
            }
        }
    }

    @Override
    public void setOrientation(int orientation) {
        // childSize is null if this runs from the superclass constructor, before field
        // initializers; clearing it makes initChildSize reseed for the new axis.
        if (childSize != null && getOrientation() != orientation) {
            childSize[0] = 0;
            childSize[1] = 0;
        }
        super.setOrientation(orientation);
    }

    public final void ignoreItem(int position) {
    }

    public final void measureItem(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] destSize) {
        View view;
        try {
            view = recycler.getViewForPosition(position);
        } catch (IndexOutOfBoundsException ignored) {
            // A position no longer available leaves destSize as it was, so the previous size is
            // counted.
            return;
        }

        RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
        int hPadding = getPaddingLeft() + getPaddingRight();
        int vPadding = getPaddingTop() + getPaddingBottom();
        int hMargin = p.leftMargin + p.rightMargin;
        int vMargin = p.topMargin + p.bottomMargin;

        markInsetsDirty(p);
        // decorInsets is a scratch rectangle reused for every item.
        calculateItemDecorationsForChild(view, decorInsets);

        int hDecoration = getRightDecorationWidth(view) + getLeftDecorationWidth(view);
        int vDecoration = getTopDecorationHeight(view) + getBottomDecorationHeight(view);

        // Passing canScrollHorizontally lets the child be unbounded along a scrollable axis.
        final int wSpec = RecyclerView.LayoutManager.getChildMeasureSpec(widthSpec, hPadding + hMargin + hDecoration, p.width, canScrollHorizontally());
        final int hSpec = RecyclerView.LayoutManager.getChildMeasureSpec(heightSpec, vPadding + vMargin + vDecoration, p.height, canScrollVertically());
        view.measure(wSpec, hSpec);

        // Decorated sizes already include the insets, and margins are added on top.
        destSize[0] = getDecoratedMeasuredWidth(view) + p.leftMargin + p.rightMargin;
        destSize[1] = getDecoratedMeasuredHeight(view) + p.bottomMargin + p.topMargin;

        // Marked again after measuring so the layout pass recomputes insets instead of reusing the
        // ones set here.
        markInsetsDirty(p);
        recycler.recycleView(view);
    }

    public static int unspecifiedMeasureSpec() {
        return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }
}
