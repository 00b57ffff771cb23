package flipboard.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.ActivityLifecycleProvider;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.RxLifecycle;

import java.util.ArrayList;
import java.util.List;

import flipboard.app.flipping.FlippingBitmap;
import flipboard.app.flipping.ViewScreenshotCreator;
import flipboard.gui.FLToast;
import flipboard.gui.dialog.FLAlertDialog;
import flipboard.gui.dialog.FLProgressDialogFragment;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.rx.LifecycleActivity;
import flipboard.util.Callback;
import flipboard.util.Log;
import flipboard.util.statusbar.StatusBarUtil;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

/**
 * Base of the older screens. It keeps the shared manager at hand, tracks whether the screen is
 * resumed, hosts the bottom sheet, the toast and the dialogs, routes activity results and
 * permission answers to listeners, and lets listeners take the back press first.
 */
public abstract class FlipboardActivity extends AppCompatActivity implements LifecycleActivity, ActivityLifecycleProvider {

    public static final Log log = Log.getLog("activities", true);
    public static final Log ACTIVITY_LOG = log;
    private static final String PROGRESS_DIALOG_TAG = "progress";
    private static final List<FlipboardActivity> activities = new ArrayList<>();

    public final FlipboardManager flipboardManager = FlipboardManager.instance;
    public boolean resumed;
    public boolean destroyed;
    public BottomSheetLayout bottomSheetLayout;
    /** The item to save for later once the user has signed in for it. */
    public FeedItem readLaterItem;
    /** Set while a full-screen cover paints the navigation bar itself. */
    public boolean fakingNavBarColor;
    /** Turned off by screens that lay out a toolbar of their own, or none; this base adds no toolbar itself. */
    public boolean useDefaultToolbar = true;
    public boolean showTitleBar = true;
    /** Set when the screen is only being rebuilt to be left again; subclasses then skip their setup. */
    public boolean recreating;
    /** Turned off (before setContentView) by screens that host their own bottom sheet: the content is then set without the base's sheet host. */
    public boolean defaultBehaviorEnabled = true;
    /** Time spent resumed so far, and when the current resumed span began (0 while paused), in ms. */
    public long activeTime;
    public long resumeTime;
    /** Set once this screen leaves for the main screen. */
    public boolean exiting;
    /** Back presses a screen holds off while it must not be left. */
    public final NavigationState navigationState = new NavigationState();
    /** Whether closeActivity has started to close the screen. */
    public final ActivityState activityState = new ActivityState();
    /** Set by screens that show one item in detail. */
    public boolean detailMode;
    /** Cleared by screens that show their snackbars without an anchor. */
    public boolean anchorSnackbar = true;
    /** Set by screens that show their content full screen, as players do. */
    public boolean immersiveMode;
    private boolean searchPage;
    private FLToast toast;
    private boolean swipeEnabled = true;
    private boolean swipeBackEnabled = true;
    private final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();
    private final SparseArray<ActivityResultListener> resultListeners = new SparseArray<>();
    private final SparseArray<PublishSubject<Boolean>> permissionRequests = new SparseArray<>();
    private final List<OnBackPressedListener> backPressedListeners = new ArrayList<>();
    private int nextRequestCode = 0x7000;

    /** Gets the result of an activity started with {@link #launchForResult}. */
    public interface ActivityResultListener {
        void onResult(int requestCode, int resultCode, Intent data);
    }

    /** Gets the back press before the screen; returns true when it handled it. */
    public interface OnBackPressedListener {
        boolean onBackPressed();
    }

    public static class NavigationState {
        private boolean backDisabled;

        public boolean isBackDisabled() {
            return backDisabled;
        }

        public void setBackDisabled(boolean backDisabled) {
            this.backDisabled = backDisabled;
        }
    }

    public static class ActivityState {
        private boolean closing;

        public boolean isClosing() {
            return closing;
        }
    }

    /** Options of a progress dialog shown while an observable runs, or shown at once with {@link #show()}. */
    public class ProgressDialogParams {
        public String message;
        public boolean cancelable = true;
        public boolean showProgress = true;
        public boolean observeOnMain;

