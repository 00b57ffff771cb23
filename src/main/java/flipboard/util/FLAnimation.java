/*
 * Runs simple animations on one background thread, which posts each frame's work to the main
 * thread. Constructing a subclass calls start2. start2 removes any running animation of the same
 * class on the same target and then registers this one. The thread loop applies progress for a
 * shared frame timestamp, drops animations that reach 1.0, and then sleeps until the next roughly
 * 33 ms deadline. When no animations are left, it sleeps until add wakes it. Move relies on a
 * platform TranslateAnimation for the visible motion and uses frames only to invalidate the
 * parent. Scale drives setScale directly.
 */
package flipboard.util;

import android.graphics.Rect;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import flipboard.service.FlipboardManager;

import java.util.ArrayList;

/**
 * Utility class to run animations independently of the system's animation framework.
 */
public abstract class FLAnimation {
    /**
     * The thread is created and started when the class initialises, because the AnimatorThread
     * constructor calls start().
     */
    public static AnimatorThread animatorThread = new AnimatorThread();
    /**
     * The target, together with the concrete class, is the identity remove uses to replace an
     * earlier animation.
     */
    public Object target;
    public long startTime;
    public final int duration;
    /**
     * add throws if this is already true.
     */
    public boolean running;

    /**
     * The move itself is visual. cancel, which start2 runs during construction, lays the view out
     * at endRect at once and slides it there with a TranslateAnimation. applyProgress only
     * invalidates the parent around the interpolated position.
     */
    public static class Move extends FLAnimation {
        public final View view;
        public final Rect endRect;
        public final Rect startRect;
        public final Rect padding;
        public final int startWidth;
        public final int startHeight;
        public final Runnable endAction;

        public Move(View view, int duration, Rect endRect, Rect padding, Runnable endAction) {
            super(view, duration);
            this.view = view;
            // A null padding falls back to the shared empty rect, so the invalidation bounds need
            // no null checks.
            this.padding = padding == null ? EMPTY_RECT : padding;
            this.endAction = endAction;
            this.endRect = endRect;
            startRect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            // Only Scaleable views record a start size. startWidth > 0 later serves as the test
            // for using the scaled redraw area.
            if (view instanceof Scaleable) {
                startWidth = startRect.right - startRect.left;
                startHeight = startRect.bottom - startRect.top;
            } else {
                startHeight = startWidth = 0;
            }
            // start2 is called last because the overridden cancel reads endRect, startRect and
            // endAction.
            start2();
        }

        @Override
        public void applyProgress(float progress) {
            // The position is interpolated linearly from startRect to endRect. For example, left 0
            // to 200 at progress 0.25 gives l = 50.
            int l = startRect.left + (int) (progress * (endRect.left - startRect.left));
            int t = startRect.top + (int) (progress * (endRect.top - startRect.top));
            View parent = (View) view.getParent();
            if (parent != null) {
                if (startWidth > 0) {
                    float scale = ((Scaleable) view).getScale();
                    if (scale > 1.0f) {
                        // The area is grown by the scaled size on every side, rounded. For
                        // example, startWidth 100 at scale 1.5 gives dw = 150, so the redraw
                        // reaches 150 px beyond each horizontal edge.
                        int dw = (int) (startWidth * scale + 0.5f);
                        int dh = (int) (startHeight * scale + 0.5f);
                        parent.invalidate(l - padding.left + -dw, t - padding.top   + -dh,
                                          l + startWidth + padding.right + dw, t + startHeight + padding.bottom + dh);
                        return;
                    }
                }
                // Unscaled views, or views at scale 1 or less, invalidate just their current
                // bounds plus padding at the interpolated spot.
                parent.invalidate(l - padding.left, t - padding.top,
                                  l + view.getWidth() + padding.right, t + view.getHeight() + padding.bottom);
            }
        }

        @Override
        public void cancel() {
            super.cancel();
            view.layout(endRect.left, endRect.top, endRect.right, endRect.bottom);
            // The view already sits at endRect. The animation starts offset by the start-minus-end
            // delta and moves to zero, so it appears to slide from its old place.
            final Animation animation = new TranslateAnimation(startRect.left - endRect.left, 0, startRect.top - endRect.top, 0);
            animation.setDuration(duration);
            view.startAnimation(animation);
            FlipboardManager.instance.postToMainDelayed(duration, new Runnable() {
                @Override
                public void run() {
                    // The animation is cleared only if it is still this one, so a newer animation
                    // started on the view meanwhile is left running.
                    if (view.getAnimation() == animation) {
                        view.clearAnimation();
                    }
                    if (endAction != null) {
                        endAction.run();
                    }
                }
            });
        }
    }

