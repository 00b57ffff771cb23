// Stand-in for the JPush Android SDK (cn.jpush; not on Maven Central: io.github.jpush:jiguang-sdk
// there is JPush's server-side REST client, without these classes). No push service can be reached,
// so init registers nothing and no tag or alias result ever comes back to a JPushMessageReceiver;
// the tags and alias set are kept in memory. Stop and resume are accepted without effect.
package cn.jpush.android.api;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public final class JPushInterface {
    private static final Set<String> tags = new LinkedHashSet<>();
    private static String alias;
    private static boolean debugMode;

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
    }

    public static synchronized void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
    }

    public static synchronized void deleteAlias(Context context, int sequence) {
        alias = null;
    }

    public static void stopPush(Context context) {
    }

    public static void resumePush(Context context) {
    }

    public static synchronized void addTags(Context context, int sequence, Set<String> newTags) {
        if (newTags != null) tags.addAll(newTags);
    }

    public static synchronized void deleteTags(Context context, int sequence, Set<String> oldTags) {
        if (oldTags != null) tags.removeAll(oldTags);
    }

    public static void getAllTags(Context context, int sequence) {
    }

    public static void reportNotificationOpened(Context context, String msgId) {
    }

    public static void reportNotificationOpened(Context context, String msgId, byte whichPushSDK) {
    }
}
