package flipboard.gui.dialog;

import androidx.fragment.app.DialogFragment;

/**
 * Empty {@link FLDialogResponse}, so subclasses override only the callbacks they need.
 */
public abstract class FLDialogAdapter implements FLDialogResponse {
    // Cancel, neutral and dismiss do nothing. The positive, negative and list-item callbacks
    // pass on to onPositiveClick, onNegativeClick and onListItemClicked, which do nothing, so a
    // subclass may override either name.
    @Override
    public void onCancel(DialogFragment alertDialogFragment) {
    }

    /** The neutral button. */
    @Override
    public void onNeutralClicked(DialogFragment alertDialogFragment) {
    }

    @Override
    public void onDismiss(DialogFragment alertDialogFragment) {

    }

    /** The positive button (see {@link FLAlertDialogFragment}); goes on to onPositiveClick. */
    @Override
    public void onPositiveClicked(DialogFragment dialog) {
        onPositiveClick(dialog);
    }

    /** The negative button; goes on to onNegativeClick. */
    @Override
    public void onNegativeClicked(DialogFragment dialog) {
        onNegativeClick(dialog);
    }

    public void onPositiveClick(DialogFragment dialog) {
    }

    public void onNegativeClick(DialogFragment dialog) {
    }

    /** A list item, by its index; goes on to onListItemClicked. */
    @Override
    public void onItemClicked(DialogFragment dialog, int index) {
        onListItemClicked(dialog, index);
    }

    public void onListItemClicked(DialogFragment dialog, int index) {
    }
}
