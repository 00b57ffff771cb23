package flipboard.toolbox.helpers;

import android.content.Context;

import okhttp3.OkHttpClient;

/**
 * {@link StethoHelper} is for setting up and configuring Stetho.
 *
 */
public interface StethoHelper {
    /**
     * Initialize the Stetho library.
     * @param context the application context
     */
    void init(Context context);

    /**
     * Configure an OkHttpClient Builder to be Stetho aware.
     *
     * @param builder the OkHttpClient builder
     */
    void configureHttpClient(OkHttpClient.Builder builder);
}
