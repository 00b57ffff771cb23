package flipboard.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Entry to the in-app help desk. This build has no help desk SDK, so help is reported as not
 * enabled, the help screens do not open and help-desk pushes are not taken.
 */
public class HelpshiftHelper {

    public static boolean isEnabled() {
        return false;
    }

    public static void showHelp(Activity activity, String link) {
    }

    public static void showContextualHelp(Activity activity, String helpId) {
    }

    public static void showChat(Activity activity, String from) {
    }

    /** True when the push was the help desk's; it never is here. */
    public static boolean handlePushMessage(Context context, Intent intent) {
        return false;
    }

    public static void onPushRegistered(Context context) {
    }
}
