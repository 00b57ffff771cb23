package flipboard.gui.dialog;

/**
 * {@link FLAlertDialogFragment} set up by string resources, as the older screens build their
 * alerts: title, message, buttons, a single-choice list and one listener for all of them.
 */
public class AlertDialogBuilder extends FLAlertDialogFragment {

    public void setTitle(int resId) {
        setTitleRes(resId);
    }

    public void setMessage(int resId) {
        setMessageRes(resId);
    }

    public void setMessageText(String text) {
        setMessage(text);
    }

    /**
     * A single-choice list with nothing checked.
     */
    public void setItems(String[] items) {
        setItems(items, -1);
    }

    public void setCancelable() {
        setCancelable(true);
    }

    /**
     * Button presses and list picks reach the listener (see {@link FLAlertDialogFragment}).
     */
    public void setListener(FLDialogResponse listener) {
        setResponse(listener);
    }

    /**
     * The listener's onDismiss is called when the dialog goes away.
     */
    public void setDismissListener(FLDialogResponse listener) {
        setResponse(listener);
    }
}
