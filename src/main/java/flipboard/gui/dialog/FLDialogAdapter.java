package flipboard.gui.dialog;

import androidx.fragment.app.DialogFragment;

/**
 * Empty {@link FLDialogResponse}, so subclasses override only the callbacks they need.
 */
public abstract class FLDialogAdapter implements FLDialogResponse {
    /**
     * Every callback is a no-op, so a subclass overrides only the events it cares about.
     */
    @Override
    public void onShow(DialogFragment alertDialogFragment) {

    }

    @Override
    public void onConfirm(DialogFragment alertDialogFragment) {
    }

    @Override
    public void onButtonClick(DialogFragment alertDialogFragment, int index) {
    }

    @Override
    public void onCancel(DialogFragment alertDialogFragment) {
    }

    @Override
    public void onError(DialogFragment alertDialogFragment) {
    }

    @Override
    public void onDismiss(DialogFragment alertDialogFragment) {

    }
}
