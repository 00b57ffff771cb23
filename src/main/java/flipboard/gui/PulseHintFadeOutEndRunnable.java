package flipboard.gui;

/**
 * Removes a pulse hint once its fade-out animation has finished.
 */
class PulseHintFadeOutEndRunnable implements Runnable {
    final PulseHintView hintView;

    PulseHintFadeOutEndRunnable(PulseHintView hintView) {
        this.hintView = hintView;
    }

    @Override
    public void run() {
        hintView.dismiss();
    }
}
