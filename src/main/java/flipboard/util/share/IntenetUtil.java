/*
 * Maps the active connection to one small code: 0 when no network is up or the network is neither
 * Wi-Fi nor mobile, 1 for Wi-Fi, and 2 to 5 for mobile by radio generation. Each call reads the
 * connectivity state afresh; nothing is cached.
 */
package flipboard.util.share;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The kind of connection the device is on, as the ad server's connection_type code.
 */
public class IntenetUtil {
    /**
     * NONE also stands for connected networks of other types, so 0 does not always mean offline.
     */
    public static final int NETWORN_NONE = 0;
    public static final int NETWORN_WIFI = 1;
    public static final int NETWORN_2G = 2;
    public static final int NETWORN_3G = 3;
    public static final int NETWORN_4G = 4;
    public static final int NETWORN_MOBILE = 5;

    public static int getNetworkType(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null) {
            return NETWORN_NONE;
        }
        NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
        if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
            return NETWORN_NONE;
        }
        // Wi-Fi is tested first, so a Wi-Fi connection never reaches the subtype switch.
        if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORN_WIFI;
        }
        // Ethernet, VPN and other non-mobile types land here and report NONE, as if unconnected.
        if (activeNetInfo.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NETWORN_NONE;
        }
        // The subtype tells the mobile generation; an unknown one counts as plain mobile.
        switch (activeNetInfo.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORN_2G;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NETWORN_3G;
            // Only LTE gives 4G; any subtype not listed, such as NR, falls to the default and
            // gives 5.
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NETWORN_4G;
            default:
                return NETWORN_MOBILE;
        }
    }
}
