// Stand-in for the LeanCloud (AVOS) feedback SDK (not on Maven Central): one local thread per agent.
package com.avos.avoscloud.feedback;

import android.content.Context;

public class FeedbackAgent {
    private final FeedbackThread defaultThread = new FeedbackThread();

    public FeedbackAgent(Context context) {
    }

    public FeedbackThread getDefaultThread() {
        return defaultThread;
    }
}
