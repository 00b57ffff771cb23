/*
 * Shows a hop hint on the first-run view. Each run, if the view is not marked detached, switches
 * to the UI thread. There it builds a hop task whose height comes from the page size, starts the
 * hop and posts that task to run after five seconds. cancel stops the inner task as well as this
 * one.
 */
package flipboard.gui.firstrun;

import android.content.Context;

import flipboard.app.flipping.FlipTransitionViews;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.JavaUtil;

class FirstRunHopTask extends FlipTransitionViews.HopTask {

    final FirstRunView firstRunView;

    FirstRunHopTask(FirstRunView firstRunView) {
        // Qualified superclass constructor call, required because HopTask is an inner class of
        // FlipTransitionViews.
        firstRunView.super();
        this.firstRunView = firstRunView;
    }

    FlipTransitionViews.HopTask delegate;

    @Override
    public void run() {
        if (firstRunView.detached) {
            return;
        }

        FlipboardManager.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Detached is checked again because the view can be marked detached between
                // posting and running on the UI thread.
                if (firstRunView.detached) {
                    return;
                }

                Context context = firstRunView.getContext();
                float height;
                if (firstRunView.isVertical()) {
                    height = JavaUtil.clamp(300, 0, firstRunView.pageHeight / 2);
                } else {
                    height = JavaUtil.clamp(300, 0, firstRunView.pageWidth / 2);
                }

                delegate = firstRunView.new HopTask(context, 50, height, 300, height, true);
                firstRunView.stop();
                firstRunView.startHop(delegate);
                firstRunView.postDelayed(delegate, 5000);
            }
        });
    }

    @Override
    public final void cancel() {
        // The delegate stays null until the first UI-thread run, so cancelling before then cancels
        // only this task.
        if (delegate != null) {
            delegate.cancel();
        }
        super.cancel();
    }
}
