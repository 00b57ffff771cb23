// Stand-in for the legacy Google Cloud Messaging client library (gcm.jar, com.google.android.gcm;
// not on Maven Central): the service GCM hands registrations, messages and errors. GCM cannot be
// reached, so nothing is ever handed to it by GCM itself; an intent with GCM's actions (RECEIVE,
// REGISTRATION) is dispatched as the library does.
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
        if (intent == null) return;
        if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            onMessage(this, intent);
        } else if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
            if (intent.getStringExtra("error") != null) onError(intent.getStringExtra("error"));
            else if (intent.getStringExtra("unregistered") != null) onUnregistered(intent.getStringExtra("unregistered"));
            else onRegistered(intent.getStringExtra("registration_id"));
        }
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(String errorId);

    protected abstract void onRegistered(String registrationId);

    protected abstract void onUnregistered(String registrationId);

    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }
}
