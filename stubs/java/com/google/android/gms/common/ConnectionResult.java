// Stand-in for Google Play services sign-in (com.google.android.gms; the code calls it together
// with Plus, which is not served). Play services are taken to be missing on this
// device, so sign-in and the credential picker never succeed.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    private final int statusCode;

    public ConnectionResult(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getErrorCode() {
        return statusCode;
    }
}
