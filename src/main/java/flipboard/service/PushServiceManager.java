/*
 * Base class for the app's push providers. It holds the context and a shared logger, and
 * isRegistrationAllowed decides whether a user may be registered at all. The static stop and start
 * methods act on JPush and MiPush together, whichever subclass is in use.
 */
package flipboard.service;

import android.content.Context;
import androidx.annotation.NonNull;

import cn.jpush.android.api.JPushInterface;
import com.xiaomi.mipush.sdk.MiPushClient;

import flipboard.app.FlipboardApplication;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

public abstract class PushServiceManager {
    public static Log log = Log.getLog("push notification", FlipboardUtil.isLoggingEnabled());
    /**
     * Defaults to true, so logged-out users are registered too unless this is changed.
     */
    protected static boolean registerByDefault = true;
    public Context context;

    public PushServiceManager(Context context) {
        this.context = context;
    }

    public abstract void syncUser(@NonNull User user);

    public abstract void removeUser(@NonNull User user);

    public abstract void reportClick(String messageId);

    public abstract boolean isAliasEnabled();

    /** Pauses JPush and Mi push delivery, as while the app is limited in the background; startPushServices resumes it. */
    public static void stopPushServices() {
        JPushInterface.stopPush(FlipboardApplication.instance);
        MiPushClient.pausePush(FlipboardApplication.instance, null);
    }

    public static void startPushServices() {
        JPushInterface.resumePush(FlipboardApplication.instance);
        MiPushClient.resumePush(FlipboardApplication.instance, null);
    }

    protected static boolean isRegistrationAllowed(@NonNull User user) {
        // Push must not be disabled and the user must be non-null. A logged-in user then always
        // qualifies, and a logged-out one only while registerByDefault is true.
        return !FlipboardManager.instance.pushDisabled && user != null && (user.isLoggedIn() || registerByDefault);
    }
}
