// Stand-in for Google Play services sign-in (com.google.android.gms; the code calls it by minified
// and internal names the served AARs do not have). Play services are taken to be missing on this
// device, so sign-in and the credential picker never succeed. zzx is Play services' internal Preconditions: a = checkNotNull, b = checkArgument.
package com.google.android.gms.common.internal;

public final class zzx {
    private zzx() {
    }

    public static <T> T a(T reference) {
        if (reference == null) throw new NullPointerException();
        return reference;
    }

    public static <T> T a(T reference, Object errorMessage) {
        if (reference == null) throw new NullPointerException(String.valueOf(errorMessage));
        return reference;
    }

    public static void b(boolean expression, Object errorMessage) {
        if (!expression) throw new IllegalArgumentException(String.valueOf(errorMessage));
    }
}
