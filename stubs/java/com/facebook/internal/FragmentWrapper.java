// Stand-in for the Facebook Android SDK (com.facebook, see FacebookCallback): the fragment a login
// is started from.
package com.facebook.internal;

import android.app.Activity;

public class FragmentWrapper {
    private final androidx.fragment.app.Fragment supportFragment;
    private final android.app.Fragment nativeFragment;

    public FragmentWrapper(androidx.fragment.app.Fragment fragment) {
        supportFragment = fragment;
        nativeFragment = null;
    }

    public FragmentWrapper(android.app.Fragment fragment) {
        supportFragment = null;
        nativeFragment = fragment;
    }

    public Activity getActivity() {
        return supportFragment != null ? supportFragment.getActivity() : nativeFragment.getActivity();
    }
}
