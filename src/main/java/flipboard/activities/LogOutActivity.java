/*
 * Shows a sign-out confirmation dialog over this activity and reports the choice as the activity
 * result. onCreate sets a cancelled result before showing the dialog. Only the positive button
 * switches the result to OK and starts the logout. The dialog's dismiss callback finishes the
 * activity, so the caller sees OK only after a confirmation.
 */
package flipboard.activities;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import flipboard.cn.R;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Format;

public class LogOutActivity extends FlipboardActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cancelled is the default, so closing the dialog any other way leaves this result for the
        // caller.
        setResult(RESULT_CANCELED);

        FLAlertDialogFragment logOutDialog = new FLAlertDialogFragment();
        // The title format string takes the app name as its only argument.
        logOutDialog.setTitle(Format.format(getString(R.string.confirm_sign_out_title_format), "Flipboard"));
        logOutDialog.setPositiveTextRes(R.string.sign_out);
        logOutDialog.setNegativeTextRes(R.string.cancel_button);
        logOutDialog.setMessageRes(R.string.confirm_sign_out_msg_flipboard);
        // The positive button sets RESULT_OK before logging out, so the result is in place before
        // the activity finishes.
        logOutDialog.setResponse(new FLDialogAdapter() {
            @Override
            public void onPositiveClicked(DialogFragment dialog) {
                setResult(RESULT_OK);
                dialog.dismiss();
                FlipboardManager.instance.logoutToOnboarding(LogOutActivity.this);
            }

            @Override
            public void onDismiss(DialogFragment dialog) {
                super.onDismiss(dialog);
                finish();
            }
        });
        // The tag sign_out names the dialog fragment in the fragment manager.
        logOutDialog.show(getSupportFragmentManager(), "sign_out");
    }

    @Override
    public String getPageName() {
        return "logout";
    }
}
