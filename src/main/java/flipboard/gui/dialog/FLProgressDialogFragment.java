/*
 * Fragment wrapper around FLProgressDialog that builds the dialog from the inherited message and
 * canceledOnTouchOutside fields plus its own dismiss-button and back-key flags. The flags are read
 * only in onCreateDialog, so they must be set before the fragment is shown. updateMessage is the
 * only setting that also reaches a dialog already on screen.
 */
package flipboard.gui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

public class FLProgressDialogFragment extends FLDialogFragment {

    public boolean interceptBackKey = false;
    public boolean dismissButtonEnabled;
    
    public void updateMessage(String message) {
        // Also stored so that a dialog recreated for the retained fragment shows the latest text.
        this.message = message;
        FLProgressDialog dialog = (FLProgressDialog) getDialog();
        if (dialog != null) {
            dialog.setMessage(message);
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FLProgressDialog dialog = new FLProgressDialog(getActivity(), message);
        if (dismissButtonEnabled) {
            dialog.showDismissButton();
        }
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

        if (interceptBackKey) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Consumes only the back key-down, so back never reaches the dialog's default
                    // cancel handling; every other key is passed on.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
        return dialog;
    }

    public void setInterceptBackKey(boolean interceptBackKey) {
        this.interceptBackKey = interceptBackKey;
    }

    public void setDismissButtonEnabled(boolean dismissButtonEnabled) {
        this.dismissButtonEnabled = dismissButtonEnabled;
    }
}
