// Stand-in for the LeanCloud (AVOS) feedback SDK (not on Maven Central): there is no feedback
// server to sync with, so sync does nothing and calls no callback.
package com.avos.avoscloud.feedback;

public class FeedbackThread {
    public interface SyncCallback {
    }

    public void sync(SyncCallback callback) {
    }
}
