// Stand-in for the Zhuge analytics SDK (com.zhuge.analysis, not on Maven Central): keeps who the
// user is; events are sent nowhere.
package com.zhuge.analysis.stat;

import android.content.Context;

import java.util.Map;

public class ZhugeSDK {
    private static final ZhugeSDK INSTANCE = new ZhugeSDK();
    private String distinctId;

    public static ZhugeSDK getInstance() {
        return INSTANCE;
    }

    public void identify(Context context, String distinctId, Map<String, ?> properties) {
        this.distinctId = distinctId;
    }

    public void track(Context context, String eventName, Map<String, ?> properties) {
    }
}