        public ProgressDialogParams setMessage(int resId) {
            message = getString(resId);
            return this;
        }

        public ProgressDialogParams message(int resId) {
            return setMessage(resId);
        }

        public ProgressDialogParams setMessageRes(int resId) {
            return setMessage(resId);
        }

        public ProgressDialogParams withMessage(int resId) {
            return setMessage(resId);
        }

        public ProgressDialogParams setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public ProgressDialogParams setShowProgress(boolean showProgress) {
            this.showProgress = showProgress;
            return this;
        }

        public ProgressDialogParams showProgress(boolean showProgress) {
            return setShowProgress(showProgress);
        }

        public ProgressDialogParams observeOnMain(boolean observeOnMain) {
            this.observeOnMain = observeOnMain;
            return this;
        }

        public ProgressTransformer build() {
            return new ProgressTransformer(this);
        }

        public void show() {
            if (!isActive()) {
                return;
            }
            FLProgressDialogFragment dialog = new FLProgressDialogFragment();
            dialog.message = message;
            dialog.setCancelable(cancelable);
            dialog.showDialog(FlipboardActivity.this, PROGRESS_DIALOG_TAG);
        }
    }

    /** Shows the progress dialog while the observable runs and dismisses it when it ends. */
    public class ProgressTransformer<T> implements Observable.Transformer<T, T> {
        private final ProgressDialogParams params;

        ProgressTransformer(ProgressDialogParams params) {
            this.params = params;
        }

        public void show() {
            params.show();
        }

        @Override
        public Observable<T> call(Observable<T> observable) {
            Observable<T> result = observable;
            if (params.observeOnMain) {
                result = result.observeOn(AndroidSchedulers.mainThread());
            }
            if (!params.showProgress) {
                return result;
            }
            return result.doOnSubscribe(() -> runOnUiThread(params::show))
                    .doOnTerminate(() -> runOnUiThread(FlipboardActivity.this::dismissProgressDialog))
                    .doOnUnsubscribe(() -> runOnUiThread(FlipboardActivity.this::dismissProgressDialog));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (activities) {
            activities.add(this);
        }
        int statusBarColor = getStatusBarColor();
        if (statusBarColor != 0) {
            getWindow().setStatusBarColor(statusBarColor);
        }
        int backgroundColor = getBackgroundColor();
        if (backgroundColor != 0) {
            getWindow().getDecorView().setBackgroundColor(backgroundColor);
        }
        applyOrientation();
        lifecycleSubject.onNext(ActivityEvent.CREATE);
    }

