// Stand-in for the Facebook Android SDK (com.facebook, see FacebookCallback): routes activity
// results to the registered login callback. No Facebook login activity ever answers here, so no
// result is handled.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new com.facebook.internal.CallbackManagerImpl();
        }
    }
}
