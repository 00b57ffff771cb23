package flipboard.gui;

import android.view.View;

/**
 * Shows a bound pulse hint once its delay has passed and starts the minimum display time.
 */
class PulseHintShowRunnable implements Runnable {
    final PulseHintView hintView;

    PulseHintShowRunnable(PulseHintView hintView) {
        this.hintView = hintView;
    }

    @Override
    public void run() {
        if (hintView.dismissed) {
            return;
        }
        hintView.arrowView.setVisibility(View.VISIBLE);
        hintView.bubbleView.setVisibility(View.VISIBLE);
        hintView.shownAt = System.currentTimeMillis();
    }
}
