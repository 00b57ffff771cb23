// Stand-in for Facebook Account Kit (com.facebook.accountkit, see AccessToken): its session. No
// sign-in ever succeeds here, so there is never a current token.
package com.facebook.accountkit;

import android.content.Context;

public final class AccountKit {
    private static AccessToken currentAccessToken;

    private AccountKit() {
    }

    public static void initialize(Context context) {
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void logOut() {
        currentAccessToken = null;
    }
}
