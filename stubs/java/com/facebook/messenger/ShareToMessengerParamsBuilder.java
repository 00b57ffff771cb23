// Stand-in for the Facebook Messenger SDK (com.facebook.messenger, not on Maven Central): builds
// the content to share; c = metaData and a = build (the minified names the caller uses).
package com.facebook.messenger;

import android.net.Uri;

public class ShareToMessengerParamsBuilder {
    final Uri uri;
    final String mimeType;
    public String c;

    ShareToMessengerParamsBuilder(Uri uri, String mimeType) {
        this.uri = uri;
        this.mimeType = mimeType;
    }

    public ShareToMessengerParams a() {
        return new ShareToMessengerParams(this);
    }
}
