/*
 * Hosts a content view as its first child and slides a caller-supplied sheet view up from the
 * bottom over it, with a black dim layer between them. showWithSheetView adds the dim layer and
 * the sheet, marks the state PREPARING, and waits for the sheet's first pre-draw so its height is
 * known. It then animates the sheet to the peek height or the full height. peekSheet, expandSheet
 * and dismissSheet all go through animateTo, whose animator drives setSheetTranslation: that
 * positions the sheet, lets a ViewTransformer adjust the content and sets the dim alpha. setState
 * notifies listeners only on a real change, and removeSheetView returns everything to HIDDEN.
 */
package com.flipboard.bottomsheet;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A layout that holds the content view (its first child) and shows a sheet view that slides up over
 * it from the bottom: first to a peek height, then expanded to its full height. A dim layer over the
 * content follows the sheet; a tap on it dismisses the sheet.
 */
public class BottomSheetLayout extends FrameLayout {

    /**
     * HIDDEN means no sheet; PREPARING means the sheet is added but not yet measured or moved.
     * PEEKED and EXPANDED are set only when an animation to that height finishes without being
     * canceled.
     */
    public enum State {
        HIDDEN,
        PREPARING,
        PEEKED,
        EXPANDED
    }

    public interface OnSheetStateChangeListener {
        void onSheetStateChanged(State state);
    }

    /**
     * Length in milliseconds of every peek, expand and dismiss animation.
     */
    private static final long ANIMATION_DURATION = 300;

    /**
     * Copy-on-write sets, so a listener may remove itself while being notified, as the one-shot
     * dismiss wrapper does, without disturbing the loop; adding the same listener twice keeps one
     * copy.
     */
    private final CopyOnWriteArraySet<OnSheetStateChangeListener> onSheetStateChangeListeners = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<OnSheetDismissedListener> onSheetDismissedListeners = new CopyOnWriteArraySet<>();
    /** The one-shot listener of the sheet on screen, told when that sheet is replaced. */
    private OnSheetDismissedListener sheetDismissedListener;
    /** Set by the expand overload: the next sheet shown opens at its full height, whatever the peek height. */
    private boolean expandOnShow;
    /**
     * Full-size black overlay, added on the first show on top of the existing children and below
     * each sheet added after it; it is hidden rather than removed when the sheet goes.
     */
    private final View dimView;
    private State state = State.HIDDEN;
    private View sheetView;
    /**
     * How far the sheet's top has risen above the bottom edge, in pixels: 0 is fully down,
     * getPeekSheetTranslation() is peeked, getMaxSheetTranslation() is expanded.
     */
    private float sheetTranslation;
    /**
     * A negative value means no fixed peek height, so getPeekSheetTranslation computes one from
     * the sizes.
     */
    private float peekSheetTranslation = -1;
    private ViewTransformer defaultViewTransformer;
    /**
     * Set per sheet and preferred over defaultViewTransformer; either may be null.
     */
    private ViewTransformer viewTransformer;
    private BottomSheetLayoutEventHandler eventHandler;
    private boolean shouldDimContentView = true;
    private boolean interceptContentTouch = true;
    private boolean allowScrollDownToDismiss = true;
    private boolean doNotHandleTouchEvent;
    /**
     * The running translation animation, if any; it is canceled when a new one starts or the sheet
     * is removed, so two animators never move the sheet at once.
     */
    private Animator currentAnimator;

    public BottomSheetLayout(Context context) {
        this(context, null);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimView = new View(context);
        dimView.setBackgroundColor(Color.BLACK);
        // Starts transparent and invisible so it draws nothing until a sheet is shown.
        dimView.setAlpha(0);
        dimView.setVisibility(INVISIBLE);
    }

    public State getState() {
        return state;
    }

    public boolean isSheetShowing() {
        return state != State.HIDDEN;
    }

