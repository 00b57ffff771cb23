package flipboard.gui.dialog;

import androidx.fragment.app.DialogFragment;

/**
 * Empty {@link FLDialogResponse}, so subclasses override only the callbacks they need.
 */
public abstract class FLDialogAdapter implements FLDialogResponse {
    /**
     * Every callback is a no-op, so a subclass overrides only the events it cares about.
     */
    /** The positive button (see {@link FLAlertDialogFragment}); goes on to onPositiveClicked. */
    @Override
    public void onShow(DialogFragment alertDialogFragment) {
        onPositiveClicked(alertDialogFragment);
    }

    /** The negative button; goes on to onNegativeClicked. */
    @Override
    public void onConfirm(DialogFragment alertDialogFragment) {
        onNegativeClicked(alertDialogFragment);
    }

    /** A list item; goes on to onItemClicked. */
    @Override
    public void onButtonClick(DialogFragment alertDialogFragment, int index) {
        onItemClicked(alertDialogFragment, index);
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

    // The named callbacks the screens override; each passes on to its short-named twin.
    public void onPositiveClicked(DialogFragment dialog) {
        onPositiveClick(dialog);
    }

    public void onNegativeClicked(DialogFragment dialog) {
        onNegativeClick(dialog);
    }

    public void onPositiveClick(DialogFragment dialog) {
    }

    public void onNegativeClick(DialogFragment dialog) {
    }

    public void onItemClicked(DialogFragment dialog, int index) {
        onListItemClicked(dialog, index);
    }

    public void onListItemClicked(DialogFragment dialog, int index) {
    }
}
