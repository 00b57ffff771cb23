// Stand-in for the OPPO HeyTap push SDK (not on Maven Central): the service base an app extends to
// get data messages. No HeyTap push server is reachable, so nothing calls processMessage here.
package com.heytap.msp.push.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.heytap.msp.push.mode.DataMessage;

public class DataMessageCallbackService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void processMessage(Context context, DataMessage message) {
    }
}
