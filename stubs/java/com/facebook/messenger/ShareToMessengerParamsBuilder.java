// Stand-in for the Facebook Messenger SDK (com.facebook.messenger, not on Maven Central): builds
// the content to share.
package com.facebook.messenger;

import android.net.Uri;

public class ShareToMessengerParamsBuilder {
    final Uri uri;
    final String mimeType;
    public String metaData;

    ShareToMessengerParamsBuilder(Uri uri, String mimeType) {
        this.uri = uri;
        this.mimeType = mimeType;
    }

    public ShareToMessengerParams build() {
        return new ShareToMessengerParams(this);
    }
}
