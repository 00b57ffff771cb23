/*
 * Wraps Google Play services sign-in for one activity. The constructor builds an auto-managed
 * GoogleApiClient with the credentials, sign-in (email scope and id) and Plus APIs. If Play
 * services are unusable or the connection fails, it runs the given runnable instead.
 * showCredentialHintPicker starts the hint picker through that client, and credentialFromIntent
 * turns the returned Intent into a UserCredential. signOut ends the sign-in session and clears the
 * cached access token.
 */
package flipboard.service;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.plus.Plus;

import java.io.IOException;

public class GoogleApiHelper {
    public GoogleSignInAccount account;
    public String accessToken;
    public GoogleApiClient apiClient;

    public GoogleApiHelper(FragmentActivity activity, final Runnable runnable) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        // Only two availability codes let setup continue. Any other code runs the runnable and
        // leaves apiClient null, which signOut and showCredentialHintPicker both check.
        if (resultCode != 0 && resultCode != 2) {
            runnable.run();
            return;
        }

        // The same runnable reports a later connection failure, so callers have one fallback path
        // for both cases.
        GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public final void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                runnable.run();
            }
        };

        GoogleSignInOptions.Builder builder = 
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        // The email scope is added to the default sign-in, and requestId also asks for the account
        // id.
        builder.scopes.add(GoogleSignInOptions.EMAIL_SCOPE);
        GoogleSignInOptions opts = builder.requestId().build();

        GoogleApiClient.Builder apiClientBuilder = new GoogleApiClient.Builder(activity);
        Preconditions.checkArgument(true, "clientId must be non-negative");
        // Auto-manage with the activity and client id 0 ties connecting and disconnecting to the
        // activity's lifecycle, so no explicit connect call is needed.
        apiClientBuilder.autoManageClientId = 0;
        apiClientBuilder.autoManageActivity = Preconditions.checkNotNull(activity, "Null activity is not permitted.");
        apiClientBuilder.connectionFailedListener = onConnectionFailedListener;
        GoogleApiClient client = apiClientBuilder.addApi(Auth.CREDENTIALS_API).addApi(Auth.GOOGLE_SIGN_IN_API, opts)
                .addApi(Plus.API).build();
        apiClient = client;
    }


    public final void signOut(Context context) {
        // The Google sign-out is sent only over a connected client. The token is cleared
        // independently.
        if (apiClient != null && apiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(apiClient);
        }
        if (accessToken != null) {
            try {
                // clearToken can fail with an auth or IO error. The error is only printed, and the
                // field is set to null anyway.
                GoogleAuthUtil.clearToken(context, accessToken);
            } catch (GoogleAuthException | IOException e) {
                e.printStackTrace();
            }
            accessToken = null;
        }
    }

    public final boolean showCredentialHintPicker(Activity activity, boolean allowAddAccount) {
        HintRequest.Builder requestBuilder = new HintRequest.Builder();
        CredentialPickerConfig.Builder configBuilder = new CredentialPickerConfig.Builder();
        // allowAddAccount controls the add-account button, and the cancel button is always shown.
        configBuilder.showAddAccountButton = allowAddAccount;
        configBuilder.showCancelButton = true;
        CredentialPickerConfig config = configBuilder.build();

        requestBuilder.hintPickerConfig = Preconditions.checkNotNull(config);
        // Requesting email identifiers and Google accounts satisfies the at-least-one-method check
        // below.
        requestBuilder.emailAddressIdentifierSupported = true;
        requestBuilder.accountTypes = new String[]{"https://accounts.google.com"};
        if (requestBuilder.accountTypes == null) {
            requestBuilder.accountTypes = new String[0];
        }
        if (!(requestBuilder.emailAddressIdentifierSupported || requestBuilder.phoneNumberIdentifierSupported || requestBuilder.accountTypes.length != 0)) {
            throw new IllegalStateException("At least one authentication method must be specified");
        }

        // Without a client, left null by a failed availability check, no picker is shown and the
        // method returns false.
        if (apiClient == null) {
            return false;
        }
        HintRequest request = new HintRequest(requestBuilder, (byte) 0);
        PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(apiClient, request);

        boolean result = false;
        try {
            // The picker result arrives in the activity's onActivityResult under this request
            // code. Its data is meant for credentialFromIntent.
            activity.startIntentSenderForResult(intent.getIntentSender(), 8942, null, 0, 0, 0);
            // true means only that the picker was started, not that a credential was chosen.
            result = true;
        } catch (IntentSender.SendIntentException e) {
        }
        return result;
    }

    @NonNull
    public static UserCredential credentialFromIntent(@Nullable Intent intent) {
        // A null Intent gives a UserCredential with null id and password and hasPassword false.
        if (intent != null) {
            Credential credential = (Credential) intent.getParcelableExtra("com.google.android.gms.credentials.Credential");
            return new UserCredential(credential);
        } else {
            return new UserCredential(null);
        }
    }

    public interface AccessTokenResultHandler {
        void onTokenReceived(String token);

        void onResolutionNeeded(Intent intent);
    }

    /**
     * The fields keep their default values when no credential is present.
     */
    public static class UserCredential {
        public String accountId;
        public String password;
        public boolean hasPassword;

        UserCredential(Credential credential) {
            if (credential != null) {
                accountId = credential.id;
                password = credential.password;
                // The credential counts as having a password when its id token list is not empty.
                hasPassword = !credential.idTokens.isEmpty();
            }
        }
    }
}
