// Stand-in for the Xiaomi push SDK (not on Maven Central): the service that holds the connection to
// Xiaomi's push servers. Nothing starts it here; the app only stops it.
package com.xiaomi.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class XMPushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
