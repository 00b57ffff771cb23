// Stand-in for the Moat ad-viewability SDK (com.moat.analytics.mobile, not on Maven Central): makes
// the trackers.
package com.moat.analytics.mobile;

import android.app.Activity;
import android.view.View;

public class MoatFactory {
    public static MoatFactory create(Activity activity) {
        return new MoatFactory();
    }

    public NativeDisplayTracker createNativeDisplayTracker(View view, String partnerCode) {
        return targeting -> { };
    }
}
