/*
 * An overlay view group that, for the flip hint (type 0), shows a pulsing dot at a target view and
 * a bottom bar of hint text that slides up from below. setHintType picks a HintAnimator and bar
 * text for a type; -1 or any unknown type clears the animator and hides the bar. onLayout pins the
 * bar to the bottom, pushes it down by its own height, centres the dot in the area above it and
 * lets the animator reposition the dot. show asks HintManager whether the flip hint is due, then
 * posts the bar's slide-in and the animation start; hide undoes both and sets the view to GONE.
 * FlipHintAnimator repeats a scale-and-fade pulse of the dot and opens a popover on the target
 * once per showing.
 */
package flipboard.gui.hints;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import flipboard.cn.R;
import flipboard.gui.FLPopoverWindow;
import flipboard.gui.FLViewGroup;
import flipboard.service.HintManager;
import flipboard.toolbox.AndroidUtil;

/**
 * Shows hints for features that may not be obvious to the user. Supports showing a dot around
 * a specific object, as well as a bottom bar with hint text.
 */
public class HintOverlayView extends FLViewGroup {
    View dotView;
    View bottomBar;
    TextView bottomBarTextView;

    /**
     * offsetY is set to the bar's height with margins in onLayout; resetBottomBar moves the bar
     * down by this amount.
     */
    private float offsetX;
    private float offsetY;
    /**
     * Vertical bounds of the area above the bottom bar, recorded on each layout while an animator
     * is set.
     */
    int animTop;
    int animBottom;
    /**
     * Set when the posted slide-in starts and cleared by resetBottomBar, so a relayout does not
     * push a showing bar back down.
     */
    boolean bottomBarAnimating = false;

    /**
     * 0 is the flip hint and -1 means no hint.
     */
    int hintType;
    HintAnimator hintAnimator;
    HintTargetSelector hintTargetSelector;

