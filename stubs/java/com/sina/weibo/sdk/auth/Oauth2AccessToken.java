// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk; the served io.github.sinaweibosdk:core
// 11.x has another API): the token a Weibo sign-in gives, with the signed-in user's uid.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
    private String uid = "";
    private String accessToken = "";
    private String refreshToken = "";
    private long expiresTime;

    public Oauth2AccessToken() {
    }

    public Oauth2AccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        setExpiresIn(expiresIn);
    }

    /** The token in the extras of Weibo's sign-in result, or null when it holds none. */
    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        if (bundle == null) return null;
        Oauth2AccessToken token = new Oauth2AccessToken(bundle.getString("access_token"), bundle.getString("expires_in"));
        token.setUid(bundle.getString("uid", ""));
        token.setRefreshToken(bundle.getString("refresh_token", ""));
        return token;
    }

    public boolean isSessionValid() {
        return accessToken != null && !accessToken.isEmpty();
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return accessToken;
    }

    public void setToken(String token) {
        this.accessToken = token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }

    public void setExpiresIn(String expiresIn) {
        if (expiresIn != null && !expiresIn.isEmpty() && !"0".equals(expiresIn)) {
            setExpiresTime(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L);
        }
    }
}
