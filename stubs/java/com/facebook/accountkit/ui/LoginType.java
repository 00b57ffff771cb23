// Stand-in for Facebook Account Kit (com.facebook.accountkit, see AccessToken): how to sign in.
package com.facebook.accountkit.ui;

public enum LoginType {
    EMAIL, PHONE
}
