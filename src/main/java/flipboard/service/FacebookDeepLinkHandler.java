/*
 * Activity that exists only to forward a deep link. On creation it records the launch source and
 * turns the intent's data URI into a resolve path. It then starts the section activity for that
 * path and finishes itself, even when there is no intent or no URI.
 */
package flipboard.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import flipboard.toolbox.HttpUtil;
import flipboard.util.ActivityUtil;
import flipboard.util.Log;

/**
 * Takes the deep-link URI and opens it as a resolved section.
 */
public class FacebookDeepLinkHandler extends Activity {
    private static Log log = Log.getLog("facebookdeeplinkhandler");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            FlipboardManager.instance.setLaunchSource("facebook_app");
            Uri uri = intent.getData();
            if (uri != null) {
                String url = buildResolveUrl(uri.toString());
                Intent startFlip = ActivityUtil.INSTANCE.createSectionIntent(this, url, "facebook_app");
                log.debug("Launching section: %s, with extras: %s", startFlip, startFlip.getExtras());
                startActivity(startFlip);
            }
        }
        finish();
    }

    private static String buildResolveUrl(String uri) {
        StringBuilder builder = new StringBuilder();
        // The raw URI is encoded, prefixed with "url/", and the whole string is encoded again, so
        // escapes from the inner pass are escaped once more by the outer pass.
        builder.append("resolve/flipboard/").append(HttpUtil.urlEncode("url/" + HttpUtil.urlEncode(uri)));
        return builder.toString();
    }
}
