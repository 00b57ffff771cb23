package flipboard.service;

import androidx.annotation.Nullable;

import com.facebook.CallbackManager;

import flipboard.toolbox.JavaUtil;

import java.util.List;

/**
 * Facebook login state: the read permissions come from the config's comma-separated list.
 */
public class FacebookApiHelper {
    public final List<String> permissions =
            JavaUtil.asList(FlipboardManager.instance.getConfig().FacebookSingleSignOnReadPermissions.split(","));
    public CallbackManager callbackManager = CallbackManager.Factory.create();

    public interface LoginResultHandler {
        void onSuccess(@Nullable String token);

        void onFailure();
    }

}