    /** Runs after applyOrientation has set the screen's orientation; screens that follow the user's rotation override it. */
    protected void useUserOrientation() {
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, null, false));
    }

    /** Screens that set it false before setContentView are laid out with the navigation bar hidden. */
    public boolean navigationBarVisible = true;

    @Override
    public void setContentView(View view) {
        if (!defaultBehaviorEnabled) {
            super.setContentView(view);
            return;
        }
        if (!navigationBarVisible) {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        // The content sits inside the bottom sheet host so sheets can slide over it.
        bottomSheetLayout = new BottomSheetLayout(this);
        bottomSheetLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        super.setContentView(bottomSheetLayout);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The first visible screen brings the app to the foreground (the network resumes).
        flipboardManager.registerActivity(this);
        lifecycleSubject.onNext(ActivityEvent.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        resumeTime = System.currentTimeMillis();
        lifecycleSubject.onNext(ActivityEvent.RESUME);
    }

    @Override
    protected void onPause() {
        lifecycleSubject.onNext(ActivityEvent.PAUSE);
        resumed = false;
        if (resumeTime > 0) {
            activeTime += System.currentTimeMillis() - resumeTime;
            resumeTime = 0;
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycleSubject.onNext(ActivityEvent.STOP);
        flipboardManager.unregisterActivity(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycleSubject.onNext(ActivityEvent.DESTROY);
        destroyed = true;
        synchronized (activities) {
            activities.remove(this);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (isBackBlocked()) {
            return;
        }
        // The newest listener is asked first; the screen goes back only when none handled it.
        for (int i = backPressedListeners.size() - 1; i >= 0; i--) {
            if (backPressedListeners.get(i).onBackPressed()) {
                return;
            }
        }
        if (bottomSheetLayout != null && bottomSheetLayout.isSheetShowing()) {
            bottomSheetLayout.dismissSheet();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getMenuId() != 0) {
            getMenuInflater().inflate(getMenuId(), menu);
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityResultListener listener = resultListeners.get(requestCode);
        if (listener != null) {
            resultListeners.remove(requestCode);
            listener.onResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PublishSubject<Boolean> subject = permissionRequests.get(requestCode);
        if (subject != null) {
            permissionRequests.remove(requestCode);
            subject.onNext(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
            subject.onCompleted();
        }
    }

    // Hooks the screens override.

    public String getPageName() {
        return null;
    }

    public String getActivityName() {
        return getPageName();
    }

    public String getUsageName() {
        return getPageName();
    }

    public String getPageKey() {
        return getPageName();
    }

    public String getPageId() {
        return getPageName();
    }

    public int getStatusBarColor() {
        return 0;
    }

    public int getBackgroundColor() {
        return 0;
    }

    public int getMenuId() {
        return 0;
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public boolean isSwipeBackEnabled() {
        return swipeBackEnabled;
    }

    public void setSwipeBackEnabled(boolean enabled) {
        swipeBackEnabled = enabled;
    }

    public boolean isBottomSheetEnabled() {
        return bottomSheetLayout != null;
    }

    public void setBottomSheetEnabled(boolean enabled) {
        defaultBehaviorEnabled = enabled;
    }

    public void onBottomSheetShown() {
    }

    /** Told by a carousel when it starts flipping away, and when it settles again. */
    public void onCarouselHidden() {
    }

    public void onCarouselShown(boolean animate) {
    }

    public boolean isSearchPage() {
        return searchPage;
    }

    public void setSearchPage(boolean searchPage) {
        this.searchPage = searchPage;
    }

    // Status bar and action bar.

    /** Paints the status bar in the screen's colour (white when it has none), with dark icons. */
    public void setupStatusBar() {
        int color = getStatusBarColor();
        StatusBarUtil.setStatusBarColor(this, color != 0 ? color : Color.WHITE);
        StatusBarUtil.setLightStatusBar(this, true);
    }

    /** Lets the content run under a translucent status bar. */
    public void setStatusBarTranslucent(boolean translucent) {
        if (translucent) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /** Lets the content run under a fully transparent status bar. */
    public void setTransparentStatusBar(boolean transparent) {
        if (transparent) {
            StatusBarUtil.setTransparent(this);
        }
    }

    /** The screen's action bar (the view with id action_bar), if its layout has one. */
    public flipboard.gui.actionbar.FLActionBar getFlipActionBar() {
        return findViewById(flipboard.cn.R.id.action_bar);
    }

    /** Lays the content out behind the status and navigation bars (true) or within them (false). */
    public void setFullScreenLayout(boolean fullScreen) {
        View decor = getWindow().getDecorView();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decor.setSystemUiVisibility(fullScreen ? decor.getSystemUiVisibility() | flags : decor.getSystemUiVisibility() & ~flags);
    }

    /** The splash ad dialog on screen, or null. */
    public flipboard.gui.SplashAdDialog getSplashAdDialog() {
        return (flipboard.gui.SplashAdDialog) getSupportFragmentManager().findFragmentByTag("splash_ad");
    }

    public void showSplashAd(flipboard.model.SplashAd ad, android.net.Uri uri) {
        flipboard.gui.SplashAdDialog dialog = new flipboard.gui.SplashAdDialog();
        dialog.setAdData(ad);
        dialog.setAdUri(uri);
        dialog.show(getSupportFragmentManager(), "splash_ad");
    }

    public void setActionBarVisible(boolean visible) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (visible) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }

    /** The remote id of the section the screen shows; screens of a section override this. */
    public String getSectionRemoteId() {
        return null;
    }

    /** The navigation source the screen was opened from, as the opener put it in the intent. */
    public String getNavFrom() {
        return getIntent() == null ? null : getIntent().getStringExtra("extra_nav_from");
    }

    /** The view a share sheet darkens behind it; null when the screen has none. */
    public View getShareTargetView() {
        return null;
    }

    /** Reloads the screen's content; screens that can refresh override this. */
    public void refreshContent() {
    }

    /** Builds the screen again, as after its settings changed. */
    public void reload() {
        recreate();
    }

    public void restoreSwipeBack() {
        setSwipeBackEnabled(true);
    }

    public void lockActivityOrientationPortrait() {
        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /** Lets the screen turn with the device unless the app keeps it in portrait; screens override it. */
    public void applyOrientation() {
        setRequestedOrientation(flipboard.app.FlipboardApplication.instance.isOrientationLocked()
                ? android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : android.content.pm.ActivityInfo.SCREEN_ORIENTATION_USER);
        useUserOrientation();
    }

    /** True while a back press must not leave the screen. */
    public boolean isBackBlocked() {
        return navigationState.isBackDisabled();
    }

    public void setDetailMode(boolean detailMode) {
        this.detailMode = detailMode;
    }

    /** Closes the screen; the last screen open goes to the main screen instead of leaving the app. */
    public void closeActivity() {
        activityState.closing = true;
        if (getActivityCount() == 1) {
            goHome();
        } else {
            finish();
        }
    }

    public void navigateBack() {
        onBackPressed();
    }

    /** Leaves this screen for the main screen, for when it is the last one open. */
    public void goHome() {
        exiting = true;
        startActivity(flipboard.util.ActivityUtil.INSTANCE.createMainIntent(this, 0));
        finish();
    }

    public void goBack() {
        goHome();
    }

    public void backToMain() {
        goHome();
    }

    public BottomSheetLayout getBottomSheet() {
        return bottomSheetLayout;
    }

    // State.

    public boolean isActive() {
        return resumed && !isFinishing() && !destroyed;
    }

    public boolean isRunning() {
        return !isFinishing() && !destroyed;
    }

    public boolean isSafeToShow() {
        return isRunning() && !getSupportFragmentManager().isStateSaved();
    }

    public boolean canShowDialog() {
        return isSafeToShow();
    }

    @Override
    public void finish() {
        super.finish();
        applyExitTransition();
    }

    /** The animation played as the screen finishes; screens that have one override this. */
    protected void applyExitTransition() {
    }

    public void finishActivity() {
        finish();
    }

    /** The toolbar of the screen's layout (id toolbar), or null when it has none. */
    public flipboard.gui.actionbar.FLToolbar getFLToolbar() {
        View toolbar = findViewById(flipboard.cn.R.id.toolbar);
        return toolbar instanceof flipboard.gui.actionbar.FLToolbar ? (flipboard.gui.actionbar.FLToolbar) toolbar : null;
    }

    /** The screen's own content view, inside the bottom sheet host. */
    public View getContentView() {
        if (bottomSheetLayout != null && bottomSheetLayout.getChildCount() > 0) {
            return bottomSheetLayout.getChildAt(0);
        }
        return findViewById(android.R.id.content);
    }

    /** A screenshot of the content view, or null while it has no size. */
    @Nullable
    public FlippingBitmap getScreenshot() {
        View contentView = getContentView();
        return contentView != null ? ViewScreenshotCreator.getInstance(this, 0).takeScreenshot(contentView) : null;
    }

    public View getRootContentView() {
        return findViewById(android.R.id.content);
    }

    // Toast.

    public FLToast getToast() {
        if (toast == null) {
            toast = new FLToast(this);
        }
        return toast;
    }

    public FLToast getToaster() {
        return getToast();
    }

    public FLToast getToastHelper() {
        return getToast();
    }

    public FLToast getMessageHelper() {
        return getToast();
    }

    public void showMessage(String message) {
        getToast().showMessage(0, message);
    }

    // Dialogs.

    public void showAlertDialog(FLAlertDialog.Builder builder) {
        if (isRunning()) {
            builder.show();
        }
    }

    public void showDialog(FLAlertDialog.Builder builder) {
        showAlertDialog(builder);
    }

    public void dismissDialog(DialogInterface dialog) {
        if (dialog != null && isRunning()) {
            dialog.dismiss();
        }
    }

    public void safeDismiss(DialogInterface dialog) {
        dismissDialog(dialog);
    }

    public void closeDialog(DialogInterface dialog) {
        dismissDialog(dialog);
    }

    /** Shows a dialog the user may cancel; closeCancelable dismisses it. */
    public void showCancelable(Dialog dialog) {
        if (isRunning()) {
            dialog.show();
        }
    }

    public void closeCancelable(DialogInterface dialog) {
        dismissDialog(dialog);
    }

    public void dismissAlertDialog(DialogInterface dialog) {
        dismissDialog(dialog);
    }

    public void dismissUploadProgressFor(DialogInterface dialog) {
        dismissDialog(dialog);
    }

    public ProgressDialogParams progressDialogBuilder() {
        return new ProgressDialogParams();
    }

    public ProgressDialogParams newProgressDialogParams() {
        return progressDialogBuilder();
    }

    public ProgressDialogParams getProgressDialogHelper() {
        return progressDialogBuilder();
    }

    public ProgressDialogParams getProgressDialogBuilder() {
        return progressDialogBuilder();
    }

    public ProgressDialogParams progressBuilder() {
        return progressDialogBuilder();
    }

    public ProgressDialogParams transformerBuilder() {
        return progressDialogBuilder();
    }

    public void dismissProgressDialog() {
        Fragment dialog = getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG_TAG);
        if (dialog instanceof FLProgressDialogFragment) {
            ((FLProgressDialogFragment) dialog).dismissAllowingStateLoss();
        }
    }

    // Results, permissions, back presses.

    public void launchForResult(Intent intent, int requestCode, ActivityResultListener listener) {
        if (listener != null) {
            resultListeners.put(requestCode, listener);
        }
        startActivityForResult(intent, requestCode);
    }

    public void startActivityForResultWithListener(Intent intent, int requestCode, ActivityResultListener listener) {
        launchForResult(intent, requestCode, listener);
    }

    /** Emits whether the permission is granted, asking the user first when it is not yet. */
    public Observable<Boolean> requestPermission(String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return Observable.just(true);
        }
        PublishSubject<Boolean> subject = PublishSubject.create();
        int requestCode = nextRequestCode++ & 0xffff;
        permissionRequests.put(requestCode, subject);
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        return subject;
    }

    public void addOnBackPressedListener(OnBackPressedListener listener) {
        if (!backPressedListeners.contains(listener)) {
            backPressedListeners.add(listener);
        }
    }

    public void removeOnBackPressedListener(OnBackPressedListener listener) {
        backPressedListeners.remove(listener);
    }

    public void addBackPressedListener(OnBackPressedListener listener) {
        addOnBackPressedListener(listener);
    }

    public void removeBackPressedListener(OnBackPressedListener listener) {
        removeOnBackPressedListener(listener);
    }

    // Lifecycle binding.

    @Override
    public Observable<ActivityEvent> lifecycleEvents() {
        return lifecycleSubject.asObservable();
    }

    @Override
    public Observable<ActivityEvent> lifecycle() {
        return lifecycleSubject.asObservable();
    }

    @Override
    public <T> LifecycleTransformer<T> bindUntilEvent(ActivityEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @Override
    public <T> LifecycleTransformer<T> bindToLifecycle() {
        return RxLifecycle.bindActivity(lifecycleSubject);
    }

    public ActivityLifecycleProvider getLifecycleBinder() {
        return this;
    }

    public ActivityLifecycleProvider lifecycleProvider() {
        return this;
    }

    // All live screens.

    public static int getActivityCount() {
        synchronized (activities) {
            return activities.size();
        }
    }

    public static <T extends FlipboardActivity> void forEachActivity(Class<T> type, Callback<T> callback) {
        List<FlipboardActivity> copy;
        synchronized (activities) {
            copy = new ArrayList<>(activities);
        }
        for (FlipboardActivity activity : copy) {
            if (type.isInstance(activity)) {
                callback.call(type.cast(activity));
            }
        }
    }

    public static <T extends FlipboardActivity> void forEachActivityOfType(Class<T> type, Callback<T> callback) {
        forEachActivity(type, callback);
    }
}
