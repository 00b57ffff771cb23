// Stand-in for the Moat ad-viewability SDK (com.moat.analytics.mobile, not on Maven Central): a
// tracker for one ad view, tracked with the ad's ids; nothing is measured or sent.
package com.moat.analytics.mobile;

import java.util.Map;

public interface NativeDisplayTracker {
    void track(Map<String, String> targeting);
}
