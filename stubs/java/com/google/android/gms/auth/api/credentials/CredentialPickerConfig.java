// Stand-in for Google Play services sign-in (com.google.android.gms; the code calls it together
// with Plus, which is not served). Play services are taken to be missing on this
// device, so sign-in and the credential picker never succeed.
package com.google.android.gms.auth.api.credentials;

public final class CredentialPickerConfig {
    private final boolean showAddAccountButton;
    private final boolean showCancelButton;

    CredentialPickerConfig(Builder builder) {
        showAddAccountButton = builder.showAddAccountButton;
        showCancelButton = builder.showCancelButton;
    }

    public static class Builder {
        public boolean showCancelButton = true;
        public boolean showAddAccountButton;

        public CredentialPickerConfig build() {
            return new CredentialPickerConfig(this);
        }
    }
}
