package flipboard.gui.dialog;

import androidx.fragment.app.DialogFragment;

/**
 * Callbacks for dialog outcomes. FLDialogFragment itself only calls onCancel and onDismiss.
 */
public interface FLDialogResponse {
    void onPositiveClicked(DialogFragment dialog);

    void onNegativeClicked(DialogFragment dialog);
    /**
     * index is the position of the list item picked.
     */
    void onItemClicked(DialogFragment dialog, int index);
    void onCancel(DialogFragment dialog);
    void onNeutralClicked(DialogFragment dialog);
    void onDismiss(DialogFragment dialog);
}
