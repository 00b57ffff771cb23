// Stand-in for the ByteDance AppLog (Rangers) analytics SDK (vendor SDK, not on Maven Central):
// keeps what the app hands it (config, user id, header); events are sent nowhere.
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

    public static synchronized void init(Context context, InitConfig initConfig) {
        config = initConfig;
    }

    public static synchronized void setUserUniqueID(String id) {
        userUniqueId = id;
    }

    public static synchronized void setHeaderInfo(Map<String, Object> info) {
        header.clear();
        if (info != null) header.putAll(info);
    }

    public static synchronized void onEventV3(String event, JSONObject params) {
    }
}
