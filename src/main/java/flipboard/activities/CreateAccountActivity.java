/*
 * Runs the account-creation screen. The email, password and full-name fields are validated as the
 * user types or moves focus, the submit button is enabled only when all three pass, and a tap
 * sends the form to AccountHelper.createFlipboardAccount. Social sign-in through WeChat, Weibo or
 * QQ reaches AccountHelper.signInWithService, either from the SSO widget or from a shared WeChat
 * token stream. Both paths report back through onLoginSucceeded or onLoginFailed, which close the
 * progress dialog and then either leave the screen or show an error. The ssoInProgress and
 * signInCompleted flags decide whether onResume and onPause log enter and exit usage events.
 */
package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.rengwuxian.materialedittext.validation.METValidator;

import flipboard.FlavorModule;
import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.gui.FLEditText;
import flipboard.gui.FLTextWatcherAdapter;
import flipboard.gui.IconButton;
import flipboard.gui.SSOLoginWidget;
import flipboard.io.NetworkManager;
import flipboard.model.ConfigFirstLaunch;
import flipboard.model.WeChatAccessTokenResponse;
import flipboard.service.DialogHandler;
import flipboard.service.FlipboardManager;
import flipboard.service.QQServiceManager;
import flipboard.service.WeChatServiceManager;
import flipboard.service.WeiboServiceManager;
import flipboard.toolbox.rx.BindTransformer;
import flipboard.toolbox.rx.SubscriberAdapter;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.AccountHelper;
import flipboard.util.FlipboardUtil;
import flipboard.util.TOCBuilder;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Displays a form for creating new Flipboard accounts.
 */
