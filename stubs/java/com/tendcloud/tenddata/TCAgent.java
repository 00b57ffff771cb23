// Stand-in for the TalkingData analytics SDK (com.tendcloud.tenddata, not on Maven Central): keeps
// the global properties it is given; pages and events are sent nowhere.
package com.tendcloud.tenddata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class TCAgent {
    private static final Map<String, Object> globalKV = new HashMap<>();

    public static synchronized void setGlobalKV(String key, Object value) {
        globalKV.put(key, value);
    }

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }
}
