package flipboard.gui;

import flipboard.activities.FlipboardActivity;

/**
 * Shows a short message toast on the activity's main thread.
 */
public class Toaster {
    public static void show(final FlipboardActivity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new FLToast(activity, message).show();
            }
        });
    }
}
