/*
 * Shows a full-screen, dimmed PopupWindow whose content sits next to an anchor view, with a
 * triangular arrow pointing at the anchor. The window wraps a RootView, and each measure pass of
 * that view works out the anchor's rectangle relative to itself. It then picks a side of the
 * anchor from where the anchor's center falls and limits the content to the room left on that
 * side; layout places the arrow and the content against that rectangle. Touches on the root go to
 * the anchor-click listener, or close the window when they land outside the content. showPopover
 * registers the window for back presses and app-background events, and every dismissal goes
 * through hideWindow, which removes the back-press registration only when passed true.
 */
package flipboard.gui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import flipboard.activities.FlipboardActivity;
import flipboard.cn.R;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.AppStateHelper;
import flipboard.toolbox.JavaUtil;
import flipboard.toolbox.Observer;
import flipboard.util.FlipboardUtil;

/**
 * PopupWindow with an arrow pointing at an anchor view. In orientation 0 it is placed above the
 * anchor when the anchor's center is in the lower half of the screen, otherwise below it.
 */
public class FLPopoverWindow extends PopupWindow implements FlipboardActivity.OnBackPressedListener {

    /**
     * 0 places the popover above or below the anchor with the arrow centered horizontally; any
     * other value places it left or right with the arrow centered vertically.
     */
    public int orientation = 0;

    public View anchor;
    public View contentView;
    public RootView root;

    /**
     * Arrow size in pixels, read by RootView's constructor; after construction use setArrowSize so
     * the arrow view itself is resized too.
     */
    public int arrowWidth = 40;
    public int arrowHeight = 20;
    /**
     * Arrow fill colours set by setColors: topOffset is used when the content goes above the
     * anchor, bottomOffset below it, sideOffset beside it.
     */
    public int sideOffset;
    public int topOffset;
    public int bottomOffset;

    /**
     * When set, touches inside the anchor's rectangle are consumed by the popover, and a release
     * there dismisses it and then calls onAnchorClick.
     */
    public OnAnchorClickListener anchorClickListener;

    public interface OnAnchorClickListener {
        void onAnchorClick();
    }

    /**
     * Fills the whole window and positions the content and arrow itself; anchorRect and the
     * arrowAbove/arrowOnRight flags are computed in onMeasure and read by onLayout and
     * onTouchEvent, so they only hold after a measure pass.
     */
    public class RootView extends FrameLayout {
        public TriangleView arrow;
        public int[] anchorLocation;
        public Rect anchorRect;
        public boolean arrowAbove;
        public boolean arrowOnRight;

