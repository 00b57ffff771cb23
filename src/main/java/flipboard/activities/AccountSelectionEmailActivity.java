/*
 * Runs a single form that either signs a user in or creates an account, chosen by the loginOnly
 * flag. onCreate binds the views, reads that flag and the optional prefill values from the intent,
 * and passes them to setUpForm. setUpForm installs validators and one shared text watcher, which
 * enables the next button only while every field validates. onClickNext shows a progress dialog
 * and starts a login or an account-creation request with this activity as the listener. Both
 * result callbacks close that dialog: success returns RESULT_OK with an existing-user flag and
 * finishes, and failure shows an error dialog.
 */
package flipboard.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.bytedance.applog.tracker.Tracker;
import com.rengwuxian.materialedittext.validation.METValidator;
import com.rengwuxian.materialedittext.validation.RegexpValidator;

import flipboard.cn.R;
import flipboard.gui.FLEditText;
import flipboard.gui.FLTextWatcherAdapter;
import flipboard.gui.IconButton;
import flipboard.gui.dialog.FLAlertDialog;
import flipboard.service.DialogHandler;
import flipboard.service.FlipboardManager;
import flipboard.util.AccountHelper;
import flipboard.util.FlipboardUtil;

/**
 * This activity displays a form to allow users to create an account or log in with a username or email address and
 * password.
 */
public class AccountSelectionEmailActivity extends FlipboardActivity implements AccountHelper.LoginResultListener {
    /**
     * The two colors are the next button's text colors when it is enabled and disabled; loginOnly
     * is read from the intent in onCreate.
     */
    public int colorWhite;
    public int colorWhite30;
    public boolean loginOnly;
    public int userFullNameMaxLength;

    /**
     * Filled in by the view binder during ButterKnife.bind and set back to null by its unbind, so
     * they are only usable between those calls.
     */
    public FLEditText fullNameEditText;
    public TextView helpLinkTextView;
    public IconButton nextButton;
    public FLEditText passwordEditText;
    public FLEditText usernameOrEmailEditText;

    @Override
    public void onLoginFailed(@Nullable String reason) {
        // Closes the progress dialog opened by onClickNext before any error dialog is shown.
        dismissProgressDialog();

        // A null or empty reason is replaced by a generic "try again later" message.
        if (TextUtils.isEmpty(reason)) {
            reason = getString(R.string.please_try_again_later);
        }

        if (loginOnly) {
            FLAlertDialog.Builder builder = new FLAlertDialog.Builder(this)
                    .setTitle(getString(R.string.generic_login_err_title))
                    .setPositiveButtonRes(R.string.ok_button, null);

            final String helpUrl = FlipboardManager.instance.getConfig().AccountHelpURLString;
            // The help button is added only when the config has a help URL.
            if (helpUrl != null) {
                builder.setNegativeButtonRes(R.string.help_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        // Reports the click to the app-log tracker, then opens the help page.
                        Tracker.onClick(dialog, which);
                        FlipboardUtil.openDetailUrl(AccountSelectionEmailActivity.this,
                                FlipboardManager.instance.getKeyedString(helpUrl), false);
                    }
                });
            }

