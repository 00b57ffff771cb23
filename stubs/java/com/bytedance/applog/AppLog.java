// Stand-in for the ByteDance AppLog (Rangers) analytics SDK (vendor SDK, not on Maven Central):
// keeps what the app hands it (config, user id, header); events are sent nowhere. The one-letter names are the minified ones the caller uses.
package com.bytedance.applog;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class AppLog {
    private static InitConfig config;
    private static String userUniqueId;
    private static final Map<String, Object> header = new HashMap<>();

    private AppLog() {
    }

    /** init */
    public static synchronized void v(Context context, InitConfig initConfig) {
        config = initConfig;
    }

    /** setUserUniqueID */
    public static synchronized void P(String id) {
        userUniqueId = id;
    }

    /** setHeaderInfo */
    public static synchronized void L(Map<String, Object> info) {
        header.clear();
        if (info != null) header.putAll(info);
    }

    /** onEventV3 */
    public static synchronized void A(String event, JSONObject params) {
    }
}
