// Stand-in for Google Play services sign-in (com.google.android.gms; the code calls it by minified
// and internal names the served AARs do not have). Play services are taken to be missing on this
// device, so sign-in and the credential picker never succeed. The builder's a (show the add-account button) and b (show cancel) are its
// minified fields, a() builds.
package com.google.android.gms.auth.api.credentials;

public final class CredentialPickerConfig {
    private final boolean showAddAccountButton;
    private final boolean showCancelButton;

    CredentialPickerConfig(Builder builder) {
        showAddAccountButton = builder.a;
        showCancelButton = builder.b;
    }

    public static class Builder {
        public boolean a;
        public boolean b = true;

        public CredentialPickerConfig a() {
            return new CredentialPickerConfig(this);
        }
    }
}
