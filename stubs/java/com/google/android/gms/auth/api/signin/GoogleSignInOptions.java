// Stand-in for Google Play services sign-in (com.google.android.gms; the code calls it together
// with Plus, which is not served). Play services are taken to be missing on this
// device, so sign-in and the credential picker never succeed.
package com.google.android.gms.auth.api.signin;

import java.util.HashSet;
import java.util.Set;

public class GoogleSignInOptions {
    public static final String EMAIL_SCOPE = "email";
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(new HashSet<>(), false);
    private final Set<Object> scopes;
    private final boolean requestId;

    GoogleSignInOptions(Set<Object> scopes, boolean requestId) {
        this.scopes = scopes;
        this.requestId = requestId;
    }

    public static final class Builder {
        public final Set<Object> scopes = new HashSet<>();
        private boolean requestId;

        public Builder(GoogleSignInOptions options) {
            scopes.addAll(options.scopes);
            requestId = options.requestId;
        }

        public Builder requestId() {
            requestId = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(new HashSet<>(scopes), requestId);
        }
    }
}
