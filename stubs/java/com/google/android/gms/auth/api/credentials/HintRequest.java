// Stand-in for Google Play services sign-in (com.google.android.gms; the code calls it together
// with Plus, which is not served). Play services are taken to be missing on this
// device, so sign-in and the credential picker never succeed.
package com.google.android.gms.auth.api.credentials;

public final class HintRequest {
    private final boolean emailAddressIdentifierSupported;
    private final boolean phoneNumberIdentifierSupported;
    private final String[] accountTypes;
    private final CredentialPickerConfig hintPickerConfig;

    public HintRequest(Builder builder, byte unused) {
        emailAddressIdentifierSupported = builder.emailAddressIdentifierSupported;
        phoneNumberIdentifierSupported = builder.phoneNumberIdentifierSupported;
        accountTypes = builder.accountTypes;
        hintPickerConfig = builder.hintPickerConfig;
    }

    public static final class Builder {
        public boolean emailAddressIdentifierSupported;
        public boolean phoneNumberIdentifierSupported;
        public String[] accountTypes;
        public CredentialPickerConfig hintPickerConfig = new CredentialPickerConfig.Builder().build();
    }
}