public class CreateAccountActivity extends ChooseAvatarActivity implements
        SSOLoginWidget.OnSSOItemClickedListener, AccountHelper.LoginResultListener {

    /**
     * Filled in by the view binder during ButterKnife.bind in onCreate and set back to null on
     * unbind, so they are null outside that span.
     */
    IconButton createButton;
    FLEditText editPassword;
    FLEditText editEmail;
    FLEditText editFullname;

    /**
     * Each flag becomes true the first time its field gains focus and is never reset.
     * revalidateFields passes it to that field's validate call.
     */
    boolean fullnameChanged;
    boolean emailChanged;
    boolean passwordChanged;

    private String navFrom;

    // Cached to determine EXIT signup event
    UsageEvent.EventCategory eventCategory = UsageEvent.EventCategory.app;
    /**
     * Kept so onDestroy can end the WeChat token subscription.
     */
    Subscription weChatSubscription;
    /**
     * Set to briefing when the launching intent asks for it and to flipboard otherwise. On success
     * it chooses between returning a result and restarting the launch screen, and it is logged as
     * nav_from.
     */
    LoginActivity.LoginInitFrom loginInitFrom;
    String inviteCode;

    private WeChatServiceManager weChatServiceManager;

    /**
     * ssoInProgress suppresses the enter and exit events around a social sign-in. Once
     * signInCompleted is set on success, onPause stops logging a failed exit.
     */
    boolean ssoInProgress;
    boolean signInCompleted;

    private SSOLoginWidget ssoLoginWidget;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent's onCreate may already have finished the activity. Returning here skips
        // inflating and binding views that would never be shown.
        if (isFinishing()) {
            return;
        }

        this.setContentView(R.layout.createaccount);
        // Must run before any use of the four bound fields below.
        ButterKnife.bind(this);

        loginInitFrom = LoginActivity.LoginInitFrom.flipboard;

        Intent intent = getIntent();
        if (intent != null) {
            inviteCode = intent.getStringExtra("extra_invite");
            // Only the first-launch extra selects the firstlaunch category, which changes the
            // shape of the events built in onResume and logExitEvent.
            eventCategory = intent.getBooleanExtra("in_first_launch", false) ? UsageEvent.EventCategory.firstlaunch : UsageEvent.EventCategory.app;
            if (intent.getBooleanExtra("extra_initialized_from_briefing", false)) {
                loginInitFrom = LoginActivity.LoginInitFrom.briefing;
            } else {
                loginInitFrom = LoginActivity.LoginInitFrom.flipboard;
            }
            navFrom = intent.getStringExtra("extra_nav_from");
        }

        // Prefill the email field if an address is found.
        String accountName = FlipboardUtil.getGoogleAccountEmail(this);
        // The prefill happens before the text watcher is attached, so it triggers no revalidation.
        // The updateSubmitButton call after setup takes it into account.
        if (accountName != null) {
            editEmail.setText(accountName);
        }
        // One watcher is shared by all three fields, so any edit rechecks every unfocused field
        // and the submit button.
        TextWatcher textWatcher = new FLTextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable editable) {
                revalidateFields();
                updateSubmitButton();
            }
        };

        editEmail.addTextChangedListener(textWatcher);
        editEmail.addValidator(new METValidator("") {
            @Override
            public final boolean isValid(@NonNull CharSequence text, boolean isEmpty) {
                // The emptiness check uses the raw text, so whitespace-only input passes it and
                // then fails the address test once trimmed.
                if (text.length() == 0) {
                    errorMessage = getString(R.string.fl_account_reason_required);
                    return false;
                }
                String email = text.toString().trim();
                int indexOfAmpersand = email.indexOf('@');
                if (indexOfAmpersand > 0) {
                    int indexOfDot = email.lastIndexOf('.');
                    if (indexOfDot > indexOfAmpersand + 1 && indexOfDot < email.length() - 2) {
                        return true;
                    }
                }
                errorMessage = getString(R.string.fl_account_reason_invalid_email);
                return false;
            }
        });

        editPassword.addTextChangedListener(textWatcher);
        editPassword.addValidator(new METValidator("") {
            @Override
            public final boolean isValid(@NonNull CharSequence text, boolean isEmpty) {
                if (text.length() == 0) {
                    errorMessage = getString(R.string.fl_account_reason_required);
                    return false;
                }
                // Six characters is the shortest password accepted; five gives the minimum-length
                // message.
                if (text.length() < 6) {
                    errorMessage = getString(R.string.password_minimum_length_info);
                    return false;
                }
                return true;
            }
        });

        editFullname.addTextChangedListener(textWatcher);
        editFullname.addValidator(new METValidator("") {
            @Override
            public final boolean isValid(@NonNull CharSequence text, boolean isEmpty) {
                if (text.length() == 0) {
                    errorMessage = getString(R.string.fl_account_reason_required);
                    return false;
                }
                // Measured on the untrimmed text, although onButtonClicked trims the name before
                // sending it.
                if (text.length() > 64) {
                    errorMessage = getString(R.string.fl_account_reason_too_long);
                    return false;
                }
                return true;
            }
        });

        // Sets the button's initial state, which accounts for a prefilled email.
        updateSubmitButton();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        if (FlipboardUtil.isRtlLayoutForNewApi()) {
            editPassword.setGravity(Gravity.RIGHT);
            editEmail.setGravity(Gravity.RIGHT);
            editFullname.setGravity(Gravity.RIGHT);
        }

        // The avatar is loaded only when there is a connection and the network manager is not
        // on-demand.
        if (!NetworkManager.instance.isOnDemand() && NetworkManager.instance.isConnected()) {
            loadAvatar();
        }

        weChatServiceManager = FlavorModule.createWeChatServiceManager(this);
        // The token stream comes from a static call and is not tied to this screen's own login
        // request, so a WeChat token that arrives while this activity is alive starts a WeChat
        // sign-in here. Results are delivered on the main thread.
        Observable<WeChatAccessTokenResponse> o = WeChatServiceManager.observeAccessToken().compose(BindTransformer.bindActivity(this)).observeOn(AndroidSchedulers.mainThread());
        weChatSubscription = o.subscribe(new SubscriberAdapter<WeChatAccessTokenResponse>() {
                                               @Override
                                               public void onNext(WeChatAccessTokenResponse weChatAccessTokenResponse) {
                                                   showProgressDialog();
                                                   // rememberMe follows whether a user is already
                                                   // logged in, whereas the Weibo and QQ paths always
                                                   // pass true.
                                                   boolean rememberMe = FlipboardManager.instance.isLoggedIn();
                                                   AccountHelper.signInWithService("wechat", WeChatServiceManager.toSSOToken(weChatAccessTokenResponse), null, rememberMe, CreateAccountActivity.this);
                                               }

                                               @Override
                                               public void onError(Throwable e) {
                                                   e.printStackTrace();
                                                   // A stream error reports a generic failure, so
                                                   // onLoginFailed shows the try-again text.
                                                   onLoginFailed(null);
                                               }
                                           });

        ssoLoginWidget = (SSOLoginWidget) findViewById(R.id.sso_login_widget);
        ssoLoginWidget.addOnSSOItemClickedListener(CreateAccountActivity.this);
        View cancel = findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView tv = (TextView) findViewById(R.id.title);
        tv.setTypeface(FlipboardManager.instance.getTitleTypeface());
        TextView switchPage = (TextView) findViewById(R.id.switch_page);
        switchPage.setText("登录");
        // A logged-in user gets no link to the login screen.
        if (FlipboardManager.instance.isLoggedIn()) {
            switchPage.setVisibility(View.GONE);
        } else {
            switchPage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(CreateAccountActivity.this, LoginActivity.class));
                    CreateAccountActivity.this.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                }
            });
        }

    }

    /**
     * Undoes what onCreate registered: the WeChat subscription, the shared Weibo manager's
     * ssoHandler and this activity as a widget listener. The null checks cover the case where
     * onCreate returned early.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (weChatSubscription != null) {
            weChatSubscription.unsubscribe();
        }
        WeiboServiceManager.getInstance().ssoHandler = null;
        if (ssoLoginWidget != null) {
            ssoLoginWidget.removeOnSSOItemClickedListener(this);
        }
    }

    void onButtonClicked() {
        // Does nothing until the application has finished initializing, so a tap before then is
        // dropped without feedback.
        if (!FlipboardApplication.instance.initialized) {
            return;
        }
        AccountSelectionActivity.logSignInTap(false, AccountHelper.SignInMethod.flipboard);

        // The password is sent as typed, while email and name are trimmed and empty values become
        // null.
        String password = editPassword.getText().toString();
        String email = editEmail.getText().toString().trim();
        String fullname = editFullname.getText().toString().trim();
        if (email.isEmpty()) {
            email = null;
        }
        if (fullname.isEmpty()) {
            fullname = null;
        }

        showProgressDialog();

        // The outcome arrives through onLoginSucceeded or onLoginFailed, and both dismiss the
        // dialog shown just above.
        AccountHelper.createFlipboardAccount(email, password, fullname, this);
    }

    /**
     * Only raises ssoInProgress, so the next onPause and onResume skip their usage events.
     */
    public void ssoLogin(View view) {
        ssoInProgress = true;
    }

    /**
     * Acts only when a field gains focus. Marking the field as changed makes later revalidation
     * pass true for it. Because revalidateFields skips the focused field, the call here rechecks
     * the other two. Focusing the password field also clears its helper text.
     */
    final void editTextFocusChanged(FLEditText editText, boolean hasFocus) {
        if (hasFocus) {
            switch (editText.getId()) {
                case R.id.create_account_edit_fullname:
                    fullnameChanged = true;
                    break;
                case R.id.create_account_edit_email:
                    emailChanged = true;
                    break;
                case R.id.create_account_edit_password:
                    editPassword.setHelperText(null);
                    passwordChanged = true;
                    break;
            }
            revalidateFields();
        }
    }

    /**
     * The && chain stops at the first failing field, so the fields after it are not checked on
     * that call. Every field gets validate(false) here, whatever its changed flag.
     */
    final void updateSubmitButton() {
        boolean enabled = (editPassword.validate(false) && editEmail.validate(false) && editFullname.validate(false));
        createButton.setEnabled(enabled);
        if (enabled) {
            createButton.setBackgroundResource(R.drawable.account_button_enabled);
        } else {
            createButton.setBackgroundResource(R.drawable.account_button_disabled);
        }
    }

    /**
     * The focused field is left alone so it is not checked while the user is still typing. Each
     * other field is checked with its own changed flag.
     */
    final void revalidateFields() {
        if (!editFullname.isFocused()) {
            editFullname.validate(fullnameChanged);
        }

        if (!editEmail.isFocused()) {
            editEmail.validate(emailChanged);
        }

        if (!editPassword.isFocused()) {
            editPassword.validate(passwordChanged);
        }
    }

    /**
     * Logs entry into signup unless a social sign-in set ssoInProgress, then clears the flag so
     * the next resume logs normally.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!ssoInProgress) {
            // Log entering the signup flow unless an SSO sign in is in progress.
            UsageEvent event;
            if (eventCategory == UsageEvent.EventCategory.firstlaunch) {
                event = UsageEvent.create(UsageEvent.EventAction.enter, eventCategory);
                event.set(UsageEvent.CommonEventData.type, "signup");
                if (FlipboardManager.instance.hasGiftOffer()) {
                    event.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.gift);
                }
            } else {
                event = UsageEvent.create(UsageEvent.EventAction.enter_signup, eventCategory);
            }
            // Briefing launches report the name briefing as nav_from. All others report the
            // intent's extra, which may be null.
            event.set(UsageEvent.CommonEventData.nav_from, loginInitFrom == LoginActivity.LoginInitFrom.briefing ? loginInitFrom.name() : navFrom);
            event.submit();
        }

        ssoInProgress = false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (!ssoInProgress && !signInCompleted) {
            // Log an unsuccessful exit unless an SSO sign in is in progress or sign in has completed.
            logExitEvent(0, null, false, eventCategory, loginInitFrom, navFrom);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ gets the first chance at the result, and Weibo is asked only when QQ declines. A
        // result that neither claims gets only the parent's handling.
        if (QQServiceManager.getInstance().canHandleResult(requestCode, resultCode)) {
            QQServiceManager.getInstance().onActivityResult(requestCode, resultCode, data);
        } else {
            if (WeiboServiceManager.getInstance().canHandleResult(resultCode)) {
                WeiboServiceManager.getInstance().onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public final void onLoginSucceeded(AccountHelper.SignInMethod signInMethod, boolean existingUser) {
        // Set before logging so the onPause that follows leaving the screen does not log a second,
        // failed exit.
        signInCompleted = true;
        logExitEvent(1, signInMethod, existingUser, eventCategory, loginInitFrom, navFrom);

        // Since we're able to start a sign in successfully,
        // we no longer need the progress dialog for the flipboard sign in process.
        dismissProgressDialog();

        // A briefing launch finishes back to the caller with RESULT_OK after queuing the
        // table-of-contents build on a background task. The build is skipped when there is no
        // first-launch config.
        if (loginInitFrom == LoginActivity.LoginInitFrom.briefing) {
            FlipboardManager.instance.completeFirstLaunch();
            ConfigFirstLaunch firstLaunch = FlipboardManager.instance.getFirstLaunchConfig();
            if (firstLaunch != null) {
                FlipboardManager.instance.executeBackground("CreateAccountActivity:briefing_default", () -> TOCBuilder.buildToc(this, firstLaunch, FlipboardManager.instance.selectedFirstRunSections, new TOCBuilder.TOCBuilderObserver(this)));
            }

            setResult(RESULT_OK);
            finish();
        } else {
            Intent intent = LaunchActivity.createIntent(CreateAccountActivity.this);
            // NEW_TASK together with CLEAR_TASK replaces the whole task, this activity included,
            // with the launch screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (FlipboardApplication.instance.startWithSecondPage) {
                intent.putExtra("extra_start_page_index", 1);
            }
            startActivity(intent);
        }
    }

    @Override
    public final void onLoginFailed(@Nullable String errorMessage) {
        this.log.info("onLoginFailure errorMessage=" + errorMessage);

        dismissProgressDialog();

        // A null or empty message falls back to the generic try-again text.
        String errorText = TextUtils.isEmpty(errorMessage) ? getString(R.string.please_try_again_later) : errorMessage;
        DialogHandler.showMessage(CreateAccountActivity.this, getString(R.string.createaccount_failed_title), errorText, false);
    }

    final void showProgressDialog() {
        FlipboardActivity.ProgressDialogParams params = progressDialogBuilder().withMessage(R.string.fl_account_progress_create);
        // Not cancelable, so the user cannot dismiss it while the request runs; only the login
        // callbacks close it.
        params.cancelable = false;
        params.show();
    }

    /**
     * Callers pass success as 1 or 0. For first-launch events the method is chosen in this order:
     * existing_user, then gift if an offer exists, then new_user. Other categories log exit_signup
     * without a method.
     */
    private static void logExitEvent(int success, AccountHelper.SignInMethod destination, boolean existingUser, UsageEvent.EventCategory eventCategory, LoginActivity.LoginInitFrom loginInitFrom, String navFrom1) {
        UsageEvent event;

        // Log exit briefing or exit signup, depending on the type of sign in.
        if (eventCategory == UsageEvent.EventCategory.firstlaunch) {
            event = UsageEvent.create(UsageEvent.EventAction.exit, eventCategory);
            event.set(UsageEvent.CommonEventData.type, "signup");
            UsageEvent.MethodEventData method;
            if (existingUser) {
                method = UsageEvent.MethodEventData.existing_user;
            } else if (FlipboardManager.instance.hasGiftOffer()) {
                method = UsageEvent.MethodEventData.gift;
            } else {
                method = UsageEvent.MethodEventData.new_user;
            }
            event.set(UsageEvent.CommonEventData.method, method);
        } else {
            event = UsageEvent.create(UsageEvent.EventAction.exit_signup, eventCategory);
        }
        event.set(UsageEvent.CommonEventData.success, success);
        event.set(UsageEvent.CommonEventData.nav_from, loginInitFrom == LoginActivity.LoginInitFrom.briefing ? loginInitFrom.name() : navFrom1);
        if (destination != null) {
            event.set(UsageEvent.CommonEventData.target_id, destination);
        }
        event.submit();

        // Only a success changes TOCBuilder's static state: an existing user marks it ready, and
        // the sign-in method's name becomes its targetId.
        if (success == 1) {
            if (existingUser) {
                TOCBuilder.ready = true;
            }
            if (destination != null) {
                TOCBuilder.targetId = destination.name();
            }
        }
    }

    @Override
    public final String getActivityName() {
        return "account_create";
    }

    /**
     * The WeChat branch only starts the login. Its token comes back through the subscription set
     * up in onCreate. Of the three branches, only the Weibo branch raises ssoInProgress.
     */
    @Override
    public final void onItemClicked(String title) {
        // The tapped item is matched by the service id the widget passes. An id that matches none of the three
        // known ones does nothing.
        if ("com.sina.weibo".equals(title)) {
            //weibo
            ssoInProgress = true;

            // The manager is initialized with this activity before each authorize. The Weibo token
            // is then exchanged for a sign-in with rememberMe set to true.
            WeiboServiceManager.getInstance().init((Context) CreateAccountActivity.this);
            Observable<Oauth2AccessToken> o = WeiboServiceManager.getInstance().authorize(CreateAccountActivity.this).compose(BindTransformer.bindActivity(this)).observeOn(AndroidSchedulers.mainThread());
            o.subscribe(new SubscriberAdapter<Oauth2AccessToken>() {
                @Override
                public void onNext(Oauth2AccessToken oauth2AccessToken) {
                    showProgressDialog();
                    AccountHelper.signInWithService("weibo", WeiboServiceManager.getInstance().toSSOToken(oauth2AccessToken), null, true, CreateAccountActivity.this);
                }

                @Override
                public void onError(Throwable e) {
                    // A Weibo error reports a generic failure and does not pass on the underlying
                    // message.
                    onLoginFailed(null);
                }
            });
        } else if ("com.tencent.mm".equals(title)) {
            //wechat
            weChatServiceManager.login();
        } else if ("com.tencent.mobileqq".equals(title)) {
            //qq qzone
            QQServiceManager.getInstance().init((Context) CreateAccountActivity.this);
            // Same flow as Weibo, using QQ's token under the service name qzone. A failure prints
            // the stack trace before it is reported.
            Observable<QQServiceManager.QQOauth2Token> o = QQServiceManager.getInstance().authorize(CreateAccountActivity.this).compose(BindTransformer.bindActivity(this)).observeOn(AndroidSchedulers.mainThread());
            o.subscribe(new SubscriberAdapter<QQServiceManager.QQOauth2Token>() {
                @Override
                public void onNext(QQServiceManager.QQOauth2Token qqOauth2Token) {
                    showProgressDialog();
                    AccountHelper.signInWithService("qzone", QQServiceManager.getInstance().toSSOToken(qqOauth2Token), null, true, CreateAccountActivity.this);
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    onLoginFailed(null);
                }
            });

        }
    }
}
