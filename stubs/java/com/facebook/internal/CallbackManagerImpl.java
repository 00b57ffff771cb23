// Stand-in for the Facebook Android SDK (com.facebook, see FacebookCallback): the callback manager,
// holding the login callback registered with it.
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

public final class CallbackManagerImpl implements CallbackManager {
    private FacebookCallback<?> loginCallback;

    public void registerLoginCallback(FacebookCallback<?> callback) {
        loginCallback = callback;
    }

    public FacebookCallback<?> getLoginCallback() {
        return loginCallback;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