        public RootView(Context context, int resource) {
            super(context);

            // Assigns the outer contentView field, which the window's constructor then sets again
            // from getContent.
            contentView = inflate(context, resource, null);
            addView(contentView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            arrow = new TriangleView(context);
            arrow.setSize(arrowWidth, arrowHeight);
            addView(arrow);

            anchorLocation = new int[2];
            anchorRect = new Rect();
        }

        @Override
        public void onLayout(boolean changed, int l, int t, int r, int b) {
            int arrowLeft, arrowTop, left, top;
            if (orientation == 0) {
                // Arrow centered on the anchor: with anchorRect.left 100, anchor width 80 and
                // arrow width 40, arrowLeft is 100 + (80 - 40) / 2 = 120.
                arrowLeft = anchorRect.left + (anchor.getMeasuredWidth() - arrow.getMeasuredWidth()) / 2;
                arrowTop = arrowAbove ? anchorRect.top - arrow.getMeasuredHeight() : anchorRect.bottom;

                // Content is centered on the anchor, then clamped into 0..rootWidth-contentWidth
                // to stay on screen; e.g. root 1080 wide, content 600, anchor centered at 1000
                // gives 700, clamped to 480.
                left = JavaUtil.clampInt(anchorRect.left + (anchor.getMeasuredWidth() - contentView.getMeasuredWidth()) / 2, 0, r - l - contentView.getMeasuredWidth());
                // Above the anchor the content's bottom meets the arrow's top; below it the
                // content starts right under the arrow.
                top = arrowAbove ? anchorRect.top - contentView.getMeasuredHeight() - arrow.getMeasuredHeight() : anchorRect.bottom + arrow.getMeasuredHeight();
            } else {
                // Mirrors the vertical case: the arrow sits on the anchor's left edge when the
                // content is to its left, otherwise on its right edge.
                arrowLeft = arrowOnRight ? anchorRect.left - arrow.getMeasuredWidth() : anchorRect.right;
                arrowTop = anchorRect.top + (anchor.getMeasuredHeight() - arrow.getMeasuredHeight()) / 2;

                left = arrowOnRight ? anchorRect.left - contentView.getMeasuredWidth() - arrow.getMeasuredWidth() : anchorRect.right + arrow.getMeasuredWidth();
                top = JavaUtil.clampInt(anchorRect.top + (anchor.getMeasuredHeight() - contentView.getMeasuredHeight()) / 2, 0, b - t - contentView.getMeasuredHeight());
            }

            arrow.layout(arrowLeft, arrowTop, arrowLeft + arrow.getMeasuredWidth(), arrowTop + arrow.getMeasuredHeight());
            contentView.layout(left, top, left + contentView.getMeasuredWidth(), top + contentView.getMeasuredHeight());
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The arrow is measured first because its measured size is subtracted from the room
            // given to the content below.
            arrow.measure(widthMeasureSpec, heightMeasureSpec);

            // The anchor position is recomputed on every measure, so a moved anchor is followed on
            // the next layout pass.
            AndroidUtil.getRelativeLocation(anchor, this, anchorLocation);
            anchorRect.set(anchorLocation[0], anchorLocation[1], anchorLocation[0] + anchor.getWidth(), anchorLocation[1] + anchor.getHeight());

            int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
            int contentWidthSpec;
            int contentHeightSpec;

            if (orientation == 0) {
                // Content goes above when the anchor's center is at or below the middle: height
                // 1920, anchor top 1200 and height 100 gives 1250 >= 960, so arrowAbove is true.
                arrowAbove = anchorRect.top + anchor.getHeight() / 2 >= heightSize / 2;

                if (arrowAbove) {
                    // Room above is the anchor's top minus the arrow and status bar heights; it is
                    // used as an AT_MOST limit, so the content wraps up to that height.
                    contentHeightSpec = anchorRect.top - arrow.getMeasuredHeight() - AndroidUtil.getStatusBarHeight(getContext());
                    arrow.setRotation(180);
                    arrow.setFillColor(topOffset);
                } else {
                    contentHeightSpec = heightSize - anchorRect.bottom - arrow.getMeasuredHeight();
                    arrow.setRotation(0);
                    arrow.setFillColor(bottomOffset);
                }

                // Width is the smaller of the offered width and the popover_max_width dimension.
                contentWidthSpec = Math.min(widthSize, getResources().getDimensionPixelSize(R.dimen.popover_max_width));
            } else {
                arrowOnRight = anchorRect.left + anchor.getWidth() / 2 >= widthSize / 2;

                if (arrowOnRight) {
                    contentWidthSpec = anchorRect.left - arrow.getMeasuredWidth();
                    arrow.setRotation(90);
                } else {
                    contentWidthSpec = widthSize - anchorRect.right - arrow.getMeasuredWidth();
                    arrow.setRotation(270);
                }

                arrow.setFillColor(sideOffset);
                // The height cap is the smaller of the height minus the status bar and the
                // popover_max_width dimension.
                contentHeightSpec = Math.min(heightSize - AndroidUtil.getStatusBarHeight(getContext()), getResources().getDimensionPixelSize(R.dimen.popover_max_width));
            }

            contentView.measure(View.MeasureSpec.makeMeasureSpec(contentWidthSpec, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(contentHeightSpec, View.MeasureSpec.AT_MOST));
            // The root always takes the full size it is offered, matching the MATCH_PARENT window.
            setMeasuredDimension(widthSize, heightSize);
        }

        @Override
        public boolean onTouchEvent(@NonNull MotionEvent event) {
            // A touch on the anchor is consumed when a listener is set; on release the popover is dismissed
            // and the listener notified.
            if (anchorClickListener != null && AndroidUtil.isTouchInRect(event, anchorRect)) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dismiss();
                    anchorClickListener.onAnchorClick();
                }
                return true;
            } else if (isOutsideTouchable() && !AndroidUtil.isTouchInView(event, contentView)) {
                dismiss();
                return true;
            }
            return false;
        }