    /**
     * Move reads getScale to size its redraw area, and Scale drives setScale each frame.
     */
    public static interface Scaleable {
        float getScale();
        void setScale(float scale);
    }

    public static class Scale extends FLAnimation {
        public final Scaleable scaleTarget;
        public final float startScale;
        public final float endScale;

        public Scale(Scaleable target, float endScale, int duration) {
            super(target, duration);
            scaleTarget = target;
            // The start scale is read at construction, so a new Scale continues from wherever an
            // earlier one left the target.
            this.startScale = target.getScale();
            this.endScale = endScale;
            start2();
        }

        @Override
        public void applyProgress(float progress) {
            // Linear interpolation. For example, from 1.0 to 2.0 at progress 0.5 gives 1.5.
            scaleTarget.setScale(startScale + (endScale - startScale) * progress);
        }
    }

    public static class AnimatorThread extends Thread {
        public final ArrayList<FLAnimation> animations;

        public AnimatorThread() {
            super("FLAnimatorThread");
            this.animations = new ArrayList<FLAnimation>();
            start();
        }

        /**
         * The method is synchronized on the thread object so that notify can wake the run loop's
         * wait() when the list was empty.
         */
        public synchronized void add(FLAnimation animation) {
            if (animation.running) {
                throw new IllegalStateException("animation " + animation + " already running");
            }
            animation.running = true;
            animation.startTime = System.currentTimeMillis();
            this.animations.add(animation);
            this.notify();
        }

        public synchronized void remove(FLAnimation animation) {
            // The loop runs backwards so that removing index i does not skip the next entry.
            // Matching on target identity and exact class lets a Move and a Scale on the same view
            // coexist.
            for (int i = animations.size(); --i >= 0; ) {
                FLAnimation candidate = animations.get(i);
                if (candidate.target == animation.target && candidate.getClass() == animation.getClass()) {
                    animations.remove(i);
                }
            }
        }

        @Override
        public void run() {
            long timeLimit = System.currentTimeMillis();
            try {
                for (;;) {
                    final long frameTime = timeLimit;
                    // frameTime is copied into a final local so every animation in this pass uses
                    // the same timestamp.
                    FlipboardManager.instance.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = animations.size(); --i >= 0; ) {
                                FLAnimation animation = animations.get(i);
                                float progress = animation.getProgress(frameTime);
                                try {
                                    animation.applyProgress(progress);
                                } catch (Throwable t) {
                                    // If there's a problem, don't continue to hammer that animation.
                                    Log.main.error("error in animation: %-E", t);
                                    // Forcing the progress to 1.0 removes an animation that threw,
                                    // so it is not retried every frame.
                                    progress = 1.0f;
                                }
                                if (progress >= 1.0f) {
                                    animations.remove(i);
                                }
                            }
                        }
                    });

                    try {
                        synchronized (this) {
                            if (animations.size() == 0) {
                                // With nothing to run, the thread waits until add calls notify.
                                // The clock then restarts from the wake-up time.
                                wait();
                                timeLimit = System.currentTimeMillis();
                            } else {
                                // Frames aim for 33 ms spacing. For example, with timeLimit 1000
                                // and now 1010, the thread waits 23 ms; if the deadline has
                                // already passed, it skips the wait and runs the next frame at
                                // once.
                                long deadline = timeLimit + 33;
                                timeLimit = System.currentTimeMillis();
                                if (deadline > timeLimit) {
                                    wait(deadline - timeLimit);
                                }
                            }
                        }
                    } catch (InterruptedException e) {
                        // An interrupt is the only exit from the loop, and the finally block then
                        // logs the exit.
                        break;
                    }
                }
            } finally {
                Log.main.info("animator thread exiting!");
            }
        }
    }

    public float getProgress(long time) {
        // A zero duration completes at once. Otherwise progress is the elapsed fraction; for
        // example, 150 ms into 300 ms gives 0.5. Any value above 0.98 snaps to 1.0, so the last
        // frame lands exactly on the end and the animation is removed.
        float progress = (duration == 0) ? 1.0f : ((float) (time - startTime) / duration);
        return (progress > 0.98f) ? 1.0f : progress;
    }

    public static final Rect EMPTY_RECT = new Rect();

    public FLAnimation(Object target, int duration) {
        this.target = target;
        this.duration = duration;
    }

    /**
     * The same-target animation is cancelled before this one is added, which also avoids the
     * already-running exception in add for a replaced animation.
     */
    public void start2() {
        cancel();
        animatorThread.add(this);
    }

    public void cancel() {
        animatorThread.remove(this);
    }

    public abstract void applyProgress(float progress);
}