    public View getContentView() {
        // Child 0 is taken as the content; the dim view and sheets are appended after the children
        // already present.
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    public View getSheetView() {
        return sheetView;
    }

    public void setPeekSheetTranslation(float peekSheetTranslation) {
        this.peekSheetTranslation = peekSheetTranslation;
    }

    /** The peek height: the one set, or a third of this layout for a sheet taller than that, else the whole sheet. */
    public float getPeekSheetTranslation() {
        if (peekSheetTranslation >= 0) {
            return peekSheetTranslation;
        }
        float sheetHeight = sheetView == null ? 0 : sheetView.getHeight();
        // Example: in a 1200-pixel-tall layout a 900-pixel sheet peeks at 400, while a 300-pixel
        // sheet shows whole at 300.
        return sheetHeight > getHeight() / 3f ? getHeight() / 3f : sheetHeight;
    }

    /** The expanded height: the whole sheet, at most this layout's height. */
    public float getMaxSheetTranslation() {
        // Example: a 1500-pixel sheet in a 1200-pixel layout expands only to 1200.
        return sheetView == null ? 0 : Math.min(sheetView.getHeight(), getHeight());
    }

    public void setDefaultViewTransformer(ViewTransformer defaultViewTransformer) {
        this.defaultViewTransformer = defaultViewTransformer;
    }

    public void setShouldDimContentView(boolean shouldDimContentView) {
        this.shouldDimContentView = shouldDimContentView;
    }

    public void setInterceptContentTouch(boolean interceptContentTouch) {
        this.interceptContentTouch = interceptContentTouch;
    }

    public void setAllowScrollDownToDismiss(boolean allowScrollDownToDismiss) {
        this.allowScrollDownToDismiss = allowScrollDownToDismiss;
    }

    public boolean isAllowScrollDownToDismiss() {
        return allowScrollDownToDismiss;
    }

    /** When set, a tap outside the sheet does not dismiss it. */
    public void setDoNotHandleTouchEvent(boolean doNotHandleTouchEvent) {
        this.doNotHandleTouchEvent = doNotHandleTouchEvent;
    }

    public void addOnSheetStateChangeListener(OnSheetStateChangeListener listener) {
        onSheetStateChangeListeners.add(listener);
    }

    public void removeOnSheetStateChangeListener(OnSheetStateChangeListener listener) {
        onSheetStateChangeListeners.remove(listener);
    }

    public void addOnSheetDismissedListener(OnSheetDismissedListener listener) {
        onSheetDismissedListeners.add(listener);
    }

    public void removeOnSheetDismissedListener(OnSheetDismissedListener listener) {
        onSheetDismissedListeners.remove(listener);
    }

    public void showWithSheetView(View sheetView) {
        showWithSheetView(sheetView, null);
    }

    public void showWithSheetView(View sheetView, ViewTransformer viewTransformer) {
        showWithSheetView(sheetView, viewTransformer, (BottomSheetLayoutEventHandler) null);
    }

    /** Shows the sheet; the listener is told once, when this sheet is dismissed or replaced. */
    public void showWithSheetView(View sheetView, ViewTransformer viewTransformer, final OnSheetDismissedListener onSheetDismissedListener) {
        // Shows the sheet first, because that call clears sheetDismissedListener; only then is the
        // new one-shot wrapper installed.
        showWithSheetView(sheetView, viewTransformer);
        if (onSheetDismissedListener != null) {
            sheetDismissedListener = new OnSheetDismissedListener() {
                @Override
                public void onDismissed(BottomSheetLayout bottomSheetLayout) {
                    // The wrapper unregisters itself before calling the caller's listener, so that
                    // listener runs at most once.
                    removeOnSheetDismissedListener(this);
                    onSheetDismissedListener.onDismissed(bottomSheetLayout);
                }
            };
            addOnSheetDismissedListener(sheetDismissedListener);
        }
    }

    /** As below; with expand the sheet opens at its full height instead of peeking first. */
    public void showWithSheetView(View sheetView, ViewTransformer viewTransformer, BottomSheetLayoutEventHandler eventHandler, boolean expand) {
        // The three-argument overload reads and clears this flag.
        expandOnShow = expand;
        showWithSheetView(sheetView, viewTransformer, eventHandler);
    }

    /** Shows the sheet; the handler sees key and touch events first while it is open. */
    public void showWithSheetView(final View sheetView, ViewTransformer viewTransformer, BottomSheetLayoutEventHandler eventHandler) {
        // Read and reset together so the flag applies to this show only, and a later plain show
        // peeks as usual.
        final boolean expand = expandOnShow;
        expandOnShow = false;
        // A visible sheet being replaced is removed without animation. Its one-shot listener is
        // told here only if still registered, that is, if it has not already run; the general
        // dismissed listeners are not told.
        if (state != State.HIDDEN) {
            removeSheetView();
            if (sheetDismissedListener != null && onSheetDismissedListeners.contains(sheetDismissedListener)) {
                sheetDismissedListener.onDismissed(BottomSheetLayout.this);
            }
        }
        // Cleared before the new sheet is set; the overload that takes a dismissed listener sets
        // it again after this returns.
        sheetDismissedListener = null;
        this.sheetView = sheetView;
        this.viewTransformer = viewTransformer;
        this.eventHandler = eventHandler;
        // The dim layer is added once, on the first show, and reused afterwards.
        if (dimView.getParent() == null) {
            addView(dimView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        dimView.setVisibility(VISIBLE);
        // Keeps the sheet's own width and height if it has layout params, otherwise full width and
        // wrap-content height, and pins it to the bottom center.
        ViewGroup.LayoutParams given = sheetView.getLayoutParams();
        LayoutParams params = new LayoutParams(given != null ? given.width : ViewGroup.LayoutParams.MATCH_PARENT,
                given != null ? given.height : ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Parks the sheet far below the screen so it does not appear at its resting place before
        // the first frame moves it.
        sheetView.setTranslationY(Float.MAX_VALUE / 4);
        addView(sheetView, params);
        setState(State.PREPARING);
        // Waits for the first pre-draw, when the sheet has been laid out and getHeight() gives
        // valid peek and max heights.
        sheetView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed at once so later draws do not run it again.
                sheetView.getViewTreeObserver().removeOnPreDrawListener(this);
                // If another sheet was shown, or the state has left PREPARING meanwhile, this
                // callback is stale and does nothing.
                if (BottomSheetLayout.this.sheetView != sheetView || state != State.PREPARING) {
                    return true;
                }
                // Places the sheet just below the bottom edge, with translationY equal to its
                // height, so the animation starts from there.
                setSheetTranslation(0);
                float peek = getPeekSheetTranslation();
                // Expands instead of peeking when asked to, when the peek is zero, or when peeking
                // would show the whole sheet anyway; e.g. a 300-pixel sheet in a 1200-pixel layout
                // has peek 300 = max 300 and expands.
                if (expand || peek <= 0 || peek >= getMaxSheetTranslation()) {
                    expandSheet();
                } else {
                    peekSheet();
                }
                return true;
            }
        });
    }

    public void peekSheet() {
        animateTo(getPeekSheetTranslation(), State.PEEKED, null);
    }

    public void expandSheet() {
        animateTo(getMaxSheetTranslation(), State.EXPANDED, null);
    }

    public void dismissSheet() {
        // Nothing to do when no sheet is shown.
        if (state == State.HIDDEN || sheetView == null) {
            return;
        }
        // Slides to 0 with no end state, so the state stays as it is during the slide. Only an
        // uncanceled finish removes the sheet, sets HIDDEN and then tells every dismissed
        // listener.
        animateTo(0, null, new Runnable() {
            @Override
            public void run() {
                removeSheetView();
                for (OnSheetDismissedListener listener : onSheetDismissedListeners) {
                    listener.onDismissed(BottomSheetLayout.this);
                }
            }
        });
    }

    private void removeSheetView() {
        // Stops any running animation first; its end callback then sees it was canceled and skips
        // its end state and onEnd.
        if (currentAnimator != null) {
            currentAnimator.cancel();
            currentAnimator = null;
        }
        View sheet = sheetView;
        // Runs while sheetView is still set, so the transformer and dim alpha get the rest value 0
        // before the references are dropped.
        setSheetTranslation(0);
        sheetView = null;
        viewTransformer = null;
        eventHandler = null;
        if (sheet != null) {
            removeView(sheet);
        }
        // The dim view stays attached but hidden, ready for the next show.
        dimView.setVisibility(INVISIBLE);
        setState(State.HIDDEN);
    }

    /**
     * Animates sheetTranslation from its current value to the target over ANIMATION_DURATION, so
     * an interrupted peek continues smoothly into an expand. On an uncanceled end it sets endState
     * if that is not null and runs onEnd.
     */
    private void animateTo(float translation, final State endState, final Runnable onEnd) {
        if (currentAnimator != null) {
            // Canceling marks the previous animator canceled, so its end state and onEnd are
            // skipped; a dismiss cut short by a peek therefore never removes the sheet.
            currentAnimator.cancel();
        }
        ValueAnimator animator = ValueAnimator.ofFloat(sheetTranslation, translation);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setSheetTranslation((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // Per-animator flag: onAnimationEnd also fires after a cancel, and this tells the two
            // apart.
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clears the shared field only if it still points at this animator, since a newer
                // one may already have replaced it.
                if (currentAnimator == animation) {
                    currentAnimator = null;
                }
                if (canceled) {
                    return;
                }
                if (endState != null) {
                    setState(endState);
                }
                if (onEnd != null) {
                    onEnd.run();
                }
            }
        });
        currentAnimator = animator;
        animator.start();
    }

