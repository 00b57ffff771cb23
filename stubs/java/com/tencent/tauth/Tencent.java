// Stand-in for the Tencent QQ open SDK (not on Maven Central): it cannot reach QQ or its web
// sign-in, so isQQInstalled only looks for the QQ package, and login and share report an error
// through the listener (never a success). No request is ever pending, so onActivityResultData
// handles nothing.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Tencent {
    private static final int ERROR_UNAVAILABLE = -6;
    private static final String UNAVAILABLE = "QQ connect is not available in this build";

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public static void setIsPermissionGranted(boolean granted, String model) {
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        if (listener != null) listener.onError(new UiError(ERROR_UNAVAILABLE, UNAVAILABLE, null));
        return ERROR_UNAVAILABLE;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (listener != null) listener.onError(new UiError(ERROR_UNAVAILABLE, UNAVAILABLE, null));
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        if (listener != null) listener.onError(new UiError(ERROR_UNAVAILABLE, UNAVAILABLE, null));
    }
}
