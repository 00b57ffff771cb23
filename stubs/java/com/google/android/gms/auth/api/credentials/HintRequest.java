// Stand-in for Google Play services sign-in (com.google.android.gms; the code calls it by minified
// and internal names the served AARs do not have). Play services are taken to be missing on this
// device, so sign-in and the credential picker never succeed. The builder's a (email hint), b (phone hint), c (account types) and d (picker
// config) are its minified fields.
package com.google.android.gms.auth.api.credentials;

public final class HintRequest {
    private final boolean emailAddressIdentifierSupported;
    private final boolean phoneNumberIdentifierSupported;
    private final String[] accountTypes;
    private final CredentialPickerConfig hintPickerConfig;

    public HintRequest(Builder builder, byte unused) {
        emailAddressIdentifierSupported = builder.a;
        phoneNumberIdentifierSupported = builder.b;
        accountTypes = builder.c;
        hintPickerConfig = builder.d;
    }

    public static final class Builder {
        public boolean a;
        public boolean b;
        public String[] c;
        public CredentialPickerConfig d = new CredentialPickerConfig.Builder().a();
    }
}
