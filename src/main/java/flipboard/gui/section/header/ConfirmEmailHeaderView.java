/*
 * A section header that asks the user to confirm an email address. The address field is prefilled
 * from the stored account, and a display usage event is sent once per inflation. The confirm
 * button (wired by the view binder) calls confirmEmail. confirmEmail checks the text, sends the
 * update on an IO thread, and shows success or error dialogs on the main thread through the
 * attached activity. If setActivity has not been called, no dialog is ever shown. The static
 * bypassConfirmPromptDelay sets a preference flag and signals an account update.
 */
package flipboard.gui.section.header;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;

import flipboard.activities.FlipboardActivity;
import flipboard.cn.R;
import flipboard.gui.FLButton;
import flipboard.gui.FLEditText;
import flipboard.gui.FLTextView;
import flipboard.gui.FLViewGroup;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.model.FlapObjectResult;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.JavaUtil;
import flipboard.toolbox.usage.UsageEvent;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * This view is responsible for displaying the confirm email header of a
 * section.
 */
public class ConfirmEmailHeaderView extends FLViewGroup {
    public FLTextView titleTextView;

    public FLTextView messageTextView;

    public FLEditText emailEditTextView;

    public FLButton confirmButtonView;

    /**
     * Hosts every dialog this view shows; while it is null, errors and success are both dropped
     * silently.
     */
    public FlipboardActivity activity;

    public ConfirmEmailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivity(FlipboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Views must be bound here, after inflation, before the email field can be filled below.
        ButterKnife.bind(this);
        // Reads the "flipboard" account's email and expects that account to be present.
        String userEmail = FlipboardManager.instance.getUser().getAccount("flipboard").getEmail();
        emailEditTextView.setText(userEmail);
        UsageEvent event = UsageEvent.create(UsageEvent.EventAction.display, UsageEvent.EventCategory.general);
        event.set("type", "confirm_email");
        event.submit();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // h is the height inside both paddings; it is measured from the top padding and serves as
        // the bottom line for the button row.
        int h = b - t - getPaddingTop() - getPaddingBottom();
        int x = getPaddingLeft();
        int y = getPaddingTop();

        // Title and message stack from the top padding, each one starting where the previous one
        // ended.
        y += layoutTopAligned(titleTextView, y, x, r - l - getPaddingRight(), Gravity.CENTER) + 0;
        y += layoutTopAligned(messageTextView, y, x, r - l - getPaddingRight(), Gravity.CENTER) + 0;

        // The button sits at the right of the bottom row, and the email field fills the space to
        // its left. For example, width 360, right padding 16 and a button 100 wide give 244: the
        // field spans from the left padding to 244, and the button spans 244 to 344.
        int widthAvailable = r - l - getPaddingRight();
        widthAvailable -= getMeasuredWidthWithMargins(confirmButtonView);
        layoutBottomAligned(confirmButtonView, h, widthAvailable, r - l - getPaddingRight(), Gravity.CENTER);
        layoutBottomAligned(emailEditTextView, h, x, widthAvailable, Gravity.CENTER);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSpec = heightMeasureSpec;
        measureChildWithMargins(titleTextView, widthMeasureSpec, 0, heightSpec, 0);
        measureChildWithMargins(messageTextView, widthMeasureSpec, 0, heightSpec, 0);
        int widthSpec = widthMeasureSpec;
        measureChildWithMargins(confirmButtonView, widthSpec, 0, heightMeasureSpec, 0);
        // The button's width is passed as width already used, so the email field is measured to
        // fit beside it.
        measureChildWithMargins(emailEditTextView, widthSpec, getMeasuredWidthWithMargins(confirmButtonView), heightMeasureSpec, 0);
        int bottomSectionHeight = Math.max(getMeasuredHeightWithMargins(emailEditTextView), getMeasuredHeightWithMargins(confirmButtonView));
        int totalMeasureHeight = sumHeightsWithMargins(titleTextView, messageTextView);
        // The height is title plus message plus the taller of the field and the button, resolved
        // against the spec. The width is taken straight from the spec size.
        setMeasuredDimension(MeasureSpec.getSize(widthSpec), resolveSize(totalMeasureHeight + bottomSectionHeight, heightSpec));
    }

