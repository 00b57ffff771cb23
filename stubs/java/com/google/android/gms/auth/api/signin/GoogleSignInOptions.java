// Stand-in for Google Play services sign-in (com.google.android.gms; the code calls it by minified
// and internal names the served AARs do not have). Play services are taken to be missing on this
// device, so sign-in and the credential picker never succeed. d = DEFAULT_SIGN_IN, b = the email scope; the builder's a is its scope set,
// b = requestId and c = build.
package com.google.android.gms.auth.api.signin;

import java.util.HashSet;
import java.util.Set;

public class GoogleSignInOptions {
    public static final String b = "email";
    public static final GoogleSignInOptions d = new GoogleSignInOptions(new HashSet<>(), false);
    private final Set<Object> scopes;
    private final boolean requestId;

    GoogleSignInOptions(Set<Object> scopes, boolean requestId) {
        this.scopes = scopes;
        this.requestId = requestId;
    }

    public static final class Builder {
        public final Set<Object> a = new HashSet<>();
        private boolean requestId;

        public Builder(GoogleSignInOptions options) {
            a.addAll(options.scopes);
            requestId = options.requestId;
        }

        public Builder b() {
            requestId = true;
            return this;
        }

        public GoogleSignInOptions c() {
            return new GoogleSignInOptions(new HashSet<>(a), requestId);
        }
    }
}
