// Stand-in for the Facebook Android SDK (com.facebook, see FacebookCallback): what a successful
// login hands its callback.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    public final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }
}