    /**
     * Applies one translation value: it moves the sheet, lets the transformer adjust the content
     * view and sets the dim alpha.
     */
    private void setSheetTranslation(float translation) {
        sheetTranslation = translation;
        // Still records the value when no sheet exists, so the next animation starts from it.
        if (sheetView == null) {
            return;
        }
        // The sheet rests at the bottom, so translationY = height − translation; e.g. a 900-pixel
        // sheet raised by 400 sits 500 pixels below its resting place, showing its top 400.
        sheetView.setTranslationY(sheetView.getHeight() - translation);
        ViewTransformer transformer = viewTransformer != null ? viewTransformer : defaultViewTransformer;
        float maxTranslation = getMaxSheetTranslation();
        float peek = getPeekSheetTranslation();
        View contentView = getContentView();
        if (transformer != null && contentView != null) {
            transformer.transformView(translation, maxTranslation, peek, this, contentView);
        }
        // Without a transformer, alpha rises linearly to MAX_DIM_ALPHA at the peek height and
        // stays there: with peek 400 and translation 200, alpha is 0.5 × 0.7 = 0.35.
        if (shouldDimContentView) {
            float alpha = transformer != null && contentView != null
                    ? transformer.getDimAlpha(translation, maxTranslation, peek, this, contentView)
                    : (peek > 0 ? Math.min(translation / peek, 1f) : 1f) * BaseViewTransformer.MAX_DIM_ALPHA;
            dimView.setAlpha(alpha);
        }
    }

