package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.bytedance.applog.tracker.Tracker;

import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.gui.FLWebViewNoScale;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.io.NetworkManager;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.ConfigService;
import flipboard.model.UserInfo;
import flipboard.service.DialogHandler;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.Format;
import flipboard.toolbox.HttpUtil;
import flipboard.toolbox.Observer;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.ActivityUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.HelpshiftHelper;
import flipboard.util.Log;

import okhttp3.HttpUrl;

/**
 * Implements TextWatcher so the two native form fields can enable or disable the login button; the
 * public fields hold intent extras read once in onCreate.
 */
public class ServiceLoginActivity extends FlipboardActivity implements TextWatcher {
    public static Log log = Log.getLog("servicelogin");

    /**
     * The field and button fields are set only by setupNativeLogin and stay null in web mode, so
     * afterTextChanged relies on the listeners being attached there and nowhere else.
     */
    public EditText usernameField;
    public EditText passwordField;
    public Button loginButton;

    /**
     * Required extra; onCreate finishes the activity when it is missing or has no matching service
     * config.
     */
    public String serviceName;
    /**
     * Defaults to true when the extra is absent; false makes onSignInFinished close the activity
     * without opening the section.
     */
    public boolean viewSectionAfterSuccess;
    public boolean subscribe;
    /**
     * Stays null in native mode, which is why onBackPressed checks it before touching web history.
     */
    public FLWebViewNoScale webView;
    public ConfigService serviceConfig;
    /**
     * Set only from the addServiceAccount callback, and read by onSignInFinished when it opens the
     * section.
     */
    public Section section;
    public String tokenParameter;
    public String usageLoginSource;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class may already be finishing at this point, so no extras are read and no
        // layout is set.
        if (isFinishing()) {
            return;
        }
        Intent intent = getIntent();
        serviceName = intent.getStringExtra("service");
        subscribe = intent.getBooleanExtra("subscribe", false);
        viewSectionAfterSuccess = intent.getBooleanExtra("viewSectionAfterSuccess", true);
        usageLoginSource = intent.getStringExtra("extra_usage_login_opened_from");
        tokenParameter = intent.getStringExtra("extra_query_parameter_token");
        if (serviceName == null) {
            Log.main.warning("missing service for LoginActivity");
            finish();
            return;
        }
        serviceConfig = flipboardManager.getConfigService(serviceName + "");
        if (serviceConfig == null) {
            Log.main.warningf("No service config in LoginActivity for service=%s", serviceName);
            finish();
            return;
        }
        // Only the exact string "native" selects the form; any other value, including null, falls
        // through to web login.
        boolean isNative = "native".equals(serviceConfig.authenticationMode);
        if (isNative) {
            setupNativeLogin(serviceConfig);
        } else {
            setupWebLogin();
        }
    }

    /**
     * The button's tag carries the service config, and onNativeSubmitClicked casts view.getTag()
     * back to ConfigService, so that method must receive this button as its view.
     */
    public void setupNativeLogin(ConfigService serviceConfig) {
        setContentView(R.layout.service_login_native);
        FLToolbar actionBar = (FLToolbar) findViewById(R.id.toolbar);
        actionBar.setTitle(serviceConfig.getName());
        setSupportActionBar(actionBar);
        usernameField = (EditText) findViewById(R.id.username);
        usernameField.addTextChangedListener(this);
        passwordField = (EditText) findViewById(R.id.password);
        passwordField.addTextChangedListener(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        loginButton = (Button) findViewById(R.id.login_button);
        loginButton.setTag(serviceConfig);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(@NonNull CharSequence s, int start, int before, int count) {

    }

    /**
     * Hides the keyboard, shows the "authenticating" dialog and starts an xauth request. Each
     * callback posts its work to the main thread before dismissing the dialog and showing a toast,
     * because the dialog and toasts are UI work. Success passes the unwrapped user info to
     * onLoginSucceeded.
     */
    public void onNativeSubmitClicked(final View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        String username = usernameField.getText().toString();
        String password = passwordField.getText().toString();
        final FlipboardActivity activity = this;
        DialogHandler.instance.showAuthenticatingDialog(this, "native", serviceName);
        flipboardManager.getFlap().serviceLoginXauthWithUsernameAndPassword(flipboardManager.getUser(), (ConfigService) view.getTag(), username, password, new Flap.AccountRequestObserver() {
            @Override
            public void onError(final int errorcode, final String errmsg) {
                flipboardManager.runOnMainThread(new Runnable() {
                    public void run() {
                        DialogHandler.instance.dismissDialogOnUIThread(activity, "authenticating");
                        getToastHelper().showError(getString(R.string.native_sign_in_progress_login_failed));
                    }
                });
            }

            @Override
            public void notifySuccess(final UserInfo userInfo) {
                flipboardManager.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogHandler.instance.dismissDialogOnUIThread(activity, "authenticating");
                        getToastHelper().showSuccess(getString(R.string.native_sign_in_progress_login_succeeded));
                        onLoginSucceeded(userInfo.get());
                        log.debug("native login, service: %s", serviceName);
                    }
                });
            }
        });
    }

    /**
     * Runs after every edit in either field and enables the button only while both fields are
     * non-empty, e.g. "bob" with an empty password stays disabled.
     */
    public void afterTextChanged(Editable s) {
        Editable username = usernameField.getText();
        Editable password = passwordField.getText();
        loginButton.setEnabled(username != null && username.length() > 0
                && password != null && password.length() > 0);
    }

    /**
     * When orientation is locked, the page is shown in a wrap-content dialog layout sized from the
     * config by updateLoginLayoutSize; otherwise it fills the window.
     */
    public void setupWebLogin() {
        FlipboardApplication application = FlipboardApplication.instance;
        if (!application.isOrientationLocked()) {
            setContentView(R.layout.service_login_web);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            setContentView(R.layout.service_login_web_dialog);
            getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            updateLoginLayoutSize();
        }

        setSwipeBackEnabled(false);

        User user = flipboardManager.getUser();
        String targetUrl;
        // The subscribe flag chooses the subscription URL over the plain login URL for the same
        // user and service.
        if (subscribe) {
            targetUrl = flipboardManager.getFlap().getServiceSubscribeUrl(user, serviceName);
        } else {
            targetUrl = flipboardManager.getFlap().getServiceLoginUrl(user, serviceName);
        }

        if (tokenParameter != null) {
            if (targetUrl.contains("?")) {
                targetUrl = Format.format("%s&token=%s", targetUrl, tokenParameter);
            } else {
                targetUrl = Format.format("%s?token=%s", targetUrl, tokenParameter);
            }
        }

        log.info("login: %s -> %s", serviceName, targetUrl);

        webView = (FLWebViewNoScale) findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        // The WebView keeps no passwords, form data or cached pages between logins.
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAppCacheEnabled(false);

        if (FlipboardManager.sharedInstance.getConfigSetting().ModifyUserAgentForTabletServiceLogin) {
            String ua = settings.getUserAgentString();
            if (ua != null) {
                // The look-behind replaces each "Safari" not already preceded by "Mobile ", e.g.
                // "... Safari/537.36" becomes "... Mobile Safari/537.36". An existing "Mobile
                // Safari" is left as is.
                ua = ua.replaceAll("(?<!Mobile )Safari", "Mobile Safari");
                settings.setUserAgentString(ua);
            }
        }

        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        // All cookies are removed before the page loads, so the login page starts without a
        // session from an earlier sign-in.
        cookieManager.removeAllCookie();
        cookieManager.setAcceptCookie(true);

        final FlipboardActivity activity = this;
        // Custom-scheme prefixes that the login pages use to hand results back to the app instead
        // of loading a page.
        final String yoyoCallbackPrefix = "flipboard://yoyo?json=";
        final String openUrlPrefix = "flipboard://openUrl?url=";

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, final String url, Bitmap favicon) {
                Tracker.onPageStarted(this, view, url, favicon);

                log.debug("page start: %s", url);
                // Both page callbacks do their work only while the activity is active.
                if (isActive()) {
                    NetworkManager.instance.logWebRequest(url);
                }
            }

            @Override
            public void onPageFinished(WebView view, final String url) {
                Tracker.onPageFinished(this, view, url);

                log.debug("page end: %s", url);
                if (isActive()) {
                    // Closes the loading dialog that shouldOverrideUrlLoading or setupWebLogin
                    // opened for this navigation.
                    DialogHandler.instance.dismissDialogOnUIThread(activity, "loading");
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                // Returning true cancels the navigation, so nothing loads once the activity is no
                // longer active.
                if (!isActive()) {
                    return true;
                }
                log.debug("loading: %s", url);
                // A loading dialog opens for every navigation this method sees. onPageFinished
                // closes it for ordinary pages, and the market: branch closes it itself.
                DialogHandler.instance.showLoadingDialog(activity, serviceName, "web", "Login Cancelled");

                if (url.startsWith(yoyoCallbackPrefix)) {

                    // grab the json string
                    String encoded = url.substring(yoyoCallbackPrefix.length());
                    // The part after "json=" is URL-decoded into a UserInfo. Error code 1103
                    // counts as a user cancel and only finishes the activity. Other failures show
                    // an error dialog with the server's displaymessage, or a generic message when
                    // that is null.
                    String json = HttpUtil.decodeUrl(encoded);
                    UserInfo userInfo = JsonSerializationWrapper.readFromString(json, UserInfo.class);
                    if (userInfo.success) {
                        onLoginSucceeded(userInfo.get());
                    } else {
                        String msg,
                                title;
                        if (userInfo.errorcode == 1103) {
                            // login was canceled, just close
                            log.info("%s: login was canceled: %s", serviceName, userInfo);
                            finish();
                            return true;
                        }

                        msg = (userInfo.displaymessage == null) ?
                            getResources().getString(R.string.generic_login_err_msg) : userInfo.displaymessage;
                        title = (getString(R.string.generic_login_err_title));
                        DialogHandler.instance.showErrorDialog(activity, title, msg, true);
                    }
                    return true;
                } else if (url.startsWith(openUrlPrefix)) {
                    Uri uri = Uri.parse(url);

                    url = uri.getQueryParameter("url");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if ("nytimes".equals(serviceName)) {
                    if (handleNytimesUrl(url, user)) {
                        return true;
                    }
                } else if (url.startsWith("market:")) {
                    // A market: link loads no page here, so the loading dialog is closed directly.
                    // The link is consumed even when no app can open it.
                    DialogHandler.instance.dismissDialogOnUIThread(activity, "loading");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (AndroidUtil.canHandleIntent(ServiceLoginActivity.this, intent)) {
                        startActivity(intent);
                    }
                    return true;
                } else if (url.startsWith("mailto:")) {
                    // The activity finishes and the mail app opens only if some app can handle the
                    // intent. Otherwise control falls through to false and the WebView attempts
                    // the mailto: URL itself.
                    final Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setType("text/html");
                    intent.setData(Uri.parse(url));
                    if (AndroidUtil.canHandleIntent(ServiceLoginActivity.this, intent)) {
                        finish();
                        startActivity(intent);
                        return true;
                    }
                }
                // False lets the WebView load the URL itself.
                return false;
            }
        });
        // The first page load gets its own loading dialog, which onPageFinished dismisses.
        DialogHandler.instance.showLoadingDialog(this, serviceName, "web", "Login Cancelled");
        log.debug("load url %s", targetUrl);
        webView.loadUrl(targetUrl);

    }

    /* intercept the back-button click */
    public long lastBackPressTime;

    @Override
    public void onBackPressed() {
        if (webView != null) {
            // uptimeMillis is monotonic, so wall-clock changes cannot distort the 400 ms gap.
            long now = SystemClock.uptimeMillis();
            if (!flipboardManager.shouldBypassWebBack()) {
                // ignore a back press that follows the previous one too quickly
                if (now - lastBackPressTime >= 400) {
                    lastBackPressTime = now;
                    if (webView.canGoBack()) {
                        webView.goBack();
                        return;
                        // return so we don't finish the activity
                    }
                }
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        PowerManager power = (PowerManager) getSystemService(POWER_SERVICE);
        // The login is abandoned when the activity pauses with the screen off.
        if (!power.isScreenOn()) {
            finish();
        }
    }

    public void onHelpClicked(View view) {
        HelpshiftHelper.showHelp(this, null);
    }

    /**
     * Shared success path for both login modes; it expects to run on the main thread, as both
     * callers ensure.
     */
    public void onLoginSucceeded(UserInfo userInfo) {
        UsageEvent.create(UsageEvent.EventAction.login, UsageEvent.EventCategory.social)
                .set(UsageEvent.CommonEventData.target_id, serviceName)
                .set(UsageEvent.CommonEventData.nav_from, usageLoginSource)
                .submit();

        setResult(RESULT_OK);
        // Propagates the account change with the current user's uid and tuuid for this service.
        FlipboardUtil.syncUserChange(flipboardManager.getUser().uid, flipboardManager.getTuuid(), serviceName, false);

        // refresh the sections that come from this service
        for (Section section : flipboardManager.getSections()) {
            // Only sections whose content service equals this service are refreshed, each with
            // fetchNew(true).
            if (section.getContentService().equals(serviceName)) {
                section.fetchNew(true);
            }
        }
        // The observer receives the section tied to the new account, or null. A null section
        // simply finishes the activity. Otherwise the section is stored and a limited-access alert
        // may be shown; if it is shown, onSignInFinished waits for its dismissal, and if not, it
        // runs at once. Updates that arrive after the activity is inactive are ignored.
        flipboardManager.addServiceAccount(serviceName, userInfo, "social_login", new Observer<FlipboardManager, Section, Object>() {
            @Override
            public void onChanged(final FlipboardManager flipboardManager, final Section section, Object userInfo) {
                flipboardManager.runOnMainThread(new Runnable() {
                    public void run() {
                        if (!isActive()) {
                            return;
                        }
                        if (section != null) {
                            ServiceLoginActivity.this.section = section;

                            // Local adapter whose only job is to continue the sign-in flow once
                            // the alert is dismissed.
                            class SignInDialogAdapter extends FLDialogAdapter {
                                @Override
                                public void onDismiss(DialogFragment dialogFragment) {
                                    onSignInFinished();
                                }

                            }
                            if (!flipboardManager.tryShowLimitedAccessAlert(ServiceLoginActivity.this, serviceName, false, new SignInDialogAdapter())) {
                                onSignInFinished();
                            }
                        } else {
                            finish();
                        }
                    }
                });
            }

            // Opens the stored section when viewSectionAfterSuccess is set, then always finishes
            // the activity.
            public void onSignInFinished() {
                // if viewSectionAfterSuccess is set to false, just close the activity
                if (viewSectionAfterSuccess) {
                    ActivityUtil.INSTANCE.openSection(ServiceLoginActivity.this, section, "serviceSignIn");
                }
                finish();
            }
        });
    }

    public boolean handleNytimesUrl(String url, User user) {
        if (url == null) {
            return false;
        }
        HttpUrl parsedUrl = HttpUrl.parse(url);
        boolean handled = false;
        if (parsedUrl != null && parsedUrl.encodedPath().endsWith("success.html") && parsedUrl.query().contains("NYT-S")) {
            String callbackUrl = flipboardManager.buildServerUrl("/v1/users/nytimesCallback", user,
                "url",
                parsedUrl.toString());
            webView.loadUrl(callbackUrl);
            handled = true;
        }
        return handled;
    }

    /**
     * Does nothing unless the config gives a positive portrait width or height. It then takes the
     * portrait or landscape pair for the current orientation and applies it to the first child of
     * the content view. A value of 0 means WRAP_CONTENT, and any other value is dp converted to
     * pixels, e.g. 540 dp at density 2.0 gives 1080 px.
     */
    public void updateLoginLayoutSize() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        if (serviceConfig.loginPageTabletPortraitWidth > 0 || serviceConfig.loginPageTabletPortraitHeight > 0) {
            int width;
            int height;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                width = serviceConfig.loginPageTabletPortraitWidth;
                height = serviceConfig.loginPageTabletPortraitHeight;
            } else {
                width = serviceConfig.loginPageTabletLandscapeWidth;
                height = serviceConfig.loginPageTabletLandscapeHeight;
            }

            ViewGroup group = (ViewGroup) getContentView();
            if (group != null) {
                View view = group.getChildAt(0);
                if (view != null) {
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    if (width == 0) {
                        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    } else {
                        params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, dm);
                    }
                    if (height == 0) {
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    } else {
                        params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, dm);
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Sizes are recomputed on rotation so the dialog switches between the portrait and
        // landscape dimensions.
        updateLoginLayoutSize();
    }

    @Override
    public String getPageName() {
        return "service_login";
    }
}
