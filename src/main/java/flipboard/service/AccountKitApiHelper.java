/*
 * Wraps phone-number login through Facebook Account Kit. The constructor initializes the SDK with
 * the application context, startLogin opens the Account Kit activity for a phone login that
 * returns a token, and the static getters read that token back from the result intent given to
 * onActivityResult. The three static getters return the same value.
 */
package flipboard.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.LoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;

public class AccountKitApiHelper {
    public AccountKitApiHelper(@NonNull Context context) {
        AccountKit.initialize(context.getApplicationContext());
    }

    @Nullable
    public static String getAccessToken(@Nullable Intent data) {
        return getAccessTokenFromIntent(data);
    }

    public static String getTokenFromResult(@Nullable Intent data) {
        return getAccessTokenFromIntent(data);
    }

    public static String getAccessTokenFromIntent(@Nullable Intent data) {
        // Returns null when there is no intent, no login result, an error, a cancelled login or no
        // token.
        if (data == null)
            return null;

        String phoneNumberAccessToken = null;
        LoginResult loginResult = data.getParcelableExtra("account_kit_log_in_result");
        if (loginResult != null) {
            if (loginResult.getError() == null && !loginResult.wasCancelled()) {
                AccessToken accessToken = loginResult.getAccessToken();
                if (accessToken != null) {
                    phoneNumberAccessToken = accessToken.getToken();
                }
            }
        }
        return phoneNumberAccessToken;
    }

    public void startLogin(Activity activity, final int requestCode) {
        if (AccountKit.getCurrentAccessToken() != null) {
            // if they are already logged in clear their session
            AccountKit.logOut();
        }
        // Phone login with the TOKEN response type makes the result carry an access token, which
        // getAccessTokenFromIntent reads.
        final AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder = new AccountKitConfiguration.AccountKitConfigurationBuilder(
                LoginType.PHONE,
                AccountKitActivity.ResponseType.TOKEN
        );

        configurationBuilder.setTitleType(AccountKitActivity.TitleType.APP_NAME);

        AccountKitConfiguration configuration = configurationBuilder.build();
        Intent intent = new Intent(activity, AccountKitActivity.class)
                .putExtra("com.facebook.accountkit.sdk.ACCOUNT_KIT_ACTIVITY_CONFIGURATION", configuration);
        // The result intent arrives in onActivityResult with this requestCode and is passed to
        // getAccessTokenFromIntent.
        activity.startActivityForResult(intent, requestCode);
    }
}
