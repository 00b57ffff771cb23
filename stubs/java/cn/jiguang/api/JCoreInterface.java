// Stand-in for JCore, the core of the JPush Android SDK (cn.jiguang, not on Maven Central): its
// debug and wake-up switches.
package cn.jiguang.api;

import android.content.Context;

public final class JCoreInterface {
    private static boolean debugMode;
    private static boolean wakeEnable = true;

    private JCoreInterface() {
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void setWakeEnable(Context context, boolean enable) {
        wakeEnable = enable;
    }
}
