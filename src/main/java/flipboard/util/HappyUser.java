package flipboard.util;

import android.content.Context;
import android.content.SharedPreferences;

import flipboard.app.FlipboardApplication;

/**
 * Tells whether the user seems content with the app: someone who has opened it a few times and
 * read a number of articles. Such a user may be asked to rate the app. The counts are kept in the
 * app's own preferences.
 */
public class HappyUser {
    private static final String PREFS = "happy_user";
    private static final String KEY_LAUNCHES = "launch_count";
    private static final String KEY_DETAIL_VIEWS = "detail_view_count";
    private static final String KEY_PUBLISHED = "happy_user_published";
    static final int MIN_LAUNCHES = 5;
    static final int MIN_DETAIL_VIEWS = 10;

    private static SharedPreferences prefs() {
        return FlipboardApplication.instance.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void recordAppLaunch() {
        SharedPreferences prefs = prefs();
        prefs.edit().putInt(KEY_LAUNCHES, prefs.getInt(KEY_LAUNCHES, 0) + 1).apply();
    }

    public static void incrementDetailViews() {
        SharedPreferences prefs = prefs();
        prefs.edit().putInt(KEY_DETAIL_VIEWS, prefs.getInt(KEY_DETAIL_VIEWS, 0) + 1).apply();
    }

    public static boolean isHappyUser() {
        SharedPreferences prefs = prefs();
        return prefs.getInt(KEY_LAUNCHES, 0) >= MIN_LAUNCHES && prefs.getInt(KEY_DETAIL_VIEWS, 0) >= MIN_DETAIL_VIEWS;
    }

    /** Logs, once, that the user has become a happy user. */
    public static void publishHappyUserEvent() {
        SharedPreferences prefs = prefs();
        if (isHappyUser() && !prefs.getBoolean(KEY_PUBLISHED, false)) {
            prefs.edit().putBoolean(KEY_PUBLISHED, true).apply();
            Log.main.info("happy user");
        }
    }
}
