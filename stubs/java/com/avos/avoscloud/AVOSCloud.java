// Stand-in for the LeanCloud (AVOS) Android SDK (not on Maven Central): setup only, no server.
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {
    public static void initialize(Context context, String applicationId, String clientKey) {
    }
}