    public void confirmEmail() {
        // Surrounding whitespace is trimmed, so input made only of spaces counts as blank and is
        // rejected without a request.
        final String email = emailEditTextView.getText().toString().trim();
        if (JavaUtil.isBlank(email)) {
            showErrorDialog(getResources().getString(R.string.fl_account_reason_invalid_email));
            return;
        }
        // The update runs on an IO thread, while the callbacks run on the main thread so they can
        // show dialogs.
        FlapClient.getNetwork().updateEmail(email)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FlapObjectResult<String>>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any network failure shows one generic retry message instead of details
                        // from the error.
                        if (activity != null) {
                            String errorMessage = activity.getString(R.string.please_try_again_later);
                            showErrorDialog(errorMessage);
                        }
                    }

                    @Override
                    public void onNext(FlapObjectResult<String> result) {
                        if (activity != null) {
                            if (result.success) {
                                FLAlertDialogFragment fragment = new FLAlertDialogFragment();
                                fragment.setTitleRes(R.string.confirm_email_follow_up_prompt_alert_title);
                                // The success message is formatted with the submitted, trimmed
                                // address.
                                fragment.setMessage(String.format(getResources()
                                        .getString(R.string.confirm_email_follow_up_prompt_alert_message), email));
                                fragment.setNegativeTextRes(R.string.not_now_button);
                                fragment.setPositiveTextRes(R.string.open_mail_button);
                                fragment.setResponse(new FLDialogAdapter() {
                                    @Override
                                    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                                    public void onPositiveClicked(DialogFragment dialog) {
                                        // The success dialog's positive button launches the
                                        // mail app.
                                        Intent mailIntent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL);
                                        // makeMainSelectorActivity builds an intent for the
                                        // device's email app; it is started only while the view
                                        // still has a context.
                                        if (getContext() != null && mailIntent != null) {
                                            getContext().startActivity(mailIntent);
                                        }
                                    }

                                    @Override
                                    public void onCancel(DialogFragment dialog) {
                                    }
                                });
                                fragment.showDialog(activity, "confirm_success_dialog");
                                // The submitted address is compared with the one stored on the
                                // account before the update.
                                String oldUserEmail = FlipboardManager.instance.getUser().getAccount("flipboard").getEmail();
                                if (!email.equals(oldUserEmail)) {
//                       old email should remove. when the user email has been changed
                                    FlipboardManager.instance.getUser().setEmail(null);
                                }
                            } else {
                                // When the server reports failure, its own display message is
                                // shown.
                                showErrorDialog(result.displaymessage);
                            }
                        }
                    }
                });
    }

    /**
     * Without an activity this does nothing, so callers need no null check of their own.
     */
    public void showErrorDialog(String errorMessage) {
        if (activity != null) {
            FLAlertDialogFragment fragment = new FLAlertDialogFragment();
            fragment.setTitleRes(R.string.compose_upload_failed_title);
            fragment.setMessage(errorMessage);
            fragment.setPositiveTextRes(R.string.ok_button);
            fragment.showDialog(activity, "error_dialog");
        }
    }

    /**
     * Sets the flag that skips the confirm-email prompt delay, then notifies account listeners so
     * they can check the new state.
     */
    public static void bypassConfirmPromptDelay() {
        SharedPreferences sharedPreferences = FlipboardManager.instance.settingsPrefs;
        sharedPreferences.edit().putBoolean("pref_key_bypass_confirm_email_prompt_delay", true).apply();
        FlipboardManager.instance.notifyAccountUpdated();
    }
}
