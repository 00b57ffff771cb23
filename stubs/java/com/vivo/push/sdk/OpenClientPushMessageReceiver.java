// Stand-in for the vivo push SDK (not on Maven Central): the receiver base an app extends to get
// its reg ID and notification clicks. No vivo push server is reachable, so no broadcast arrives
// and onReceive has nothing to hand on.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
    }

    public void onReceiveRegId(Context context, String regId) {
    }
}
