// Stand-in for the Huawei HMS push SDK (not on Maven Central): hands out a push token made on
// this device, as no HMS push server is reachable. deleteToken forgets it.
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

import java.util.UUID;

public class HmsInstanceId {
    private static final HmsInstanceId INSTANCE = new HmsInstanceId();
    private static String token;

    public static HmsInstanceId getInstance(Context context) {
        return INSTANCE;
    }

    public synchronized String getToken(String appId, String scope) throws ApiException {
        if (token == null) token = UUID.randomUUID().toString().replace("-", "");
        return token;
    }

    public synchronized void deleteToken(String appId, String scope) throws ApiException {
        token = null;
    }
}
