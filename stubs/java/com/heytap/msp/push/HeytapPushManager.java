// Stand-in for the OPPO HeyTap push SDK (not on Maven Central): no HeyTap push server is reachable,
// so register answers through the callback with a register ID made on this device, and pause,
// resume and clear are accepted without effect (no pushed notifications exist to clear).
package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.UUID;

public class HeytapPushManager {
    private static String registerID;

    public static void init(Context context, boolean debugMode) {
    }

    public static boolean isSupportPush(Context context) {
        return true;
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        String id;
        synchronized (HeytapPushManager.class) {
            if (registerID == null) registerID = UUID.randomUUID().toString().replace("-", "");
            id = registerID;
        }
        if (callback != null) callback.onRegister(0, id, context.getPackageName(), null);
    }

    public static synchronized String getRegisterID() {
        return registerID;
    }

    public static synchronized void setRegisterID(String id) {
        registerID = id;
    }

    public static void pausePush() {
    }

    public static void resumePush() {
    }

    public static void clearNotifications() {
    }
}
