/*
 * Shows the account name and username passed in as extras and, through signOut, asks for
 * confirmation before logging that service out. onCreate reads the account_name, account_username
 * and account_id extras and finishes at once if there are no extras. Confirming calls
 * logoutService with the stored id, sets result code 10 and finishes; cancelling only closes the
 * dialog.
 */
package flipboard.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.bytedance.applog.tracker.Tracker;

import flipboard.gui.actionbar.FLToolbar;
import flipboard.cn.R;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.dialog.FLAlertDialog;
import flipboard.model.ConfigService;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Format;

public class ReadLaterSignOutActivity extends FlipboardActivity {

    /**
     * Service id from the account_id extra; it is used both to find the config service for the
     * dialog text and to log out.
     */
    public String accountId;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            setContentView(R.layout.read_later_sign_out);
            ((FLToolbar) findViewById(R.id.toolbar)).setTitle(extras.getString("account_name"));
            FLStaticTextView signInInfo = (FLStaticTextView) findViewById(R.id.read_later_username);
            signInInfo.setText(extras.getString("account_username"));
            accountId = extras.getString("account_id");
        } else {
            finish();
        }
    }

    public void signOut(View view) {
        // String.valueOf turns a null id into the text "null" rather than passing null. The config
        // service supplies the display name that fills both the title format and the message
        // format.
        final ConfigService configService = FlipboardManager.instance.getConfigService(String.valueOf(accountId));
        FLAlertDialog.Builder builder = new FLAlertDialog.Builder(this)
                .setTitle(Format.format(this.getString(R.string.confirm_sign_out_title_format), configService.getName()))
                .setMessage(Format.format(this.getString(R.string.confirm_sign_out_msg_format), configService.getName()));
        builder.setPositiveButtonRes(R.string.sign_out, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@NonNull DialogInterface d, int which) {
                Tracker.onClick(d, which);
                // The dialog is closed before logout and finish, so no dialog remains attached to
                // the finishing activity.
                ReadLaterSignOutActivity.this.closeDialog(d);
                ReadLaterSignOutActivity.this.flipboardManager.logoutService(ReadLaterSignOutActivity.this.accountId);
                // Result code 10 is neither RESULT_OK nor RESULT_CANCELED; the caller shown here
                // redraws on any result for its sign-out request.
                ReadLaterSignOutActivity.this.setResult(10);
                ReadLaterSignOutActivity.this.finish();
            }
        });
        builder.setNegativeButtonRes(R.string.cancel_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@NonNull DialogInterface d, int which) {
                Tracker.onClick(d, which);
                // Cancel only closes the dialog and leaves the screen open with the account still
                // connected.
                ReadLaterSignOutActivity.this.closeDialog(d);
            }
        });
        showAlertDialog(builder);
    }

    @Override
    public String getUsageName() {
        return "read_later_sign_out";
    }
}