            builder.setMessage(reason);
            showAlertDialog(builder);
        } else {
            // Account creation failures use a separate error dialog with a creation-specific
            // title.
            DialogHandler.instance.showErrorDialog(this, getString(R.string.createaccount_failed_title), reason, false);
        }
    }

    @Override
    public void onLoginSucceeded(AccountHelper.SignInMethod method, boolean isExistingUser) {
        dismissProgressDialog();
        // The extra lets the caller tell an existing account from a newly created one.
        setResult(RESULT_OK, new Intent().putExtra("result_data_is_existing_user", isExistingUser));
        finish();
    }

    public void onClickHelpLink() {
        final String helpUrl = FlipboardManager.instance.getConfig().AccountHelpURLString;
        // The link does nothing when the config has no help URL.
        if (helpUrl != null) {
            FlipboardUtil.openDetailUrl(this, FlipboardManager.instance.getKeyedString(helpUrl), false);
        }
    }

    public void onClickNext() {
        // The dialog can't be cancelled because only the login result callbacks dismiss it.
        progressDialogBuilder()
                .setMessageRes(loginOnly ? R.string.signing_in : R.string.fl_account_progress_create)
                .setCancelable(false)
                .show();

        // The password is not trimmed, unlike the other two fields, so its leading and trailing
        // spaces are kept and sent.
        String password = passwordEditText.getText().toString();
        final String usernameOrEmail = usernameOrEmailEditText.getText().toString().trim();
        String fullName = fullNameEditText.getText().toString().trim();
        if (loginOnly) {
            AccountHelper.loginWithSwitcharoo(usernameOrEmail, password, true, this, null);
        } else {
            AccountHelper.createFlipboardAccount(usernameOrEmail, password, fullName, this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useDefaultToolbar = false;
        setContentView(R.layout.account_selection_email);
        // Must run before setUpForm, which uses the bound view fields.
        ButterKnife.bind(this);

        Intent intent = getIntent();
        // When the extra is missing, the form opens in login mode.
        loginOnly = intent.getBooleanExtra("extra_login_only", true);
        String usernameOrEmail = intent.getStringExtra("extra_prefill_username_or_email");
        String fullName = intent.getStringExtra("extra_prefill_full_name");

        setUpForm(loginOnly, usernameOrEmail, fullName);
    }

    public final void setUpForm(boolean loginOnly, @Nullable String usernameOrEmail, @Nullable String fullName) {
        // A null or empty prefill falls back to the device's Google account email.
        if (TextUtils.isEmpty(usernameOrEmail)) {
            usernameOrEmail = FlipboardUtil.getGoogleAccountEmail(this);
        }

        usernameOrEmailEditText.setText(usernameOrEmail);
        fullNameEditText.setText(fullName);

        nextButton.setText(loginOnly ? R.string.login_button : R.string.create_account);
        // The prefills above are set before the watcher is attached, so the button stays disabled
        // until the user edits a watched field.
        nextButton.setEnabled(false);

        FLTextWatcherAdapter textWatcher = new FLTextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable editable) {
                // In login mode the full-name field is hidden and this method adds no validators
                // to it.
                boolean enabled = usernameOrEmailEditText.isValid() &&
                        passwordEditText.isValid() &&
                        fullNameEditText.isValid();
                nextButton.setEnabled(enabled);
                nextButton.setTextColor(enabled ? colorWhite : colorWhite30);
            }
        };
        usernameOrEmailEditText.addTextChangedListener(textWatcher);
        passwordEditText.addTextChangedListener(textWatcher);

        // One validator instance is shared by several fields; it trims the text, so input made
        // only of spaces fails.
        METValidator requiredValidator = new METValidator(getString(R.string.fl_account_reason_required)) {
            @Override
            public boolean isValid(@NonNull CharSequence text, boolean isEmpty) {
                return text.toString().trim().length() > 0;
            }
        };
        usernameOrEmailEditText.addValidator(requiredValidator);
        passwordEditText.addValidator(requiredValidator)
                .addValidator(new METValidator(getString(R.string.password_minimum_length_info)) {
                    @Override
                    public boolean isValid(@NonNull CharSequence text, boolean isEmpty) {
                        // This counts the raw length, spaces included: "abcde" fails at 5
                        // characters and "abcdef" passes at 6.
                        return text.length() >= 6;
                    }
                });

        boolean hasUsernameOrEmail = !TextUtils.isEmpty(usernameOrEmail);
        boolean hasFullName = !TextUtils.isEmpty(fullName);

        if (loginOnly) {
            usernameOrEmailEditText.setHint(R.string.username_or_email_login_form_entry);
            fullNameEditText.setVisibility(View.GONE);

            // The underline flag is ORed in so the view's other paint flags are kept.
            helpLinkTextView.setPaintFlags(helpLinkTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            helpLinkTextView.setVisibility(View.VISIBLE);

            // Focus goes to the first field the user still needs to fill in.
            if (!hasUsernameOrEmail) {
                usernameOrEmailEditText.requestFocus();
            } else {
                passwordEditText.requestFocus();
            }
        } else {
            usernameOrEmailEditText.setHint(R.string.fl_account_email_label);
            // Only account creation requires the standard email-address pattern; login also
            // accepts a username.
            usernameOrEmailEditText.addValidator(new RegexpValidator(
                    getString(R.string.fl_account_reason_invalid_email),
                    Patterns.EMAIL_ADDRESS.pattern()));

            // Full-name edits re-check the button only in this mode, because only here is the
            // field shown and validated.
            fullNameEditText.addTextChangedListener(textWatcher);
            fullNameEditText.addValidator(requiredValidator)
                    .addValidator(new METValidator(getString(R.string.fl_account_reason_too_long)) {
                        @Override
                        public boolean isValid(@NonNull CharSequence text, boolean isEmpty) {
                            // The limit is inclusive and counts untrimmed characters.
                            return text.length() <= userFullNameMaxLength;
                        }
                    });
            helpLinkTextView.setVisibility(View.GONE);

            // Focus goes to the first empty field, in the order email, full name, password.
            if (!hasUsernameOrEmail) {
                usernameOrEmailEditText.requestFocus();
            } else if (!hasFullName) {
                fullNameEditText.requestFocus();
            } else {
                passwordEditText.requestFocus();
            }
        }

        usernameOrEmailEditText.setFloatingLabelText(null);
    }

    @Override
    public String getPageName() {
        return "account_selection_email";
    }
}
