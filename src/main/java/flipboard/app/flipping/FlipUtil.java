/*
 * Gathers the static flip plumbing: a main-thread count of running animations, an observer list
 * and an RxBus that broadcast flip events, and helpers that walk a view tree calling
 * onFlipStateChanged on each FLViewIntf. Flip start and idle go to both channels, will-complete
 * goes only to the bus, and an index change without a flip goes to the flip view's own eventBus as
 * FLIP_FINISHED. Each FlipEvent snapshots the view's current index and view when it is created.
 */
package flipboard.app.flipping;

import android.view.View;
import android.view.ViewGroup;

import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.Observable;
import flipboard.toolbox.Observer;
import flipboard.toolbox.rx.RxBus;

import java.util.List;

public class FlipUtil {
    /**
     * Changed by methods that each assert the main thread; onAnimationsEnded keeps it from going
     * below zero.
     */
    public static int animationCount;

    public enum Direction {
        NEXT,
        PREVIOUS
    }

    public enum FlippingMessages {
        flipStarted,
        flipsIdle,
    }

    public enum Message {
        FLIP_STARTED,
        FLIP_FINISHED,
        FLIP_WILL_COMPLETE,
        FLIPS_IDLE,
        FLIP_NEXT_TO_LOAD_MORE
    }

    /**
     * Bus event whose type is its message, so subscribers can filter by Message.
     */
    public static class FlipEvent implements RxBus.Event<Message> {
        public FlipTransitionViews views;

        public Message message;
        public Direction direction;
        public int currentIndex;
        public FlippingContainer currentView;

        /**
         * The index and current view are read at creation, so later changes in the flip view do
         * not alter a posted event.
         */
        public static FlipEvent create(FlipTransitionViews views, Message message, Direction direction) {
            FlipEvent evt = new FlipEvent();
            evt.message = message;
            evt.views = views;
            evt.direction = direction;
            evt.currentIndex = views.getCurrentViewIndex();
            evt.currentView = views.getCurrentView();
            return evt;
        }

        @Override
        public Message getType() {
            return message;
        }
    }

    public static void onAnimationEnded() {
        AndroidUtil.assertOnMainThread("FlipboardManager:animationEnded");
        onAnimationsEnded(1);
    }

    public static void onAnimationStarted() {
        AndroidUtil.assertOnMainThread("FlipboardManager:animationStarted");
        ++animationCount;
    }

    /**
     * Subtracts and clamps at zero: a count of 1 that ends 3 animations gives 0, not -2.
     */
    public static void onAnimationsEnded(int numFlipAnimationsEnded) {
        AndroidUtil.assertOnMainThread("FlipboardManager:animationsEnded");
        animationCount -= numFlipAnimationsEnded;
        animationCount = Math.max(animationCount, 0);
    }

    public static void clearRunningAnimations() {
        AndroidUtil.assertOnMainThread("FlipboardManager:clearRunningAnimations");
        animationCount = 0;
    }

    /**
     * Observers get the FlippingMessages value with the direction, while bus subscribers get a
     * FlipEvent.
     */
    public static void notifyFlipStarted(FlipTransitionViews flipView, Direction direction) {
        flipObservers.notifyObservers(FlippingMessages.flipStarted, direction);
        flipBus.post(FlipEvent.create(flipView, Message.FLIP_STARTED, direction));
    }

    public static void notifyFlipWillComplete(FlipTransitionViews flipView, Direction direction) {
        flipBus.post(FlipEvent.create(flipView, Message.FLIP_WILL_COMPLETE, direction));
    }

    /**
     * The current page was set without a flip; the view's listeners hear it as a finished flip.
     */
    public static void notifyCurrentIndexChanged(FlipTransitionViews flipView) {
        flipView.eventBus.post(FlipEvent.create(flipView, Message.FLIP_FINISHED, null));
    }

    /**
     * Idle carries no direction on either channel.
     */
    public static void notifyFlipsIdle(FlipTransitionViews flipView) {
        flipObservers.notifyObservers(FlippingMessages.flipsIdle, null);

        flipBus.post(FlipEvent.create(flipView, Message.FLIPS_IDLE, null));
    }

    public static int getRunningAnimations() {
        AndroidUtil.assertOnMainThread("FlipboardManager:getRunningAnimations");
        return animationCount;
    }

    /**
     * Static, so observers are shared by every flip view and stay registered until
     * removeFlipObserver is called.
     */
    public static Observable<Object, FlippingMessages, Direction> flipObservers = new Observable<>();

    public static void addFlipObserver(Observer<Object, FlippingMessages, Direction> observer) {
        flipObservers.addObserver(observer);
    }

    public static void removeFlipObserver(Observer<Object, FlippingMessages, Direction> observer) {
        flipObservers.removeObserver(observer);
    }

    /**
     * Outside flip views, every FLViewIntf gets offset 0; inside one, only its flippable views are
     * walked, each offset by its position from the current index. With current index 2 and three
     * flippable views, the offsets are -2, -1 and 0.
     */
    public static void dispatchFlipState(View rootView, boolean isDragging) {
        if (rootView instanceof FLViewIntf) {
            FLViewIntf flipView = (FLViewIntf) rootView;
            flipView.onFlipStateChanged(isDragging, 0);
        }

        // FlippingContainers are on the fringe of both flippable and regular views. They are regular views
        // that can contain childs for flipping, so we take special care to traverse them.
        if (rootView instanceof FlipTransitionViews) {
            FlipTransitionViews flipView = (FlipTransitionViews) rootView;
            int outerViewOffset = -flipView.getCurrentViewIndex();
            List<FlippingContainer> flippableViews = flipView.getFlippableViews();
            int size = flippableViews.size();
            for (int i = 0; i < size; i++) {
                dispatchFlipStateChild(flippableViews.get(i), isDragging, outerViewOffset++);
            }
        } else if (rootView instanceof ViewGroup) {
            ViewGroup rootGroup = (ViewGroup) rootView;
            int childCount = rootGroup.getChildCount();
            for (int i = 0; i < childCount; ++i) {
                View child = rootGroup.getChildAt(i);

                dispatchFlipState(child, isDragging);
            }
        }
    }

    /** A page shown outside a flip came into view or left it: its views hear it as a flip settled on (or away from) them. */
    public static void setPageActive(View page, boolean active) {
        // Offset 0 treats the page as the current one.
        dispatchFlipStateChild(page, active, 0);
    }

    /**
     * Passes the same offset to every descendant and, unlike dispatchFlipState, does not look into
     * flip views' flippable lists.
     */
    public static void dispatchFlipStateChild(View rootView, boolean isDragging, int viewOffset) {
        if (rootView instanceof FLViewIntf) {
            FLViewIntf flipView = (FLViewIntf) rootView;
            flipView.onFlipStateChanged(isDragging, viewOffset);
        }

        if (rootView instanceof ViewGroup) {
            ViewGroup rootGroup = (ViewGroup) rootView;
            int childCount = rootGroup.getChildCount();
            for (int i = 0; i < childCount; ++i) {
                View child = rootGroup.getChildAt(i);

                dispatchFlipStateChild(child, isDragging, viewOffset);
            }
        }
    }

    /**
     * RxBus
     */
    public static final RxBus<FlipEvent, Message> flipBus = new RxBus<>();
}
