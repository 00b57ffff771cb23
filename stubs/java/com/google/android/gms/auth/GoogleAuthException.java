// Stand-in for Google Play services sign-in (com.google.android.gms; the code calls it by minified
// and internal names the served AARs do not have). Play services are taken to be missing on this
// device, so sign-in and the credential picker never succeed.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