    public HintOverlayView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.hint_overlay, this);
        ButterKnife.bind(this);
        // The field starts at Java's default 0, so this call sees a change, clears the animator
        // and hides the bar; calling setHintType(0) first would instead be skipped and leave the
        // bar text unset.
        setHintType(-1);
    }

    public void setHintType(int type) {
        // Repeated calls with the current type keep the existing animator and its running state.
        if (hintType != type) {
            String bottomBarText = null;
            HintAnimator hintAnimator = null;

            switch (type) {
            case 0:
                hintAnimator = new FlipHintAnimator();
                bottomBarText = getResources().getString(R.string.hint_flip_directions);
                break;
            }

            hintType = type;
            this.hintAnimator = hintAnimator;
            // isEmpty also covers the null text left by unknown types.
            if (TextUtils.isEmpty(bottomBarText)) {
                bottomBar.setVisibility(GONE);
            } else {
                bottomBar.setVisibility(VISIBLE);
                bottomBarTextView.setText(bottomBarText);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The overlay takes the full size offered by the specs in any mode, and both children are
        // measured against the same specs.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        measureChildNoMargins(dotView, widthMeasureSpec, heightMeasureSpec);
        measureChildNoMargins(bottomBar, widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int right = r - l - getPaddingRight();
        int top = getPaddingTop();
        int bottom = b - t - getPaddingBottom();

        layoutBottomAligned(bottomBar, bottom, left, right, 1);

        // Includes the bar's margins, so the dot area and the slide distance both account for
        // them.
        int offset = getMeasuredHeightWithMargins(bottomBar);
        offsetX = 0;
        offsetY = offset;

        // Re-pushes the bar down by its own height, so it sits just off its laid-out position
        // until show slides it in; a bar already sliding in or shown is left in place.
        if (!bottomBarAnimating) {
            resetBottomBar();
        }
        // The dot is centred in the space above the bottom bar, not over the whole overlay.
        layoutCentered(dotView, left, top, right, bottom - offset);

        if (hintAnimator != null) {
            animTop = top;
            animBottom = bottom - offset;
            // updateTarget records the dot's laid-out centre, and position then translates the dot
            // away from it onto the target.
            hintAnimator.updateTarget(dotView);
            hintAnimator.position();
        }
    }

    private void resetBottomBar() {
        // Cancelling first stops a running slide-in from overwriting the translation set below.
        bottomBar.animate().cancel();
        bottomBarAnimating = false;
        bottomBar.setTranslationY(offsetY);
    }

    /**
     * The flip hint is shown only when HintManager allows it. Positioning, and sliding the bottom
     * bar in, is posted so that it runs after the pending layout, once the target view has valid
     * coordinates.
     */
    public final void show(HintTargetSelector hintTargetSelector) {
        this.hintTargetSelector = hintTargetSelector;
        // When HintManager declines, the type becomes -1, the animator becomes null and nothing
        // below runs, so visibility stays as it was.
        setHintType(HintManager.getInstance().shouldShowFlipHint() ? 0 : -1);
        if (hintAnimator != null) {
            setVisibility(VISIBLE);
            // Posted so it runs after the layout pending from setVisibility, once the bar's offset
            // and the target's position are current.
            post(new Runnable() {
                @Override public void run() {
                    bottomBarAnimating = true;
                    // No duration is set, so the bar slides up with the view animator's current
                    // duration.
                    bottomBar.animate().translationY(0);
                    hintAnimator.updateTarget(dotView);
                    hintAnimator.position();
                    hintAnimator.start();
                }
            });
        }
    }

    public final void hide() {
        if (hintAnimator != null) {
            // Reset stops the dot's animation chain and dismisses the popover; position then
            // leaves the dot invisible over the current target.
            hintAnimator.reset();
            hintAnimator.position();
        }
        resetBottomBar();
        setVisibility(GONE);
    }

    /**
     * Drives the flip hint through a repeating cycle: wait, pulse the dot, open the popover once,
     * then reposition and wait again.
     */
    class FlipHintAnimator extends HintAnimator {
        private int anchorX;
        private int anchorY;
        View targetView;
        private int[] targetLocation = new int[2];
        FLPopoverWindow popover;

        @Override final void updateTarget(View view) {
            // Anchor is the dot's laid-out centre without translation: left 100 and right 140 give
            // anchorX 120.
            anchorX = view.getLeft() + (view.getRight() - view.getLeft()) / 2;
            anchorY = view.getTop() + (view.getBottom() - view.getTop()) / 2;
        }

        @Override final void start() {
            // Animation starts only when the selector supplies a target; the first pulse waits
            // 3000 ms.
            if (hintTargetSelector != null && hintTargetSelector.getFlipHintTargetView() != null) {
                animateHint(3000);
            }
        }

        @Override final void reset() {
            // The listener is removed before cancelling because a cancelled animation still ends,
            // which would otherwise fire onAnimationEnd and restart the chain or open a popover.
            dotView.animate().setListener(null);
            dotView.animate().cancel();
            if (popover != null) {
                popover.dismiss();
                popover = null;
            }
            targetView = null;
        }

        @Override final void position() {
            positionPopover();
        }

        final void positionPopover() {
            // Falls back to the anchor, giving zero translation, when there is no selector or no
            // target view.
            int x = anchorX, y = anchorY;
            if (hintTargetSelector != null) {
                targetView = hintTargetSelector.getFlipHintTargetView();
                if (targetView != null) {
                    // Target coordinates are converted to this overlay's coordinate space so they
                    // can be compared with the dot's layout position.
                    AndroidUtil.getLocationInView(targetView, HintOverlayView.this, targetLocation);
                    x = targetLocation[0] + targetView.getWidth() / 2;
                    y = targetLocation[1] + targetView.getHeight() / 2;
                }
            }

            // Translation is the target centre minus the anchor: an anchor of (120, 300) and a
            // target centre of (200, 500) move the dot by (80, 200).
            dotView.setTranslationX(x - anchorX);
            dotView.setTranslationY(y - anchorY);
            dotView.setScaleX(1);
            dotView.setScaleY(1);
            // Alpha 0 hides the dot until the next pulse fades it in.
            dotView.setAlpha(0f);
        }

        final void animateHint(long delay) {
            // The pulse runs in three steps: after the delay it shrinks to 0.6 and fades to 0.75
            // over 320 ms, then after 320 ms more it shrinks to 0.4 over 150 ms, then it grows
            // back to 1 and fades out over 380 ms before repeating with a 1500 ms delay.
            dotView.animate().scaleX(0.6f).scaleY(0.6f).alpha(0.75f).setDuration(320).setStartDelay(delay).setListener(new AnimatorListenerAdapter() {
                @Override public void onAnimationEnd(Animator animation) {
                    // The popover is created once per showing; reset nulls it, so a later show
                    // creates a fresh one.
                    if (popover == null) {
                        // Anchored on the target found by the last positionPopover call.
                        popover = new FLPopoverWindow(getOuterView().getContext(), targetView, R.layout.hint_flip);
                        popover.orientation = 1;
                        popover.setArrowSize(getOuterView().getResources().getDimensionPixelSize(R.dimen.popover_arrow_base), getOuterView().getResources().getDimensionPixelSize(R.dimen.popover_arrow_height));
                        popover.setColors(0, 0, getOuterView().getResources().getColor(R.color.brand_red_90));
                        // Touches outside the popover do not dismiss it, so the hint stays until
                        // the dismiss button, the anchor or close is used.
                        popover.setOutsideTouchable(false);
                        popover.contentView.findViewById(R.id.hint_flip_dismiss)
                                .setOnClickListener(new OnClickListener() {
                                    @Override public void onClick(View v) {
                                        // Dismisses the hint through HintManager before hiding the
                                        // overlay.
                                        HintManager.getInstance().dismissHint("hint_item_flips");
                                        hide();
                                    }
                                });
                        popover.anchorClickListener = new FLPopoverWindow.OnAnchorClickListener() {
                            @Override public final void onAnchorClick() {
                                if (targetView != null) {
                                    // Forwards the tap to the target view and hides the overlay
                                    // without calling dismissHint.
                                    targetView.performClick();
                                    HintOverlayView.this.hide();
                                }
                            }
                        };
                        popover.showPopover();
                    }

                    dotView.animate().scaleX(0.4f).scaleY(0.4f).setDuration(150).setStartDelay(320).setListener(new AnimatorListenerAdapter() {
                        @Override public void onAnimationEnd(Animator animation) {
                            dotView.animate().scaleX(1).scaleY(1).alpha(0).setDuration(380).setStartDelay(0).setListener(new AnimatorListenerAdapter() {
                                @Override public void onAnimationEnd(Animator animation) {
                                    // Repositioning before each cycle picks up the target's
                                    // current location, so the dot follows a target that has
                                    // moved.
                                    positionPopover();
                                    animateHint(1500);
                                }
                            });
                        }
                    });
                }
            });
        }

        final HintOverlayView getOuterView() {
            return HintOverlayView.this;
        }
    }

    /**
     * show and onLayout call updateTarget, then position, then start; hide calls reset, then
     * position.
     */
    abstract static class HintAnimator {
        abstract void start();
        abstract void updateTarget(View view);
        abstract void reset();
        abstract void position();
    }

    /**
     * Provides a target view for the hint. Can be null, in which case the hint's default
     * position will be used.
     */
    public interface HintTargetSelector {
        @Nullable View getFlipHintTargetView();
    }
}
