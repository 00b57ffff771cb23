// Stand-in for the Facebook Messenger SDK (com.facebook.messenger, not on Maven Central): what
// Messenger passes when it opens the app to pick content for a thread.
package com.facebook.messenger;

public class MessengerThreadParams {
    public final String metadata;

    public MessengerThreadParams(String metadata) {
        this.metadata = metadata;
    }
}
