/*
 * Base of the item root containers. It sorts children into ungrouped, secondary, primary and
 * footer groups, measures them in that order, and stacks them top to bottom in child order.
 * Subclasses fill the view arrays in assignViews, which must run before the first measure because
 * onMeasure iterates primaryViews without a null check. Primary views first try their natural
 * height. If a secondary view overflows, or a secondary or primary view measures zero, the heights
 * are re-split by weight. measureChild is the hook subclasses override to send images to
 * measureImage.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import flipboard.app.ViewIds;
import flipboard.gui.FLImageView;
import flipboard.gui.ImageScaleMode;
import flipboard.util.AndroidUtil;

abstract class PostItemView$RootContainer extends FrameLayout {
    /**
     * Follows PostItemView's assertion status. When assertions are enabled, onMeasure's weighted
     * split rejects a FIT-mode item image among the primary views.
     */
    private static final boolean assertionsDisabled = !PostItemView.class.desiredAssertionStatus();

    /**
     * Slots may be null; the measure loops skip null and GONE entries. Membership is checked by
     * identity against the container's children.
     */
    View[] primaryViews;
    View[] footerViews;
    View[] secondaryViews;
    public PostItemView$RootContainer(Context context) {
        super(context);
    }

    public PostItemView$RootContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void assignViews(PostItemView postItemView) {
    }

    /**
     * Default per-child measure. It returns the child's height plus its vertical margins, so
     * callers can add it to a running total.
     */
    protected int measureChild(View child, int widthSpec, int usedWidth, int heighSpec, int usedHeight) {
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        measureChildWithMargins(child, widthSpec, usedWidth, heighSpec, usedHeight);
        return child.getMeasuredHeight() + mlp.topMargin + mlp.bottomMargin;
    }

    protected final int measureImage(FLImageView image, int widthSpec, int usedWidth, int heighSpec, int usedHeight) {
        float aspectRatio = image.getAspectRatio();
        if (aspectRatio == 0) {
            // An unknown ratio of zero falls back to 1.5, as width over height.
            aspectRatio = 1.5f;
        }

        float aspectRatioUpperBound = 2f * AndroidUtil.getScreenWidth() / AndroidUtil.getScreenHeight();
        float aspectRatioLowerBound = 3f * AndroidUtil.getScreenWidth() / AndroidUtil.getScreenHeight();
        // Clamps the ratio between 2 and 3 times the screen's width-to-height ratio. On a 1080 ×
        // 1920 screen that range is 1.125 to 1.6875, so the default 1.5 passes unchanged.
        aspectRatio = Math.max(aspectRatioUpperBound, Math.min(aspectRatio, aspectRatioLowerBound));

        ViewGroup.MarginLayoutParams ilp = (ViewGroup.MarginLayoutParams) image.getLayoutParams();
        // Width and height left for the image after the used space, its margins and this
        // container's padding.
        int availableWidth = MeasureSpec.getSize(widthSpec) - usedWidth - ilp.leftMargin - ilp.rightMargin - getPaddingLeft() - getPaddingRight();
        int availableHeight = (MeasureSpec.getSize(heighSpec) - usedHeight - ilp.topMargin - ilp.bottomMargin - getPaddingTop() - getPaddingBottom());

        int desiredHeight;
        float ratio = 1f * availableWidth / availableHeight;
        // If the available area is proportionally wider than the larger ratio bound, the height
        // cap becomes 0. onMeasure checks for a zero measured height and then drops natural
        // sizing.
        if (ratio > aspectRatioLowerBound) {
            desiredHeight = 0;
        } else {
            desiredHeight = availableHeight;
        }
        // Example: 900 wide and 700 tall at ratio 1.5 gives 900/700 ≈ 1.29, which is under a
        // 1.6875 bound, so the height is min(700, 600) = 600.
        int imageHeight = Math.min(desiredHeight, (int) (availableWidth / aspectRatio));

        // The image gets the full available width exactly and a height of at most the computed
        // cap. The returned value includes the vertical margins.
        image.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.AT_MOST));
        return image.getMeasuredHeight() + ilp.topMargin + ilp.bottomMargin;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int myChildHeight;
        int containerWidth = MeasureSpec.getSize(widthMeasureSpec);
        int containerHeight = MeasureSpec.getSize(heightMeasureSpec);

        int totalHeight = 0;
        // Cleared when a secondary view pushes past the content height, or when any secondary or
        // primary view measures zero height. The weighted split below then replaces the natural
        // heights.
        boolean canAccommodatePrimaryViewsEqually = true;
        boolean hasSecondaryViews = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            boolean isPrimary = false, isSecondary = false, isFooter = false;
            for (View v : primaryViews) {
                if (v == child) {
                    isPrimary = true;
                    break;
                }
            }

            if (!isPrimary && footerViews != null) {
                for (View v : footerViews) {
                    if (v == child) {
                        isFooter = true;
                        break;
                    }
                }
            }

            if (!isPrimary && !isFooter && secondaryViews != null) {
                for (View v : secondaryViews) {
                    if (v == child) {
                        isSecondary = true;
                        break;
                    }
                }
            }

            // Only ungrouped children are measured here, stacked with totalHeight as used height.
            // Their sum becomes otherViewsHeight.
            if (!isPrimary && !isFooter && !isSecondary) {
                myChildHeight = totalHeight + measureChild(child, widthMeasureSpec, 0, heightMeasureSpec, totalHeight);
                totalHeight = myChildHeight;
            }
        }

        int otherViewsHeight = totalHeight;

        if (secondaryViews != null) {
            hasSecondaryViews = true;
            int secondaryMinHeight = containerHeight - getPaddingBottom() - getPaddingTop();
            for (View child : secondaryViews) {
                if (child == null || child.getVisibility() == GONE) {
                    continue;
                }
                // Secondary views get 0 as used height, so each may ask for the full height.
                // Comparing the running total with the content height catches the overflow.
                myChildHeight = totalHeight + measureChild(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                totalHeight = myChildHeight;
                if (totalHeight > secondaryMinHeight) {
                    canAccommodatePrimaryViewsEqually = false;
                    break;
                }

                if (child.getMeasuredHeight() == 0) {
                    canAccommodatePrimaryViewsEqually = false;
                    break;
                }
            }
        }

        if (canAccommodatePrimaryViewsEqually) {
            for (View child : primaryViews) {
                if (child == null || child.getVisibility() == GONE) {
                    continue;
                }

                // Primary views are measured in the space left under everything measured so far.
                myChildHeight = totalHeight + measureChild(child, widthMeasureSpec, 0, heightMeasureSpec, totalHeight);
                totalHeight = myChildHeight;
                if (child.getMeasuredHeight() == 0) {
                    canAccommodatePrimaryViewsEqually = false;
                    break;
                }
            }
        }

        if (!canAccommodatePrimaryViewsEqually) {
            // Not enough room: split the remaining height, each secondary view getting twice a primary view's share
            int primaryViewsAvailable = 0;
            for (View child : primaryViews) {
                if (child != null && child.getVisibility() != GONE) {
                    primaryViewsAvailable++;
                }
            }

            // Weights: each visible primary counts 1 and each visible secondary counts 2. The
            // secondaries then take their shares before the primaries.
            if (hasSecondaryViews) {
                for (View child : secondaryViews) {
                    if (child != null && child.getVisibility() != GONE) {
                        primaryViewsAvailable += 2;
                    }
                }
            }

            if (secondaryViews != null) {
                for (View child : secondaryViews) {
                    if (child == null || child.getVisibility() == GONE) {
                        continue;
                    }
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                    // Example: 1000 of content height, 100 of ungrouped views, one primary and one
                    // secondary give a weight of 3. The secondary may take 900 × 2 / 3 = 600; if
                    // it uses 400, the primary may take (1000 − 500) / 1 = 500.
                    int upperBound = (containerHeight - getPaddingTop() - getPaddingBottom() - otherViewsHeight) * 2 / primaryViewsAvailable;
                    // Secondary views are forced to the full width minus margins; the primaries
                    // below get that width only as a cap.
                    child.measure(MeasureSpec.makeMeasureSpec(containerWidth - mlp.leftMargin - mlp.rightMargin, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(upperBound - mlp.topMargin - mlp.bottomMargin, MeasureSpec.AT_MOST));
                    otherViewsHeight += child.getMeasuredHeight() + mlp.topMargin + mlp.bottomMargin;
                    primaryViewsAvailable -= 2;
                }
            }

            totalHeight = otherViewsHeight;
            for (View child : primaryViews) {
                if (child != null && child.getVisibility() != GONE) {
                    if (child instanceof FLImageView && child.getId() == ViewIds.itemImage && !assertionsDisabled && ((FLImageView) child).getScaleType() == ImageScaleMode.FIT) {
                        throw new AssertionError();
                    }

                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                    // Each primary divides what remains among the weights still pending, so space
                    // one view leaves unused passes to the next.
                    int upperBound = (containerHeight - getPaddingTop() - getPaddingBottom() - totalHeight) / primaryViewsAvailable;
                    child.measure(MeasureSpec.makeMeasureSpec(containerWidth - mlp.leftMargin - mlp.rightMargin, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(upperBound - mlp.topMargin - mlp.bottomMargin, MeasureSpec.AT_MOST));
                    totalHeight += child.getMeasuredHeight() + mlp.topMargin + mlp.bottomMargin;
                    primaryViewsAvailable--;
                }
            }
        }

        // Footers are measured last, with the final running total as used height, so they get
        // whatever the other groups leave.
        if (footerViews != null) {
            for (View child : footerViews) {
                if (child != null && child.getVisibility() != GONE) {
                    myChildHeight = totalHeight + measureChild(child, widthMeasureSpec, 0, heightMeasureSpec, totalHeight);
                    totalHeight = myChildHeight;
                }
            }
        }

        totalHeight += getPaddingTop() + getPaddingBottom();
        // Width is the spec size and height is the stacked total plus padding, each raised to the
        // suggested minimum.
        setMeasuredDimension(Math.max(containerWidth, getSuggestedMinimumWidth()), Math.max(totalHeight, getSuggestedMinimumHeight()));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // the last child is pinned to the bottom edge
            if (getChildCount() == i + 1) {
                child.layout(paddingLeft + mlp.leftMargin, (b - t) - childHeight -  mlp.bottomMargin, paddingLeft + mlp.leftMargin + childWidth, (b - t)  - mlp.bottomMargin);
            } else {
                child.layout(paddingLeft + mlp.leftMargin, paddingTop + mlp.topMargin, paddingLeft + mlp.leftMargin + childWidth, paddingTop + mlp.topMargin + childHeight);
            }

            // The cursor advances in child order whatever the group, so views appear on screen in
            // child order, not in the order they were measured.
            paddingTop += childHeight + mlp.bottomMargin + mlp.topMargin;
        }
    }
}
