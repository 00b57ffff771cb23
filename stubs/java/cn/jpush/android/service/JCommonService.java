// Stand-in for the JPush Android SDK (cn.jpush, not on Maven Central): the service an app declares
// so the SDK can keep its connection alive. Nothing binds to it here.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
