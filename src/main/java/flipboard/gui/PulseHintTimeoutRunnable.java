package flipboard.gui;

/**
 * Fades a pulse hint out when its display time has run out, unless it was dismissed already.
 */
class PulseHintTimeoutRunnable implements Runnable {
    final PulseHintView hintView;

    PulseHintTimeoutRunnable(PulseHintView hintView) {
        this.hintView = hintView;
    }

    @Override
    public void run() {
        if (!hintView.dismissed) {
            hintView.fadeOut();
        }
    }
}
