package flipboard.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.applog.tracker.Tracker;

import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.io.NetworkManager;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.ConfigService;
import flipboard.model.UserInfo;
import flipboard.service.DialogHandler;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.toolbox.HttpUtil;
import flipboard.toolbox.Observer;
import flipboard.util.Log;

public class SSOLoginActivity extends FlipboardActivity {
    public static Log log = Log.create("servicelogin");

    /**
     * Comes from the "service_id" extra. It is also sent as the "service" parameter of the login
     * URL and passed to every loading dialog.
     */
    public String serviceId;
    /**
     * When true the page loaded is connectWithSSO instead of loginWithSSO.
     */
    public boolean shouldCreateAccount;
    public ConfigService service;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the dialog size because portrait and landscape sizes are configured
        // separately.
        applyTabletLayoutSize();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }

        serviceId = getIntent().getStringExtra("service_id");
        shouldCreateAccount = getIntent().getBooleanExtra("should_create_account", false);
        // A missing id throws when trackRunnables is set; otherwise the activity quietly finishes.
        if (serviceId == null) {
            if (FlipboardManager.instance.trackRunnables) {
                throw new IllegalArgumentException("Missing service id");
            } else {
                finish();
                return;
            }
        }
        service = flipboardManager.getConfigService(String.valueOf(serviceId));
        // Without a config there is no page to load, so the activity logs a warning and closes.
        if (service == null) {
            Log.defaultLog.warn("No service config in LoginActvity for service=%s", serviceId);
            finish();
            return;
        }
        loadLoginPage(service);
    }

    /**
     * Sizes the first child of bottomSheetLayout from the service's tablet login dimensions in dp.
     * Nothing changes unless a portrait width or height is positive. Once one is, the landscape
     * values are used in landscape even if they are zero. A zero dimension becomes WRAP_CONTENT;
     * any other value is converted to pixels, so 400 dp at a density of 2.0 gives 800 px,
     * truncated by the int cast.
     */
    public void applyTabletLayoutSize() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        if (service.loginPageTabletPortraitWidth > 0 || service.loginPageTabletPortraitHeight > 0) {
            int w; // desired login width
            int h; // desired login height
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                w = service.loginPageTabletPortraitWidth;
                h = service.loginPageTabletPortraitHeight;
            } else {
                w = service.loginPageTabletLandscapeWidth;
                h = service.loginPageTabletLandscapeHeight;
            }
            ViewGroup.LayoutParams lp = bottomSheetLayout.getChildAt(0).getLayoutParams();
            if (w == 0) {
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                lp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, w, metrics);
            }
            if (h == 0) {
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, h, metrics);
            }
        }
    }

    public void loadLoginPage(final ConfigService service) {
        // Orientation-locked devices get a wrap-content dialog layout sized by
        // applyTabletLayoutSize; others get a full-window layout.
        if (FlipboardApplication.instance.isOrientationLocked()) {
            setContentView(R.layout.service_login_web_dialog);
            getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            applyTabletLayoutSize();
        } else {
            setContentView(R.layout.service_login_web);
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }

        useDefaultToolbar = false;

        User user = flipboardManager.getUser();
        String url = shouldCreateAccount ? "/v1/flipboard/connectWithSSO" : "/v1/flipboard/loginWithSSO";
        // Example: with shouldCreateAccount false and serviceId "x", the path is
        // /v1/flipboard/loginWithSSO with service=x added by buildServerUrl together with the
        // user.
        final String loginUrl = FlipboardManager.instance.buildServerUrl(url, user, "service", serviceId);
        log.info("login: %s -> %s", service.id, loginUrl);

        WebView webView = findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Tracker.onPageFinished(this, view, url);
                log.debug("page end: %s", url);
                // The isActive checks keep callbacks that arrive after the activity stops from
                // touching dialogs or logging requests.
                if (isActive()) {
                    DialogHandler.instance.dismissDialogOnUIThread(SSOLoginActivity.this, "loading");
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Tracker.onPageStarted(this, view, url, favicon);
                log.debug("page start: %s", url);
                if (isActive()) {
                    NetworkManager.instance.logWebRequest(url);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true makes the WebView drop the navigation, so an inactive activity
                // loads nothing further.
                if (!isActive()) {
                    return true;
                }
                log.debug("loading: %s", url);
                // The loading dialog stays up until onPageFinished dismisses it, a store link is
                // handed off, or the activity finishes. An error path replaces it with an error dialog.
                DialogHandler.instance.showLoadingDialog(SSOLoginActivity.this, serviceId, "web,", "FlipSSOLogin Cancelled");

                // The callback URL is never loaded; its query holds URL-encoded JSON for a
                // UserInfo.
                if (url.startsWith("flipboard://yoyo?json=")) {
                    url = url.substring(22);
                    UserInfo userInfo = JsonSerializationWrapper.readFromString(HttpUtil.urlDecodeUtf8(url), UserInfo.class);
                    if (userInfo.success) {
                        completeLogin(userInfo.get());
                    } else if (userInfo.errorcode == 1103) {
                        //code 1103 is an acceptable error code, meaning the user canceled the login. Just go back to the
                        //previous screen.
                        log.info("%s: login was canceled: %s", service.id, userInfo);
                        finish();
                    } else {
                        // A server-provided message is used first. Without one, code 1102 maps to
                        // the unauthorized text and every other code to the generic login error.
                        String msg = userInfo.displaymessage;
                        if (msg == null) {
                            if (userInfo.errorcode == 1102) {
                                msg = getResources().getString(R.string.sso_unauthorized_err_msg);
                            } else {
                                msg = getResources().getString(R.string.generic_login_err_msg);
                            }
                        }
                        final String title = getString(R.string.generic_login_err_title);
                        DialogHandler.instance.showErrorDialog(SSOLoginActivity.this, title, msg, true);
                    }
                    // Returning true stops the WebView from trying to load the custom scheme.
                    return true;
                } else if (url.startsWith("market:")) {
                    DialogHandler.instance.dismissDialogOnUIThread(SSOLoginActivity.this, "loading");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        log.warn("No activity to handle %s", url);
                    }
                    return true;
                }
                // Any other URL is loaded by the WebView itself.
                return false;
            }
        });

        WebSettings settings = webView.getSettings();
        // Password saving and all caching are off, so each login fetches fresh pages and the
        // WebView does not offer to store passwords.
        settings.setSavePassword(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAppCacheEnabled(false);

        // Start the login without cookies from earlier sessions
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();

        // This dialog covers the first page load and is dismissed in onPageFinished.
        DialogHandler.instance.showLoadingDialog(this, serviceId, "web,", "FlipSSOLogin Cancelled");
        webView.loadUrl(loginUrl);
    }

    @Override
    public String getPageName() {
        return "login_sso";
    }

    @Override
    public void applyExitTransition() {
        overridePendingTransition(0, R.anim.fade_out);
    }

    /**
     * Called with the UserInfo parsed from the callback. The observer takes the same path for
     * every message it receives. On the main thread it completes first launch, returns RESULT_OK
     * with result_data_is_existing_user set from hasToc, and finishes.
     */
    public void completeLogin(final UserInfo userInfo) {
        FlipboardManager.instance.loginWithUserInfo(userInfo, new Observer<FlipboardManager, FlipboardManager.LoginMessage, Object>() {
            @Override
            public void onChanged(FlipboardManager loginWithUserInfo, FlipboardManager.LoginMessage message, Object o) {
                flipboardManager.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        flipboardManager.completeFirstLaunch();
                        setResult(RESULT_OK, new Intent().putExtra("result_data_is_existing_user", userInfo.hasToc));
                        finish();
                    }
                });
            }
        });
    }
}
