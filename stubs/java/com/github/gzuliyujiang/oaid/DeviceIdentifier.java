// Stand-in for the Android_CN_OAID library (com.github.gzuliyujiang:oaid, served by JitPack, not
// Maven Central): only the member the ad request builder calls. No device id is read; the OAID is
// reported as unavailable.
package com.github.gzuliyujiang.oaid;

import android.content.Context;

public final class DeviceIdentifier {
    private DeviceIdentifier() {
    }

    /** Returns the OAID, or "" when it is unavailable (always, here). */
    public static String getOAID(Context context) {
        return "";
    }
}
