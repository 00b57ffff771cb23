// Stand-in for the Facebook Android SDK (com.facebook, see FacebookCallback): what a successful
// login hands its callback; a is the token under its minified name.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    public final AccessToken accessToken;
    public final AccessToken a;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
        this.a = accessToken;
    }
}
