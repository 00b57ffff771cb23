// Stand-in for Facebook Account Kit (com.facebook.accountkit, see AccessToken): its session.
// l = initialize, i = getCurrentAccessToken, q = logOut (minified names the caller uses). No
// sign-in ever succeeds here, so there is never a current token.
package com.facebook.accountkit;

import android.content.Context;

public final class AccountKit {
    private static AccessToken currentAccessToken;

    private AccountKit() {
    }

    public static void l(Context context) {
    }

    public static AccessToken i() {
        return currentAccessToken;
    }

    public static void q() {
        currentAccessToken = null;
    }
}
