package flipboard.app.network;

/**
 * The kind of connection the device has: Wi-Fi, mobile data, or none.
 */
public enum NetWorkState {
    WIFI, GPRS, NONE
}