    private void setState(State state) {
        // Repeated states are dropped, so listeners see each change once.
        if (this.state == state) {
            return;
        }
        this.state = state;
        for (OnSheetStateChangeListener listener : onSheetStateChangeListeners) {
            listener.onSheetStateChanged(state);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The handler sees key events first only while a sheet is shown; returning true consumes
        // the event.
        if (eventHandler != null && isSheetShowing() && eventHandler.handleKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a sheet shows and interception is on, any touch outside the sheet's area is taken
        // from the content and routed to onTouchEvent here.
        return isSheetShowing() && interceptContentTouch && !isInSheet(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no sheet, touches behave as for a plain FrameLayout.
        if (!isSheetShowing()) {
            return super.onTouchEvent(event);
        }
        if (eventHandler != null && eventHandler.handleTouchEvent(event)) {
            return true;
        }
        // Dismisses when a touch is released outside the sheet, unless that is turned off; every
        // touch is consumed either way.
        if (!doNotHandleTouchEvent && event.getActionMasked() == MotionEvent.ACTION_UP && !isInSheet(event)) {
            dismissSheet();
        }
        return true;
    }

    /**
     * Hit test against the visible part of the sheet: from its current top, getHeight() −
     * sheetTranslation, down to the bottom, and between its left and right edges. Example: in a
     * 1200-pixel layout peeked at 400, a touch at y 700 is outside and one at y 900 is inside.
     */
    private boolean isInSheet(MotionEvent event) {
        return sheetView != null && event.getY() >= getHeight() - sheetTranslation
                && event.getX() >= sheetView.getLeft() && event.getX() <= sheetView.getRight();
    }
}
