// Stand-in for the Facebook Messenger SDK (com.facebook.messenger, not on Maven Central).
// getMessengerThreadParamsForIntent reads the metadata Messenger put in the intent;
// shareToMessenger sends the content to the Messenger app with a plain share intent (nothing
// happens if Messenger is not installed).
package com.facebook.messenger;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

public class MessengerUtils {
    public static final String PACKAGE_NAME = "com.facebook.orca";
    private static final String EXTRA_APP_LINK_EXTRAS = "extras";
    private static final String EXTRA_METADATA = "com.facebook.orca.extra.METADATA";

    public static MessengerThreadParams getMessengerThreadParamsForIntent(Intent intent) {
        Bundle extras = intent.getBundleExtra(EXTRA_APP_LINK_EXTRAS);
        String metadata = extras != null ? extras.getString(EXTRA_METADATA) : intent.getStringExtra(EXTRA_METADATA);
        return new MessengerThreadParams(metadata);
    }

    public static void shareToMessenger(Activity activity, ShareToMessengerParams params) {
        Intent share = new Intent(Intent.ACTION_SEND)
                .setPackage(PACKAGE_NAME)
                .setType(params.mimeType)
                .putExtra(Intent.EXTRA_STREAM, params.uri)
                .putExtra(EXTRA_METADATA, params.metaData)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(share);
        } catch (ActivityNotFoundException e) {
            // Messenger is not installed
        }
    }
}
