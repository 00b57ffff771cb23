/*
 * Runs the launch screen: the privacy check, then routing, then the hand-off to the main screen.
 * onCreate may finish at once when an existing task was brought forward; otherwise it goes full
 * screen and shows the privacy check. Accepting initializes consent-dependent services and routes,
 * declining toasts and finishes, and dismissing routes. Routing either opens onboarding screens or
 * fetches onboarding data or a splash ad. A ready ad schedules redirectTimer, which an
 * AdSplashResult event cancels to show the ad. Each launch path ends in handleReferralAndLaunch,
 * which starts the next screen and finishes.
 */
package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;

import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.gui.FLToast;
import flipboard.gui.SplashAdDialog;
import flipboard.gui.notifications.NotificationPushNumNetWorkUtils;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.AdSplashResult;
import flipboard.model.LengthenURLResponse;
import flipboard.model.OnBoarding;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.service.SplashAdManager;
import flipboard.util.ActivityUtil;
import flipboard.util.CheckShowPrivacyProtocolManager;
import flipboard.util.FlipItUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.FollowManager;
import flipboard.util.Log;
import flipboard.util.PermissionManager;
import flipboard.util.SharePreferencesUtils;

import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;

/**
 * App launch activity. Checks the privacy protocol, optionally waits for a splash ad,
 * then routes to the next screen.
 */
public class LaunchActivity extends FlipboardActivity {
    /**
     * Logs only when the CDN log setting was on when the class loaded.
     */
    public static final Log launchLog = Log.createConditional("LaunchActivityLog", FlipboardUtil.isCdnLogEnabled());

    public static String subscribeReferralKey = "subscribe_to_play_store_referral";

    public FlipboardManager manager = FlipboardManager.instance;
    /**
     * Used to redirect after a delay.
     */
    public TimerTask redirectTimer = new TimerTask() {
        private void proceed() {
            proceedToNext(LaunchActivity.this);
        }

        @Override
        public void run() {
            // A TimerTask runs on the timer's thread, so the redirect is posted to the UI thread.
            // Once cancelled, a TimerTask never runs and cannot be scheduled again.
            runOnUiThread(this::proceed);
        }
    };

    /** Starts the app from its launch screen, as the launcher does (widgets, links with no target). */
    public static Intent createIntent(Context context) {
        return new Intent(context, LaunchActivity.class);
    }

    /**
     * TAB root style goes to the cluster tab screen (generic fragment type 22) when
     * use_toc_cluster_tabs is set and debug mode is off, and to MainActivity otherwise. Any other
     * style goes to TOCActivity.
     */
    public static Intent getLaunchIntent(Context context) {
        if (FlipboardManager.instance.getRootScreenStyle() == FlipboardManager.RootScreenStyle.TAB) {
            if (FlipboardManager.instance.settingsPrefs.getBoolean("use_toc_cluster_tabs", false) && !FlipboardApplication.debugMode) {
                return GenericFragmentActivity.createIntent(context, null, 22, "startup");
            } else {
                return new Intent(context, MainActivity.class);
            }
        } else {
            return new Intent(context, TOCActivity.class);
        }
    }

    @Override
    public String getPageName() {
        return "launch";
    }

    public int getHeaderMode() {
        return 0;
    }

