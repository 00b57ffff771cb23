/*
 * Lets the user choose email or phone to sign in or sign up; the mode comes from the
 * "extra_login_only" intent extra and is sign-in when the extra is absent. Email opens
 * AccountSelectionEmailActivity, sometimes after a smart lock account picker. Phone starts an
 * account-kit flow whose token goes to AccountHelper.signInWithPassword, which reports back
 * through onLoginSucceeded or onLoginFailed. The click handlers, onActivityResult, onResume and
 * onPause share the flags clickedSignIn, loginCompleted and openEmailOnResume. Together these
 * flags decide when enter and exit usage events are logged and when the email screen opens.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import flipboard.abtest.testcase.FirstLaunchTest;
import flipboard.cn.R;
import flipboard.gui.IconButton;
import flipboard.service.AccountKitApiHelper;
import flipboard.service.DialogHandler;
import flipboard.service.GoogleApiHelper;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.AccountHelper;
import flipboard.util.TOCBuilder;

public class AccountSelectionActivity extends FlipboardActivity implements AccountHelper.LoginResultListener {
    public TextView subtitleTextView;
    public TextView titleTextView;
    public IconButton emailButton;
    public View phoneButton;

    /**
     * Set on success so that onPause stops logging an unsuccessful exit.
     */
    public boolean loginCompleted;
    /**
     * Marks that the user has left for a sign-in screen, so onResume skips the enter event and
     * onPause skips the exit event. onResume resets it.
     */
    public boolean clickedSignIn;
    /**
     * Set from the picker result so that the email screen opens in onResume.
     */
    public boolean openEmailOnResume;
    public boolean loginOnly;
    /**
     * Created only when the phone option is shown, and onClickPhoneButton relies on it.
     */
    public AccountKitApiHelper accountKitHelper;

    public static void logSignInTap(boolean isLogin, AccountHelper.SignInMethod targetId) {
        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.general)
            .set(UsageEvent.CommonEventData.type, isLogin ? "signin_tap" : "signup_tap")
            .set(UsageEvent.CommonEventData.target_id, targetId)
            .submit();
    }

    @Override
    public void onLoginFailed(@Nullable String message) {
        dismissProgressDialog();
        // A null or empty message falls back to a generic retry text, and the dialog title depends
        // on the mode.
        String errorMessage = TextUtils.isEmpty(message) ? getString(R.string.please_try_again_later) : message;
        int title = loginOnly ? R.string.generic_login_err_title
            : R.string.createaccount_failed_title;
        DialogHandler.instance.showErrorDialog(this, getString(title), errorMessage, false);
    }

    @Override
    public void onLoginSucceeded(AccountHelper.SignInMethod targetId, boolean isExsitingUser) {
        loginCompleted = true;
        // Logs success 1 together with the method and whether the account already existed.
        logExitEvent(loginOnly, targetId, isExsitingUser, 1);
        if (!loginOnly) {
            TOCBuilder.ready = isExsitingUser;
        }

        dismissProgressDialog();
        // Sign-in mode restarts at the launch screen in a fresh task, clearing this screen.
        // Sign-up mode records the method in TOCBuilder.targetId and returns RESULT_OK to the
        // caller.
        if (loginOnly) {
            Intent intent = LaunchActivity.getLaunchIntent(this);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            TOCBuilder.targetId = targetId.name();
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 8943: email sign-in, 8942: the account hint picker (smart lock), 8944: account kit
        if (requestCode == 8943) {
            if (resultCode == Activity.RESULT_OK) {
                boolean existingUser = false;
                if (data != null) {
                    // Missing data or a missing extra counts as a new user.
                    existingUser = data.getBooleanExtra("result_data_is_existing_user", false);
                }
                onLoginSucceeded(AccountHelper.SignInMethod.flipboard, existingUser);
            }
        } else if (requestCode == 8942) {
            // Any result other than RESULT_CANCELED schedules the email screen; it opens in
            // onResume, which Android runs after onActivityResult.
            if (resultCode == Activity.RESULT_OK) {
                openEmailOnResume = true;
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // do nothing
            } else {
                openEmailOnResume = true;
            }
        } else if (requestCode == 8944) {
            // A null token, as after a cancelled flow, does nothing. Otherwise the progress dialog
            // stays up until a listener callback dismisses it.
            String token = AccountKitApiHelper.getTokenFromResult(data);
            if (token != null) {
                showProgressDialog();
                AccountHelper.signInWithPassword("facebookaccountkit", token, loginOnly, this);
            }
        }
    }

    public void onClickEmailButton() {
        clickedSignIn = true;
        logSignInTap(loginOnly, AccountHelper.SignInMethod.flipboard);
        // In the smart lock group, the account hint picker opens instead: its result (8942) opens the
        // email screen on resume. Where the picker can't be shown, the email screen opens here.
        if (!FirstLaunchTest.hasSmartLock() || !new GoogleApiHelper(this, () -> { }).showCredentialHintPicker(this, true)) {
            openEmailLogin(null, null);
        }
    }

    public void onClickPhoneButton() {
        clickedSignIn = true;
        logSignInTap(loginOnly, AccountHelper.SignInMethod.facebookaccountkit);
        // accountKitHelper is non-null here only because the phone button is hidden whenever
        // onCreate did not create it.
        accountKitHelper.startLogin(this, 8944);
        overridePendingTransition(R.anim.slide_in_from_end, R.anim.slide_out_to_end);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useDefaultToolbar = false;
        setContentView(R.layout.account_selection);
        ButterKnife.bind(this);

        Intent iintent = getIntent();
        // Sign-in mode is the default when the caller passes no extra.
        loginOnly = iintent.getBooleanExtra("extra_login_only", true);

        if (loginOnly) {
            titleTextView.setText(R.string.login_button);
            subtitleTextView.setVisibility(View.GONE);
        } else {
            titleTextView.setText(R.string.flipboard_sign_up_encouragement_text_phone_line_one);
            subtitleTextView.setVisibility(View.VISIBLE);
        }
        if (FirstLaunchTest.hasPhoneNumberOption()) {
            accountKitHelper = new AccountKitApiHelper(this);
        } else {
            // Without the phone option, the email button fills the row alone, with icon and text
            // not centered together and its margins cleared.
            emailButton.setCenterIconAndTextTogether(false);
            // hide the phone button
            phoneButton.setVisibility(View.GONE);
            ((ViewGroup.MarginLayoutParams) emailButton.getLayoutParams()).setMargins(0, 0, 0, 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving without tapping a sign-in option or finishing a login logs an exit with success
        // 0.
        if (!clickedSignIn && !loginCompleted) {
            logExitEvent(loginOnly, null, false, 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from a sign-in screen skips the enter event.
        if (!clickedSignIn) {
            UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.firstlaunch)
                .set(UsageEvent.CommonEventData.type, loginOnly ? "signin" : "signup")
                .submit();
        }
        clickedSignIn = false;
        if (openEmailOnResume) {
            // The flag is set before opening so the next onPause logs no abandoned exit, and
            // openEmailOnResume is cleared so the email screen opens once.
            clickedSignIn = true;
            openEmailLogin(null, null);
            openEmailOnResume = false;
        }
    }

    public void openEmailLogin(@Nullable String prefill, @Nullable String fullName) {
        Intent emailIntent = new Intent(this, AccountSelectionEmailActivity.class);
        // Empty prefill values are left out of the intent.
        if (!TextUtils.isEmpty(prefill)) {
            emailIntent.putExtra("extra_prefill_username_or_email", prefill);
        }
        if (!TextUtils.isEmpty(fullName)) {
            emailIntent.putExtra("extra_prefill_full_name", fullName);
        }
        emailIntent.putExtra("extra_login_only", loginOnly);
        startActivityForResult(emailIntent, 8943);
    }

    public void logExitEvent(boolean isLogin, AccountHelper.SignInMethod method, boolean isExistingUser, int success) {
        UsageEvent event = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.firstlaunch)
            .set(UsageEvent.CommonEventData.type, isLogin ? "signin" : "signup")
            .set(UsageEvent.CommonEventData.target_id, method)
            .set(UsageEvent.CommonEventData.success, success);
        // The new-or-existing-user method is added only to sign-up events.
        if (!isLogin) {
            event.set(UsageEvent.CommonEventData.method, isExistingUser
                    ? UsageEvent.MethodEventData.existing_user : UsageEvent.MethodEventData.new_user);
        }
        event.submit();
    }

    @Override
    public String getPageName() {
        return "account_selection";
    }

    public void showProgressDialog() {
        // The dialog cannot be cancelled, so the user cannot dismiss it while a sign-in request is
        // running.
        getProgressDialogBuilder().setMessage(loginOnly ? R.string.signing_in : R.string.fl_account_progress_create)
            .setCancelable(false)
            .show();
    }
}
