// Stand-in for the Facebook Android SDK (com.facebook, see FacebookCallback): a login's token and
// the permissions it grants.
package com.facebook;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    public final String token;
    public final Set<String> permissions;

    public AccessToken(String token, Set<String> permissions) {
        this.token = token;
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
    }
}
