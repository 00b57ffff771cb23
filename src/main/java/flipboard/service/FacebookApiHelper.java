/*
 * Holds the Facebook login setup: the read permissions from the app config's comma-separated list,
 * a CallbackManager, and a callback adapter. The adapter reduces a login result to an access token
 * string for a LoginResultHandler.
 */
package flipboard.service;

import androidx.annotation.Nullable;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import flipboard.toolbox.JavaUtil;

import java.util.List;

public class FacebookApiHelper {
    /**
     * Splitting keeps the order of the config string, so email,public_profile gives two
     * permissions. The config is read when the helper is constructed.
     */
    public final List<String> permissions =
            JavaUtil.asList(FlipboardManager.instance.getConfig().FacebookSingleSignOnReadPermissions.split(","));
    public CallbackManager callbackManager = CallbackManager.Factory.create();

    public interface LoginResultHandler {
        /**
         * token is null when the login result or its access token was missing.
         */
        void onSuccess(@Nullable String token);

        void onFailure();
    }

    /**
     * Errors go to onFailure. onCancel calls neither handler method, so a cancelled login produces
     * no callback at all.
     */
    public static class LoginCallback implements FacebookCallback {
        final FacebookApiHelper helper;
        final FacebookApiHelper.LoginResultHandler handler;

        public LoginCallback(FacebookApiHelper apiHelper, FacebookApiHelper.LoginResultHandler handler) {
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
}
