// Stand-in for the vivo push SDK (not on Maven Central): its internal log (t, minified);
// a(tag, error) logs an error.
package com.vivo.push.util;

import android.util.Log;

public final class t {
    private t() {
    }

    public static int a(String tag, Throwable throwable) {
        return Log.e("VivoPush." + tag, Log.getStackTraceString(throwable));
    }
}
