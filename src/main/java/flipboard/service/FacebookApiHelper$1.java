package flipboard.service;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

/**
 * Login callback: success passes the access token string, or null when the result or token is
 * missing.
 */
public class FacebookApiHelper$1 implements FacebookCallback {
    final FacebookApiHelper helper;
    final FacebookApiHelper.LoginResultHandler handler;

    public FacebookApiHelper$1(FacebookApiHelper apiHelper, FacebookApiHelper.LoginResultHandler handler) {
        helper = apiHelper;
        this.handler = handler;
    }

    @Override
    public final void onSuccess(Object obj) {
        LoginResult result = (LoginResult) obj;
        String token = null;
        if (result != null) {
            AccessToken accessToken = result.accessToken;
            if (accessToken != null) {
                token = accessToken.token;
            }
        }
        handler.onSuccess(token);
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onError() {
        handler.onFailure();
    }
}
