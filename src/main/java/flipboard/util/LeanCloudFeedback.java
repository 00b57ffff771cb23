/*
 * Process-wide singleton around the AVOSCloud feedback SDK. init initializes the SDK once with the
 * application context, and sync fetches the default feedback thread through a new FeedbackAgent.
 */
package flipboard.util;

import android.content.Context;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.feedback.FeedbackAgent;
import com.avos.avoscloud.feedback.FeedbackThread;

public class LeanCloudFeedback {

    private boolean initialized;
    private Context appContext;

    private static LeanCloudFeedback instance = new LeanCloudFeedback();

    private LeanCloudFeedback() {

    }

    public static LeanCloudFeedback getInstance() {
        return instance;
    }

    public void init(final Context context) {
        if (!initialized) {
            // Keeps the application context rather than the caller's, so the singleton does not
            // hold on to an activity.
            appContext = context.getApplicationContext();
            AVOSCloud.initialize(appContext, "YOUR_LEANCLOUD_APP_ID", "YOUR_LEANCLOUD_APP_KEY");
            initialized = true;
        }
    }

    public void sync(FeedbackThread.SyncCallback callback) {
        // Depends on init having run first, since appContext is only set there.
        FeedbackAgent agent = new FeedbackAgent(appContext);
        FeedbackThread thread = agent.getDefaultThread();
        thread.sync(callback);
    }
}