    public boolean isOverlayAllowed() {
        return false;
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    public void applyScreenOrientation() {
        // Portrait is forced unless orientation is locked or always_allow_rotation is set; either
        // of those gives the user's orientation.
        if (!FlipboardApplication.instance.isOrientationLocked() && !manager.settingsPrefs.getBoolean("always_allow_rotation", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes explicitly after the default back handling.
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the early-exit check, so that path unregisters before finishing to
        // keep registration balanced.
        EventBus.getDefault().register(this);
        // Skips launching only when the config allows it, this activity is not its task's root and
        // this is not the first launch.
        if (FlipboardManager.instance.getConfigSetting().finishLaunchActivityIfTaskAlreadyExist && !isTaskRoot() && !FlipboardManager.instance.isFirstLaunch()) {
            // An existing task was brought forward; nothing to launch
            EventBus.getDefault().unregister(this);
            finish();
            return;
        }
        applyScreenOrientation();
        // Full screen, no status bar
        getWindow().setFlags(
                android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
                android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setFullScreenLayout(true);

        setContentView(R.layout.launch_layout);
        // Everything after this waits on one of the three privacy callbacks.
        checkPrivacyProtocol();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops splash ad events from arriving once the activity is no longer visible.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void subscribeSplashAd(AdSplashResult adSplashResult) {
        // Cancels the pending redirect so the launch does not run while the ad is up. With no
        // splash ad dialog yet, showSplashAd handles the ad; otherwise the existing dialog
        // receives the content.
        redirectTimer.cancel();
        adSplashResult.getAd().isVideoAd();
        SplashAdDialog fragment = getSplashAdDialog();
        if (fragment == null) {
            showSplashAd(adSplashResult.getAd(), adSplashResult.getFilePath());
        } else {
            fragment.showAdContent(adSplashResult.getAd(), adSplashResult.getFilePath());
        }
    }

    public static void proceedToNext(LaunchActivity launchActivity) {
        launchActivity.handleReferralAndLaunch();
    }

    /**
     * Always returns true, and uses slide transitions instead of the fade that
     * handleReferralAndLaunch uses.
     */
    public boolean launchNextActivity() {
        startActivity(getLaunchIntent(this));
        finish();
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        return true;
    }

    /**
     * Onboarding callbacks may arrive off the main thread, so the launch is posted to the UI
     * thread. Neither this path nor the error path waits for a splash ad.
     */
    private void onOnboardingLoaded(OnBoarding response) {
        runOnUiThread(this::handleReferralAndLaunch);
    }

    /**
     * The error is printed and the launch goes ahead anyway.
     */
    private void onLoadError(Throwable error) {
        error.printStackTrace();
        runOnUiThread(this::handleReferralAndLaunch);
    }

    /**
     * Returns Unit because these handlers are passed as Kotlin function callbacks. Acceptance
     * starts the services that depend on consent before routing on.
     */
    private Unit onPrivacyAccepted() {
        manager.initPrivacyDependentServices();

        routeNextScreen();
        return Unit.INSTANCE;
    }

    /**
     * Declining shows a toast and closes the launch screen without routing.
     */
    private Unit onPrivacyDeclined() {
        FLToast.showMessageToast(this, "需要同意示例应用隐私政策才可继续使用");

        finish();
        return Unit.INSTANCE;
    }

    /**
     * Dismissal routes on without the privacy-dependent initialization.
     */
    private Unit onPrivacyDismissed() {
        routeNextScreen();
        return Unit.INSTANCE;
    }

    /**
     * When an ad is ready, the launch waits 800 ms on the shared timer, leaving room for an
     * AdSplashResult event to cancel it and show the ad; otherwise it launches at once.
     */
    private void onSplashAdReady(Boolean ready) {
        if (ready) {
            FlipboardManager.instance.sharedTimer.schedule(redirectTimer, 800L);
        } else {
            handleReferralAndLaunch();
        }
    }

    /**
     * Covers the timeout from loadSplashAd, so a slow ad request falls through to the normal
     * launch.
     */
    private void onSplashAdError(Throwable error) {
        error.printStackTrace();
        handleReferralAndLaunch();
    }

    /**
     * Only the first launch looks at a stored referral, and a valid one opens its target instead
     * of the launch intent. Every path finishes this activity with a fade transition.
     */
    public final void handleReferralAndLaunch() {
        if (FlipboardManager.instance.isFirstLaunch()) {
            SharedPreferences flipboardManagerPrefs = FlipboardManager.instance.settingsPrefs;
            //check to see for a referral link
            String lengthenFlipItString = flipboardManagerPrefs.getString("key_playstore_flipit_redirect", null);
            LengthenURLResponse lengthenURLResponse = null;
            // isEmpty covers both a missing and an empty stored string, which leaves
            // lengthenURLResponse null and therefore invalid.
            if (!TextUtils.isEmpty(lengthenFlipItString)) {
                Log.main.logMessage("LaunchActivity has a playstore referral");
                lengthenURLResponse = JsonSerializationWrapper.readFromString(lengthenFlipItString, LengthenURLResponse.class);
            }
            //if it's not a valid object, fall back to the normal launch intent
            if (FlipItUtil.isValidLengthenResponse(lengthenURLResponse)) {
                Log.main.logMessage("LaunchActivity handling flipit referral");

                FlipItUtil.openLengthenedUrl(this, lengthenURLResponse.result, "first_launch", null);

                //keep the stored referral only for gift of flipboard shares
                if (!FlipItUtil.isGiftOfFlipboard(lengthenURLResponse.result.branch_share)) {
                    flipboardManagerPrefs.edit().remove("key_playstore_flipit_redirect").apply();
                }
            } else {
                Log.main.logMessage("LaunchActivity - either no or not a valid lengthenURLResponse");
                startActivity(getLaunchIntent(LaunchActivity.this));
            }
        } else {
            startActivity(getLaunchIntent(this));
        }

        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.twitter_scale_out);
    }

    public final void loadSplashAd() {
        // The timeout comes from the config's launchOverdueMilliseconds, and results are delivered
        // on the main thread.
        SplashAdManager.INSTANCE.requestSplashAd().timeout(FlipboardManager.instance.getConfigSetting().launchOverdueMilliseconds, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSplashAdReady, this::onSplashAdError);
    }

    public final void fetchOnboarding() {
        // Users not yet onboarded get the onboarding data fetched and skip the splash ad;
        // onboarded users wait on the splash ad instead.
        if (!FlipboardManager.instance.getUser().isOnboarded()) {
            FlapClient.getOnBoarding()
                    .subscribe(this::onOnboardingLoaded, this::onLoadError);
        } else {
            runOnUiThread(this::loadSplashAd);
        }
    }

    /**
     * 根据onboarding状态确定路由
     */
    public void routeNextScreen() {
        // When onboarding is needed, TAB style resumes at the gender step if
        // key_is_into_onboarding is set and starts the onboarding entry otherwise. Other styles
        // start the first-run screen. This activity then finishes.
        if (OnboardingEnterActivity.Companion.shouldShowOnboarding()) {
            if (FlipboardManager.instance.getRootScreenStyle() == FlipboardManager.RootScreenStyle.TAB) {
                if (SharePreferencesUtils.getBoolean2(this, "key_is_into_onboarding", false)) {
                    ActivityUtil.INSTANCE.openOnboardingGender(this, false);
                } else {
                    startActivity(new Intent(this, OnboardingEnterActivity.class));
                }
            } else {
                startActivity(new Intent(this, ChinaFirstRunActivity.class));
            }
            finish();
        } else {
            // Push counts, follows and permissions are refreshed alongside, with no callbacks.
            fetchOnboarding();
            NotificationPushNumNetWorkUtils.Companion.fetchPushNum();
            FollowManager.Companion.getFollowedFromServer(null);
            PermissionManager.Companion.refresh(null);
        }
    }

    public void checkPrivacyProtocol() {
        // The three method references become the accept, decline and dismiss callbacks.
        CheckShowPrivacyProtocolManager.Companion.checkAndShow(this, this::onPrivacyAccepted, this::onPrivacyDeclined, this::onPrivacyDismissed);
    }
}
