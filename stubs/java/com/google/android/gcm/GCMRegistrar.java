// Stand-in for the legacy Google Cloud Messaging client library (gcm.jar, com.google.android.gcm;
// not on Maven Central). GCM cannot be reached, so register never gets a registration id and
// getRegistrationId stays ""; the registered-on-server flag and its lifespan are kept in the same
// preferences the library used.
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the on-server flag in private preferences with an expiry of now plus the stored lifespan;
 * past that expiry, isRegisteredOnServer gives false.
 */
public final class GCMRegistrar {
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_ON_SERVER = "onServer";
    private static final String PROPERTY_ON_SERVER_EXPIRATION_TIME = "onServerExpirationTime";
    private static final String PROPERTY_ON_SERVER_LIFESPAN = "onServerLifeSpan";
    public static final long DEFAULT_ON_SERVER_LIFESPAN_MS = 1000L * 3600 * 24 * 7;

    private GCMRegistrar() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The library's checkDevice throws on a device without GCM support; this one accepts every
     * device.
     */
    public static void checkDevice(Context context) {
    }

    public static void checkManifest(Context context) {
    }

    public static void register(Context context, String... senderIds) {
    }

    public static void unregister(Context context) {
        prefs(context).edit().remove(PROPERTY_REG_ID).apply();
    }

    public static String getRegistrationId(Context context) {
        return prefs(context).getString(PROPERTY_REG_ID, "");
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        long lifespan = prefs(context).getLong(PROPERTY_ON_SERVER_LIFESPAN, DEFAULT_ON_SERVER_LIFESPAN_MS);
        prefs(context).edit().putBoolean(PROPERTY_ON_SERVER, flag)
                .putLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, System.currentTimeMillis() + lifespan).apply();
    }

    public static boolean isRegisteredOnServer(Context context) {
        boolean isRegistered = prefs(context).getBoolean(PROPERTY_ON_SERVER, false);
        if (isRegistered && System.currentTimeMillis() > prefs(context).getLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, -1)) {
            return false;
        }
        return isRegistered;
    }

    public static void setRegisterOnServerLifespan(Context context, long lifespan) {
        prefs(context).edit().putLong(PROPERTY_ON_SERVER_LIFESPAN, lifespan).apply();
    }
}
