// Stand-in for the Huawei HMS push SDK (not on Maven Central): no HMS push server is reachable, so
// topic and on/off requests are accepted on this device and their tasks finish at once.
package com.huawei.hms.push;

import android.content.Context;

import com.huawei.hmf.tasks.Task;

public class HmsMessaging {
    private static final HmsMessaging INSTANCE = new HmsMessaging();

    public static HmsMessaging getInstance(Context context) {
        return INSTANCE;
    }

    public Task<Void> subscribe(String topic) {
        return new Task<>(null, null);
    }

    public Task<Void> unsubscribe(String topic) {
        return new Task<>(null, null);
    }

    public Task<Void> turnOnPush() {
        return new Task<>(null, null);
    }

    public Task<Void> turnOffPush() {
        return new Task<>(null, null);
    }
}
