// Stand-in for the Facebook Android SDK (com.facebook, see FacebookCallback): starts a Facebook
// login. Facebook cannot be reached from this build, so every login started ends at once in the
// registered callback's onError.
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.FragmentWrapper;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private CallbackManagerImpl callbackManager;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        this.callbackManager = (CallbackManagerImpl) callbackManager;
        this.callbackManager.registerLoginCallback(callback);
    }

    public static boolean isPublishPermission(String permission) {
        return permission != null && (permission.startsWith("publish") || permission.startsWith("manage")
                || "ads_management".equals(permission) || "create_event".equals(permission) || "rsvp_event".equals(permission));
    }

    public static void validateReadPermissions(Collection<String> permissions) {
        if (permissions == null) return;
        for (String permission : permissions) {
            if (isPublishPermission(permission)) {
                throw new FacebookException(String.format("Cannot pass a publish or manage permission (%s) to a request for read authorization", permission));
            }
        }
    }

    public LoginClient.Request createLoginRequest(Collection<String> permissions) {
        return new LoginClient.Request(permissions);
    }

    /**
     * Both arguments are ignored. No login screen is launched through the delegate, and the
     * request's permissions are never read, whereas the Facebook SDK starts its login activity
     * from them. If no callback is registered, the call does nothing.
     */
    public void startLogin(StartActivityDelegate delegate, LoginClient.Request request) {
        final FacebookCallback<?> callback = callbackManager == null ? null : callbackManager.getLoginCallback();
        if (callback != null) new Handler(Looper.getMainLooper()).post(callback::onError);
    }

    public interface StartActivityDelegate {
    }

    public static class FragmentStartActivityDelegate implements StartActivityDelegate {
        private final FragmentWrapper fragment;

        public FragmentStartActivityDelegate(FragmentWrapper fragment) {
            this.fragment = fragment;
        }
    }
}
