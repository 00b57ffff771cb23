// Stand-in for the vivo push SDK (not on Maven Central): no vivo push server is reachable, so the
// reg ID is made on this device and every request is answered through its listener at once.
// Requests before initialize (or without privacy consent) fail, as with the real SDK.
package com.vivo.push;

import android.content.Context;

import com.vivo.push.listener.IPushQueryActionListener;
import com.vivo.push.util.VivoPushException;

import java.util.UUID;

public class PushClient {
    private static final PushClient INSTANCE = new PushClient();
    private boolean initialized;
    private String regId;

    public static PushClient getInstance(Context context) {
        return INSTANCE;
    }

    public synchronized void initialize(PushConfig config) throws VivoPushException {
        if (config == null || !config.isAgreePrivacyStatement()) {
            throw new VivoPushException("privacy statement not agreed");
        }
        initialized = true;
    }

    public boolean isSupport() {
        return true;
    }

    public void turnOnPush(IPushActionListener listener) {
        answer(listener);
    }

    public void turnOffPush(IPushActionListener listener) {
        answer(listener);
    }

    public void bindAlias(String alias, IPushActionListener listener) {
        answer(listener);
    }

    public void unBindAlias(String alias, IPushActionListener listener) {
        answer(listener);
    }

    public void setTopic(String topic, IPushActionListener listener) {
        answer(listener);
    }

    public void delTopic(String topic, IPushActionListener listener) {
        answer(listener);
    }

    public void getRegId(IPushQueryActionListener listener) {
        String id;
        synchronized (this) {
            if (!initialized) {
                listener.onFail(-1);
                return;
            }
            if (regId == null) regId = UUID.randomUUID().toString().replace("-", "");
            id = regId;
        }
        listener.onSuccess(id);
    }

    private void answer(IPushActionListener listener) {
        boolean ok;
        synchronized (this) {
            ok = initialized;
        }
        if (listener != null) listener.onStateChanged(ok ? 0 : -1);
    }
}
