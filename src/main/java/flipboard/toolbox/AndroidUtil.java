package flipboard.toolbox;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/** Helpers for the Android main thread, views and the package. */
public class AndroidUtil {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static boolean isMainThread() {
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
        if (isMainThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static void postDelayed(long delayMillis, Runnable runnable) {
        mainHandler.postDelayed(runnable, delayMillis);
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
            return "";
        }
    }
}
