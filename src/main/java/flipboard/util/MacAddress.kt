/*
 * Resolves the device MAC address only after a privacy preference flag is set, and keeps the first
 * non-blank result in memory. getMacAddress returns that cached value or calls resolveMacAddress,
 * which picks a source by Android version: WifiManager connection info before M, the wlan0 sysfs
 * file on M, and the wlan0 network interface from N on. A source that cannot read an address
 * returns the fixed fallback constant, null or an empty string, depending on the path.
 */
package flipboard.util

import android.annotation.SuppressLint
import android.content.Context
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.text.TextUtils

import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.net.NetworkInterface
import java.util.Collections
import java.util.Locale

/**
 *
 * 获取手机mac地址
 *
 *
 */
object MacAddress {

    private const val MARSHMALLOW_MAC_ADDRESS = "02:00:00:00:00:00"

    private var cachedMacAddress = ""

    fun getMacAddress(context: Context): String {
        if (cachedMacAddress.isNotBlank()) {
            return cachedMacAddress
        } else {
            // A null result is stored as "", and a blank value never counts as a cache hit, so
            // calls made before the privacy flag is set resolve again next time.
            cachedMacAddress = resolveMacAddress(context) ?: ""
            return cachedMacAddress
        }
    }

    fun readWlan0Address(): String {
        return try {
            // Only the first line of the file is returned, and the reader is closed afterwards; a
            // missing file gives the placeholder address.
            BufferedReader(
                FileReader(File("/sys/class/net/wlan0/address"))
            ).use { it.readLine() }
        } catch (e: IOException) {
            e.printStackTrace();
            MARSHMALLOW_MAC_ADDRESS
        }
    }

    fun resolveMacAddress(context: Context): String? {
        // Nothing is read until this preference flag is true; otherwise the method returns ""
        // below.
        if (SharePreferencesUtils.getBoolean2(context, "key_privacy_already_show", false)) {
            return when {
                Build.VERSION.SDK_INT < Build.VERSION_CODES.M -> {
                    getMacFromWifiManager(context)
                }

                // API 23 is M, so this branch covers only M; N (24) onward reads the network
                // interfaces.
                Build.VERSION.SDK_INT in Build.VERSION_CODES.M..23 -> {
                    readWlan0Address()
                }

                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
                    getMacFromNetworkInterface()
                }

                else -> MARSHMALLOW_MAC_ADDRESS
            }
        }
        return ""
    }

    fun getMacFromWifiManager(context: Context?): String? {
        if (context == null) {
            return MARSHMALLOW_MAC_ADDRESS
        }
        val wifiMan = context.applicationContext
            .getSystemService(Context.WIFI_SERVICE) as WifiManager
        var wifiInfo: WifiInfo? = null
        // An exception from connectionInfo is swallowed and treated as missing info, which returns
        // null.
        try {
            wifiInfo = wifiMan.connectionInfo
        } catch (e: Exception) {
        }
        if (wifiInfo == null) {
            return null
        }
        var mac = wifiInfo.macAddress
        // A non-empty address is uppercased using fixed English locale rules.
        if (!TextUtils.isEmpty(mac)) {
            mac = mac?.uppercase(Locale.ENGLISH)
        }
        return mac
    }


    /**
     * Read the MAC address of wlan0 from the network interfaces.
     *
     * @return String MAC address of WiFi.
     */
    @SuppressLint("HardwareIds")
    fun getMacFromNetworkInterface(): String {
        try {
            // Interfaces are scanned for the name wlan0, compared case-insensitively, and the
            // first match decides the result.
            for (nif in Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (nif.name.equals("wlan0", ignoreCase = true)) {
                    // A wlan0 interface with no hardware address yields "", not the fallback
                    // constant.
                    val byteMac = nif.hardwareAddress ?: return ""
                    val res1 = StringBuilder()
                    for (b in byteMac) {
                        // Each byte becomes two uppercase hex digits and a colon; for example,
                        // bytes 0x0A and 0xFF give "0A:FF:" before trimming.
                        res1.append(
                            String.format("%02X:", b)
                        )
                    }
                    // Drops the trailing colon; the check keeps an empty byte array from causing
                    // an index error.
                    if (res1.isNotEmpty()) {
                        res1.deleteCharAt(res1.length - 1)
                    }
                    return res1.toString()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached when no wlan0 interface exists or the enumeration throws.
        return MARSHMALLOW_MAC_ADDRESS
    }

}
