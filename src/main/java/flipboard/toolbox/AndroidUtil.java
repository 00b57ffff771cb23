/*
 * Static helpers whose only shared state is the main-thread Handler, the displayMetrics field and
 * the two debug flags. Many methods are aliases that forward to one implementation (dpToPx,
 * getViewLocation, findParentOfType, getLocationInAncestor, assertNotOnMainThread, setupPaint and
 * others), so a change in behaviour belongs in the target. The thread checks compare loopers. The
 * view helpers walk the parent chain upward from a view. The screen-size helpers read
 * displayMetrics and fall back to the system metrics when it is null.
 */
package flipboard.toolbox;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Helpers for the Android main thread, views and the package. */
public class AndroidUtil {
    /**
     * The handler is bound to the main looper at class load, so whatever it posts runs on the main
     * thread, whichever thread posts it.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static boolean isMainThread() {
        // A thread without a Looper has a null myLooper and so counts as off the main thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Fails when called off the main thread; where names the caller in the message. */
    public static void assertOnMainThread(String where) {
        if (!isMainThread()) {
            throw new IllegalStateException(where + " must be called on the main thread, not " + Thread.currentThread().getName());
        }
    }

    /** Runs the task now when on the main thread, otherwise posts it there. */
    public static void runOnMainThread(Runnable runnable) {
        // On the main thread the task runs before this method returns; from other threads it runs
        // later, so callers cannot rely on either order.
        if (isMainThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static void postDelayed(long delayMillis, Runnable runnable) {
        // The delay comes first in the arguments, and the task is always posted, never run inline,
        // even from the main thread.
        mainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * A chooser (titled title) of the apps, other than this one, web browsers and the blacklisted
     * packages, that open the url; null when there is none, so the url stays in the web view.
     */
    public static Intent createViewWithAppIntent(Context context, String url, String title, List<String> blacklist) {
        PackageManager pm = context.getPackageManager();
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        Set<String> browsers = new LinkedHashSet<>();
        // Any package that handles a plain http URL counts as a browser, so general-purpose
        // browsers are found whatever the target URL is.
        for (android.content.pm.ResolveInfo info : pm.queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com")), 0)) {
            browsers.add(info.activityInfo.packageName);
        }
        List<Intent> targets = new ArrayList<>();
        // MATCH_DEFAULT_ONLY limits the list to activities that take the default category, the
        // ones startActivity could launch.
        for (android.content.pm.ResolveInfo info : pm.queryIntentActivities(viewIntent, PackageManager.MATCH_DEFAULT_ONLY)) {
            String packageName = info.activityInfo.packageName;
            // For example, if the URL resolves to this app, a browser and a video app, only the
            // video app is left, and the chooser holds that one target.
            if (packageName.equals(context.getPackageName()) || browsers.contains(packageName)
                    || (blacklist != null && blacklist.contains(packageName))) {
                continue;
            }
            targets.add(new Intent(viewIntent).setPackage(packageName));
        }
        if (targets.isEmpty()) {
            return null;
        }
        // The first target becomes the chooser's main intent and the rest go in
        // EXTRA_INITIAL_INTENTS; removing it first keeps it from being listed twice.
        Intent chooser = Intent.createChooser(targets.remove(0), title);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targets.toArray(new android.os.Parcelable[0]));
        return chooser;
    }

    /** Runs the script in the web view's page, on the main thread; its result is not needed. */
    public static void runJavascript(final android.webkit.WebView webView, final String script) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // WebView must be driven from the UI thread, hence the hop; the null callback
                // drops the script's result.
                webView.evaluateJavascript(script, null);
            }
        });
    }

    /** The view's position on screen, as {x, y}. */
    public static int[] getViewLocation(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string stands for a package that cannot be found.
            return "";
        }
    }

    /** Set by the application at start; the screen metrics the size helpers read. */
    public static DisplayMetrics displayMetrics = android.content.res.Resources.getSystem().getDisplayMetrics();
    public static boolean debugLogging;
    /**
     * When true, checkString throws on text that does not survive a UTF-8 round trip.
     */
    public static boolean debugChecks;

    private static DisplayMetrics metrics() {
        // Reassigning displayMetrics to null makes the size helpers use the system metrics
        // instead.
        return displayMetrics != null ? displayMetrics : android.content.res.Resources.getSystem().getDisplayMetrics();
    }

    public static int dpToPx(Context context, float dp) {
        // The result is rounded to the nearest pixel; 10 dp at density 2.625 gives 26.25, then 26.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dipToPixel(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /**
     * The arguments are reversed compared with dpToPx, and dp is an int here.
     */
    public static int dipToPixelSize(int dp, Context context) {
        return dpToPx(context, dp);
    }

    public static float pxToDp(float px, Context context) {
        // There is no rounding: 30 px at density 2 gives 15.0.
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth() {
        // This reads whatever metrics object displayMetrics holds, not the size of a particular
        // window.
        return metrics().widthPixels;
    }

    public static int screenWidth() {
        return getScreenWidth();
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int getScreenHeightDp() {
        // For example, 1920 pixels at density 3 gives 640.
        return Math.round(metrics().heightPixels / metrics().density);
    }

    public static int getScreenWidthByRatio(float ratio) {
        // The product is truncated: 1080 × 0.33 = 356.4 gives 356.
        return (int) (getScreenWidth() * ratio);
    }

    public static int getScreenHeightByRatio(float ratio) {
        return (int) (getScreenHeight() * ratio);
    }

    public static int getDisplayWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    public static Point getRealDisplaySize(Activity activity) {
        Point size = new Point();
        // getRealSize includes the system bars, unlike getDisplayWidth and getDisplayHeight.
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        return size;
    }

    public static int getStatusBarHeight(Context context) {
        // The framework dimension is looked up by name; a device without it gives 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** The navigation bar height for the orientation (1 portrait, 2 landscape). */
    public static int getNavigationBarHeight(Context context, int orientation) {
        // Any orientation value other than landscape uses the portrait resource.
        String name = orientation == Configuration.ORIENTATION_LANDSCAPE ? "navigation_bar_height_landscape" : "navigation_bar_height";
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static boolean isTablet(Context context) {
        // This is true for the LARGE and XLARGE size classes.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Lays the colour over the view as its foreground, e.g. a translucent tint over a tile's picture. */
    public static void applyColorMask(View view, int color) {
        // Any foreground the view already had is replaced.
        view.setForeground(new android.graphics.drawable.ColorDrawable(color));
    }

    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static void setVisibilityIfChanged(View view, int visibility) {
        // setVisibility is called only when the value would change; a null view is ignored.
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /** Shows the text, or hides the view (INVISIBLE) when there is none. */
    public static void setTextOrHide(TextView view, CharSequence text) {
        view.setText(text);
        // INVISIBLE keeps the view's space in the layout, while setTextOrGone frees it.
        view.setVisibility(text == null || text.length() == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    /** Shows the text, or removes the view (GONE) when there is none. */
    public static void setTextOrGone(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public static void setLayerType(View view, int layerType) {
        // A null paint is passed, and the call is skipped when the layer type is already set.
        if (view != null && view.getLayerType() != layerType) {
            view.setLayerType(layerType, null);
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The token of the focused view is used, or the decor view's when nothing has focus,
            // so the keyboard can be hidden even without focus.
            imm.hideSoftInputFromWindow(focus != null ? focus.getWindowToken() : activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(Activity activity) {
        hideSoftKeyboard(activity);
    }

    public static void hideSoftInput(Activity activity) {
        hideSoftKeyboard(activity);
    }

    public static void showSoftKeyboard(Context context, View view, int flags) {
        // Focus is requested first because showSoftInput acts on the view that has focus.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, flags);
        }
    }

    public static void showKeyboard(Context context, View view, int flags) {
        showSoftKeyboard(context, view, flags);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return isPackageInstalled(context, packageName);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Only NameNotFoundException is read as "not installed"; any other exception
            // propagates.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        // During an incoming IPC call this also checks the calling process, not only this app.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean canResolveIntent(Context context, Intent intent) {
        // resolveActivity returns null when no activity accepts the intent.
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static boolean canHandleIntent(Context context, Intent intent) {
        return canResolveIntent(context, intent);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    public static void copyText(Context context, String text) {
        copyToClipboard(context, text);
    }

    /** Eleven digits starting with 1: a mainland mobile number. */
    public static boolean isPhoneNumber(CharSequence text) {
        // The whole text must match: "12345678901" passes, while a leading "+" or a space fails.
        return text != null && text.toString().matches("1\\d{10}");
    }

    public static boolean isWebUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /** The URLs found in the text from the given offset on, in order. */
    public static Set<String> findUrls(CharSequence text, int start) {
        Set<String> urls = new LinkedHashSet<>();
        if (text == null) {
            return urls;
        }
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        // find(start) searches from that index, and start moves to the end of each match so the
        // next search begins after it. The set drops repeats and keeps first-seen order. A start
        // beyond the text length makes find throw IndexOutOfBoundsException.
        while (matcher.find(start)) {
            urls.add(matcher.group());
            start = matcher.end();
        }
        return urls;
    }

    public static Set<String> extractUrls(CharSequence text, int start) {
        return findUrls(text, start);
    }

    public static Activity findActivity(Context context) {
        // Activity is itself a ContextWrapper, so the check sits inside the loop. The walk ends
        // with null at the first base context that is not a wrapper.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static Context unwrapContext(Context context) {
        Activity activity = findActivity(context);
        // When no activity is found, the context passed in is returned unchanged.
        return activity != null ? activity : context;
    }

    /** The nearest ancestor of the view of the given type, or null. */
    public static <T> T findParentOfType(View view, Class<T> type) {
        // The search starts at the view's parent, so the view itself never matches; a null view
        // gives null.
        ViewParent parent = view == null ? null : view.getParent();
        while (parent != null) {
            if (type.isInstance(parent)) {
                return type.cast(parent);
            }
            parent = parent.getParent();
        }
        return null;
    }

    public static <T> T getParentOfType(View view, Class<T> type) {
        return findParentOfType(view, type);
    }

    public static <T> T findParentOfClass(View view, Class<T> type) {
        return findParentOfType(view, type);
    }

    public static boolean containsChild(ViewGroup parent, View child) {
        // Only strict descendants count: passing the parent itself as the child gives false, as
        // does a null child.
        for (ViewParent p = child == null ? null : child.getParent(); p != null; p = p.getParent()) {
            if (p == parent) {
                return true;
            }
        }
        return false;
    }

    public static int[] getLocationOnScreen(View view) {
        return getViewLocation(view);
    }

    public static int[] getScreenLocation(View view) {
        return getViewLocation(view);
    }

    public static int[] getLocation(View view) {
        return getViewLocation(view);
    }

    /** The view's position relative to the ancestor, written into out when given. */
    public static int[] getLocationInAncestor(View view, View ancestor, int[] out) {
        int[] location = getViewLocation(view);
        // The result is the difference of two screen positions, so it works for any two views. For
        // example, a view at (100, 300) and an ancestor at (0, 200) give (100, 100).
        int[] ancestorLocation = getViewLocation(ancestor);
        if (out == null) {
            out = new int[2];
        }
        out[0] = location[0] - ancestorLocation[0];
        out[1] = location[1] - ancestorLocation[1];
        return out;
    }

    public static int[] getLocationRelativeTo(View view, View ancestor, int[] out) {
        return getLocationInAncestor(view, ancestor, out);
    }

    public static int[] getLocationInView(View view, View ancestor, int[] out) {
        return getLocationInAncestor(view, ancestor, out);
    }

    public static int[] getRelativeLocation(View view, View ancestor, int[] out) {
        return getLocationInAncestor(view, ancestor, out);
    }

    public static boolean isTouchInView(MotionEvent event, View view) {
        int[] location = getViewLocation(view);
        float x = event.getRawX();
        float y = event.getRawY();
        // Raw screen coordinates are compared, with the right and bottom edges excluded.
        return x >= location[0] && x < location[0] + view.getWidth() && y >= location[1] && y < location[1] + view.getHeight();
    }

    public static boolean isTouchInRect(MotionEvent event, Rect rect) {
        // The raw coordinates are truncated to ints before the test, and a null rect gives false.
        return rect != null && rect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    public static boolean isScreenOff(Context context) {
        android.os.PowerManager pm = (android.os.PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing power service counts as screen on.
        return pm != null && !pm.isInteractive();
    }

    public static boolean isScreenLocked(Context context) {
        android.app.KeyguardManager km = (android.app.KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.isKeyguardLocked();
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null id is turned into an empty string.
        return id == null ? "" : id;
    }

    public static String getDeviceId(Context context) {
        return getAndroidId(context);
    }

    /** The IMEI is not readable by apps on current Android; the Android id stands in. */
    public static String getImei(Context context) {
        return getAndroidId(context);
    }

    public static String getInstallDate(Context context) {
        try {
            long time = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            // The US locale keeps the digits ASCII, and the date is in the device's default time
            // zone.
            return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date(time));
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean hasNoInstallSource(Context context) {
        // A null installer means the package was not installed through an app store or any other
        // installer app.
        return context.getPackageManager().getInstallerPackageName(context.getPackageName()) == null;
    }

    public static File getCacheDirectory(Context context, String kind) {
        // Only the kind "external" picks external storage, and it falls back to the internal cache
        // when external storage is unavailable.
        File dir = "external".equals(kind) ? context.getExternalCacheDir() : context.getCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }

    /** A file in the named folder of the cache directory; the folder is made when missing. */
    public static File getCacheFile(Context context, String folder, String name) {
        File dir = new File(context.getCacheDir(), folder);
        // Only the folder is made; the returned file itself is not created.
        dir.mkdirs();
        return new File(dir, name);
    }

    public static File createFile(Context context, String folder, String name) {
        return getCacheFile(context, folder, name);
    }

    public static File getFile(Context context, String name) {
        // Unlike the three-argument form, this one makes no folder.
        return new File(context.getFilesDir(), name);
    }

    public static File getFile(Context context, String folder, String name) {
        File dir = new File(context.getFilesDir(), folder);
        dir.mkdirs();
        return new File(dir, name);
    }

    public static void assertNotOnMainThread(String where) {
        if (isMainThread()) {
            throw new IllegalStateException(where + " must not be called on the main thread");
        }
    }

    public static void assertNotMainThread(String where) {
        assertNotOnMainThread(where);
    }

    public static void ensureNotMainThread(String where) {
        assertNotOnMainThread(where);
    }

    public static void checkNotMainThread(String where) {
        assertNotOnMainThread(where);
    }

    public static void checkThread(String where) {
        assertNotOnMainThread(where);
    }

    /** True on the main thread; logs the caller otherwise. */
    public static boolean checkUiThread(String where) {
        // Unlike assertOnMainThread, this logs a warning and returns false instead of throwing.
        if (!isMainThread()) {
            android.util.Log.w("AndroidUtil", where + " called off the main thread");
            return false;
        }
        return true;
    }

    public static ThreadPoolExecutor createThreadPool(final String name) {
        final AtomicInteger count = new AtomicInteger();
        // The pool has at least two threads, with core size equal to max. With an unbounded queue,
        // extra tasks wait rather than adding threads. On an 8-core device there are 8 threads,
        // named name-1, name-2 and so on.
        int threads = Math.max(2, Runtime.getRuntime().availableProcessors());
        ThreadPoolExecutor executor = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>(),
                r -> new Thread(r, name + "-" + count.incrementAndGet()));
        // Idle threads, core ones included, end after 30 seconds. Replacements take the next
        // number, so names keep counting up.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    public static void applyPreferences(SharedPreferences.Editor editor) {
        // apply writes asynchronously and returns before the data reaches disk.
        editor.apply();
    }

    /** Remembers that the newbie guide with this id was shown. */
    public static void markGuideShown(int guideId) {
        // The key is "guide_shown_" plus the id; guide 3 is stored as "guide_shown_3".
        applyPreferences(flipboard.service.FlipboardManager.instance.settingsPrefs.edit().putBoolean("guide_shown_" + guideId, true));
    }

    /** Mixes the two colours half and half. */
    public static int blendColors(int first, int second) {
        return blendColors(first, second, 0.5f);
    }

    /** Mixes the colours; ratio is the share of the second. */
    public static int blendColors(int first, int second, float ratio) {
        // Each channel is truncated after weighting. White and black at 0.5 give 127 for red,
        // green and blue with alpha 255, and ratio 0.25 weights the first colour by 0.75.
        float inverse = 1f - ratio;
        return Color.argb((int) (Color.alpha(first) * inverse + Color.alpha(second) * ratio),
                (int) (Color.red(first) * inverse + Color.red(second) * ratio),
                (int) (Color.green(first) * inverse + Color.green(second) * ratio),
                (int) (Color.blue(first) * inverse + Color.blue(second) * ratio));
    }

    public static void setupPaint(Context context, Paint paint) {
        // The context argument is not used by the paint setup.
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
    }

    public static void setupTextPaint(Context context, Paint paint) {
        setupPaint(context, paint);
    }

    public static void configurePaint(Context context, Paint paint) {
        setupPaint(context, paint);
    }

    public static void initPaint(Context context, Paint paint) {
        setupPaint(context, paint);
    }

    public static void enableTextSmoothing(Paint paint) {
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
    }

    public static Intent createShareIntent(Context context, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // shareText passes a null subject.
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /** An intent sharing the image at imageUri together with the text. */
    public static Intent createShareIntent(Context context, String text, Uri imageUri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        // The read grant lets the receiving app open a content URI that it could not read
        // otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public static void shareText(Context context, String text) {
        Intent intent = createShareIntent(context, null, text);
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the chooser.
        context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void openUri(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Nothing happens when no app can open the URI.
        if (canResolveIntent(context, intent)) {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /** Adds the parameters to the URL's query. */
    public static String appendQueryParams(String url, Map<String, String> params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // appendQueryParameter encodes the values and adds to the existing query, so a key
            // already present gets a second value rather than a replacement.
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }

    /**
     * One of count equal side-by-side slices of the bitmap (index 0-based), after a centred crop to
     * the width/height ratio of the whole row.
     */
    public static Bitmap sliceBitmap(Bitmap bitmap, int count, int index, float widthOverHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // For a 1000x400 bitmap, count 3, index 1 and ratio 1.5: 1000 > 600, so the crop is
        // 600x400. The slice is 200 wide, left = 200 + 200 = 400 and top = 0. When the width does
        // not divide by count, the pixels left over at the right are dropped.
        if (width > height * widthOverHeight) {
            width = Math.round(height * widthOverHeight);
        } else {
            height = Math.round(width / widthOverHeight);
        }
        int sliceWidth = width / count;
        int left = (bitmap.getWidth() - width) / 2 + sliceWidth * index;
        return Bitmap.createBitmap(bitmap, left, (bitmap.getHeight() - height) / 2, sliceWidth, height);
    }

    /** The URL with every path segment equal to oldId replaced by newId; the query is kept. */
    public static String replaceUserId(String url, String oldId, String newId) {
        Uri uri = Uri.parse(url);
        // The path is cleared and rebuilt segment by segment, with the query and fragment kept.
        // For example, /users/42/feed with 42 replaced by 7 gives /users/7/feed.
        Uri.Builder builder = uri.buildUpon().path(null);
        for (String segment : uri.getPathSegments()) {
            builder.appendPath(segment.equals(oldId) ? newId : segment);
        }
        return builder.build().toString();
    }

    /** The other children of the container than the view, at every level down to it. */
    public static List<View> getOtherViews(View view, View container) {
        List<View> others = new ArrayList<>();
        View current = view;
        // At each level every sibling is collected, including the container's own children. If the
        // container is not an ancestor, the walk goes up to the root.
        while (current != null && current != container && current.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) current.getParent();
            for (int i = 0; i < parent.getChildCount(); i++) {
                if (parent.getChildAt(i) != current) {
                    others.add(parent.getChildAt(i));
                }
            }
            current = parent;
        }
        return others;
    }

    public static List<View> getSiblingViews(View view, View container) {
        return getOtherViews(view, container);
    }

    public static void setOtherViewsVisible(View view, View container, boolean visible) {
        for (View other : getOtherViews(view, container)) {
            // INVISIBLE keeps the other views' layout space, so only the chosen view appears to
            // change.
            other.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public static void setClipChildrenOnPath(View view, View container, boolean clip) {
        View current = view;
        while (current != null && current != container && current.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) current.getParent();
            // The loop also sets the container itself, because it is the parent at the last step.
            parent.setClipChildren(clip);
            current = parent;
        }
    }

    public static void applyText(TextView view, CharSequence text) {
        view.setText(text);
    }

    public static void applyTextResource(TextView view, int resId) {
        view.setText(resId);
    }

    public static void enterFullScreen(Activity activity) {
        // With sticky immersive mode, a swipe shows the bars briefly and they hide again.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void exitFullScreen(Activity activity) {
        // All system UI flags are cleared together, not only the ones set by enterFullScreen.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /** The web view's default user agent and the system's HTTP agent; either may be null. */
    public static kotlin.Pair<String, String> getUserAgents(Context context) {
        String webViewAgent;
        try {
            // A RuntimeException from the WebView provider gives null for the first element
            // instead of failing.
            webViewAgent = android.webkit.WebSettings.getDefaultUserAgent(context);
        } catch (RuntimeException e) {
            webViewAgent = null;
        }
        return new kotlin.Pair<>(webViewAgent, System.getProperty("http.agent"));
    }

    /** Logs the view and, indented, the views inside it, with their bounds. */
    public static void logViewDetails(View view, int indent) {
        StringBuilder prefix = new StringBuilder();
        for (int i = 0; i < indent; i++) {
            prefix.append("  ");
        }
        // Each level is indented by two spaces, and left and top are relative to the parent.
        android.util.Log.d("AndroidUtil", prefix + view.getClass().getSimpleName() + " [" + view.getLeft() + "," + view.getTop()
                + "][" + view.getWidth() + "x" + view.getHeight() + "] visibility=" + view.getVisibility());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The recursion goes as deep as the view tree.
                logViewDetails(group.getChildAt(i), indent + 1);
            }
        }
    }

    public static void sortByLocale(List<String> list, java.util.Locale locale) {
        // The list is sorted in place with the locale's Collator, so the order follows that
        // language's rules.
        java.util.Collections.sort(list, java.text.Collator.getInstance(locale));
    }

    /** Debug check (debugChecks on) on text about to be shown: a broken surrogate pair would draw as garbage. */
    public static void checkString(String text) {
        // A string with a lone surrogate changes on a UTF-8 round trip and throws here; any other
        // string comes back equal. Nothing is checked unless debugChecks is set.
        if (debugChecks && text != null && !text.equals(new String(text.getBytes(java.nio.charset.StandardCharsets.UTF_8), java.nio.charset.StandardCharsets.UTF_8))) {
            throw new IllegalArgumentException("Malformed string: " + text);
        }
    }

    public static void trace(String section) {
        // The section is opened and closed at once, leaving only an empty marker in the trace.
        android.os.Trace.beginSection(section);
        android.os.Trace.endSection();
    }

    public static void beginTraceSection(String section) {
        // The section stays open until android.os.Trace.endSection is called on the same thread.
        android.os.Trace.beginSection(section);
    }
}
