// Stand-in for the Xiaomi push SDK (not on Maven Central): one of the services the SDK runs in the
// app's process. Nothing starts it here; the app only stops it.
package com.xiaomi.mipush.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MessageHandleService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