        public View getContent() {
            return contentView;
        }
    }

    /**
     * @param anchor the view to center the popover on, pointed to by the arrow
     * @param resource the layout resource to use for popover content
     */
    public FLPopoverWindow(Context context, View anchor, int resource) {
        super(context);

        setAnimationStyle(R.style.FLPopover);

        this.anchor = anchor;
        this.root = new RootView(context, resource);
        this.contentView = root.getContent();

        // The dim drawable fills the MATCH_PARENT window and shades the screen behind the popover.
        setBackgroundDrawable(ResourcesCompat.getDrawable(anchor.getResources(), R.drawable.dim_background, null));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        setContentView(root);

        setOutsideTouchable(true);
    }

    public void setArrowSize(int arrowWidth, int arrowHeight) {
        this.arrowWidth = arrowWidth;
        this.arrowHeight = arrowHeight;
        // RootView read the arrow fields only once in its constructor, so the arrow view must be
        // resized here directly.
        root.arrow.setSize(arrowWidth, arrowHeight);
    }

    /** Arrow colours when the arrow points from above, from below and from the side. */
    public void setColors(int top, int bottom, int side) {
        this.topOffset = top;
        this.bottomOffset = bottom;
        this.sideOffset = side;
    }

    public void showPopover() {
        FlipboardUtil.assertUiThread("FLPopoverWindow:show");
        // The full-screen window is shown with no gravity and zero offsets; RootView then places
        // the content relative to the anchor itself.
        showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
        // Focus is turned on after showing; hideWindow turns it off before dismissing.
        setFocusable(true);
        // Register this popover with the activity so that it can intercept the back press.
        Context context = AndroidUtil.unwrapContext(anchor.getContext());
        if (context instanceof FlipboardActivity) {
            ((FlipboardActivity) context).addOnBackPressedListener(this);
        }

        // Hide the popover when the app is backgrounded.
        Observer<AppStateHelper, AppStateHelper.Message, Activity> observer = new Observer<AppStateHelper, AppStateHelper.Message, Activity>() {
            @Override
            public void onChanged(AppStateHelper object, AppStateHelper.Message message, Activity object2) {
                switch (message) {
                    case BACKGROUNDED:
                        dismiss();
                        break;
                }
            }
        };
        AppStateHelper.getInstance().addObserver(observer);
        // Removing the observer on dismiss stops AppStateHelper from keeping this window after it
        // closes; this replaces any dismiss listener set earlier.
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                AppStateHelper.getInstance().removeObserver(observer);
            }
        });
    }

    @Override
    public String toString() {
        String className = this.getClass().getName();
        // Returns the text after the last dot of the class name, e.g. FLPopoverWindow.
        return className.substring(className.lastIndexOf('.') + 1);
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only while showing, so the press is consumed once; the hide passes false,
        // so the listener stays registered with the activity.
        boolean shouldCloseActivityOnBackPressed = isShowing();
        if (shouldCloseActivityOnBackPressed) {
            hideWindow(false);
        }
        return shouldCloseActivityOnBackPressed;
    }

    /**
     * dismiss(), the background observer and the anchor click all arrive here; userClicked only
     * decides whether the activity's back-press listener is removed.
     */
    public void hideWindow(boolean userClicked) {
        FlipboardUtil.assertUiThread("FLPopoverWindow:dismiss");

        setFocusable(false);
        // super.dismiss is called directly because this class's dismiss calls back into
        // hideWindow.
        super.dismiss();

        if (userClicked) {
            // Remove the listener from the activity.
            Context context = AndroidUtil.unwrapContext(anchor.getContext());
            if (context instanceof FlipboardActivity) {
                ((FlipboardActivity) context).removeOnBackPressedListener(this);
            }
        }
    }

    @Override
    public void dismiss() {
        // Routes every dismiss call through hideWindow with true, which also unregisters the
        // back-press listener.
        hideWindow(true);
    }

    public View getContentRoot() {
        return contentView;
    }
}
