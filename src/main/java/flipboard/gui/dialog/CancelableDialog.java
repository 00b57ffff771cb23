package flipboard.gui.dialog;

import android.app.Activity;

/**
 * Progress dialog with a message that the user can cancel (back key or its dismiss button); the
 * cancel listener set on it is told.
 */
public class CancelableDialog extends FLProgressDialog {

    public CancelableDialog(Activity activity, int resId) {
        super(activity, resId);
        showDismissButton();
    }
}
