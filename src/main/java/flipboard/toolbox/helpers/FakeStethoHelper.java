/*
 * Implements the Stetho helper interface with methods that do nothing, leaving the context and
 * HTTP builder untouched.
 */
package flipboard.toolbox.helpers;

import android.content.Context;

import okhttp3.OkHttpClient;

public class FakeStethoHelper implements StethoHelper {
    @Override
    public void init(Context context) {
        // no-op
    }

    @Override
    public void configureHttpClient(OkHttpClient.Builder builder) {
        // no-op
    }
}
