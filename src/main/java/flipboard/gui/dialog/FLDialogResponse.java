package flipboard.gui.dialog;

import androidx.fragment.app.DialogFragment;

/**
 * Callbacks for dialog outcomes. FLDialogFragment itself only calls onCancel and onDismiss.
 */
public interface FLDialogResponse {
    void onShow(DialogFragment dialog);

    void onConfirm(DialogFragment dialog);
    /**
     * buttonIndex identifies which of the dialog's buttons was pressed.
     */
    void onButtonClick(DialogFragment dialog, int buttonIndex);
    void onCancel(DialogFragment dialog);
    void onError(DialogFragment dialog);
    void onDismiss(DialogFragment dialog);
}
