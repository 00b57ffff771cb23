// Stand-in for the Facebook Android SDK (com.facebook, see FacebookCallback): a login request.
package com.facebook.login;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class LoginClient {
    public static class Request {
        private final Set<String> permissions;

        Request(Collection<String> permissions) {
            this.permissions = permissions == null ? Collections.<String>emptySet() : new HashSet<>(permissions);
        }

        public Set<String> getPermissions() {
            return permissions;
        }
    }
}
