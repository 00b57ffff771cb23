// Stand-in for the Moat ad-viewability SDK (com.moat.analytics.mobile, not on Maven Central):
// a = create, a(view, partnerCode) = createNativeDisplayTracker (minified names the caller uses).
package com.moat.analytics.mobile;

import android.app.Activity;
import android.view.View;

public class MoatFactory {
    public static MoatFactory a(Activity activity) {
        return new MoatFactory();
    }

    public NativeDisplayTracker a(View view, String partnerCode) {
        return targeting -> { };
    }
}
