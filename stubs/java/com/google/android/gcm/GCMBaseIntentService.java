// Stand-in for the legacy Google Cloud Messaging client library (gcm.jar, com.google.android.gcm;
// not on Maven Central): the service GCM hands registrations, messages and errors. GCM cannot be
// reached, so nothing is ever handed to it. a = onError, b = onRegistered, c = onUnregistered are
// the minified names the subclass implements.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
    private final String[] senderIds;

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + (senderIds.length > 0 ? senderIds[0] : ""));
        this.senderIds = senderIds;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void a(String errorId);

    protected abstract void b(String registrationId);

    protected abstract void c(String registrationId);

    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }
}
