/*
 * Assembles an AdRequest for one ad slot from device, network and clock data. build is the entry
 * point: it calls the probe methods and applies defaults when the operator or connection value is
 * blank. Most probes catch their own exceptions and return an empty string, null or a literal
 * instead of throwing. The instance holds only the application context, so it can be shared as a
 * singleton. Each probe reads live system state on every call.
 */
package flipboard.cn.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import android.os.SystemClock
import android.telephony.TelephonyManager
import android.webkit.WebSettings
import androidx.core.content.ContextCompat
import com.github.gzuliyujiang.oaid.DeviceIdentifier
import dagger.hilt.android.qualifiers.ApplicationContext
import flipboard.cn.data.remote.dto.ad.AdRequest
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Builds the device/context metadata sent with an ad slot request.
 *
 * Missing device identifiers fall back to empty strings or default literals.
 */
@Singleton
class AdRequestBuilder
    @Inject
    constructor(
        @ApplicationContext private val context: Context,
    ) {
        companion object {
            /**
             * Used when networkType finds no matching transport or no active network, so build
             * always sends a non-empty connection type.
             */
            private const val DEFAULT_CONNECTION = "wifi"
            /**
             * Applied inside carrierMcc when the operator string is empty, and again in build when
             * carrierMcc returns null or blank.
             */
            private const val DEFAULT_OPERATOR = "46000"
        }

        // Sizes are copied into the request unchanged. isDisplay is nullable and is forwarded as
        // inflight, so a caller passing null sends null rather than false.
        fun build(
            slot: String,
            deviceWidth: Int,
            deviceHeight: Int,
            screenWidth: Int,
            screenHeight: Int,
            isDisplay: Boolean? = false,
        ): AdRequest {
            val userAgent = safeUserAgent()
            val manufacturer = Build.MANUFACTURER.orEmpty()
            val model = Build.MODEL.orEmpty()
            val androidVersion = Build.VERSION.RELEASE.orEmpty()
            // carrierMcc already maps "" to the default but returns null on failure; takeIf also
            // catches whitespace, so " " becomes DEFAULT_OPERATOR.
            val operator = carrierMcc()?.takeIf { it.isNotBlank() } ?: DEFAULT_OPERATOR
            val oaid = safeOaid()

            // Both marks are "seconds.fraction" strings; bootMark and updateMark show how each
            // fraction is scaled.
            val bootMark = bootMark()
            val updateMark = updateMark()

            safeImei()
            val mac = safeMacAddress()

            // The single OAID value fills oaid, aid and openudid. ifBlank turns a
            // whitespace-only OAID into "".
            return AdRequest(
                ua = userAgent,
                deviceType = "android",
                make = manufacturer,
                model = model,
                os = "android",
                osv = androidVersion,
                operatorType = operator,
                connectionType = networkType().ifEmpty { DEFAULT_CONNECTION },
                bootMark = bootMark,
                updateMark = updateMark,
                width = deviceWidth,
                height = deviceHeight,
                screenWidth = screenWidth,
                screenHeight = screenHeight,
                oaid = oaid.ifBlank { "" },
                aid = oaid.ifBlank { "" },
                mac = mac,
                openudid = oaid.ifBlank { "" },
                slot = slot,
                inflight = isDisplay,
            )
        }

        // Prefers the WebView default user agent. If that call throws, it falls back to the JVM
        // http.agent property, then to the literal "android".
        internal fun safeUserAgent(): String =
            try {
                WebSettings.getDefaultUserAgent(context)
            } catch (e: Exception) {
                System.getProperty("http.agent") ?: "android"
            }

        // Returns the telephony network operator string, DEFAULT_OPERATOR when that string is
        // empty, or null when there is no TelephonyManager or the lookup throws.
        internal fun carrierMcc(): String? {
            try {
                val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                return tm
                    ?.networkOperator
                    ?.ifEmpty { DEFAULT_OPERATOR }
            } catch (e: Exception) {
                return null
            }
        }

        // Transports are tested in the order Wi-Fi, cellular, ethernet, so a network that reports
        // both Wi-Fi and cellular yields "wifi". Any other transport, or a missing service,
        // network or capabilities object, yields "", which build replaces with DEFAULT_CONNECTION.
        internal fun networkType(): String {
            val cm =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                    ?: return ""
            val network = cm.activeNetwork ?: return ""
            val capabilities = cm.getNetworkCapabilities(network) ?: return ""
            return when {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
                else -> ""
            }
        }

        /**
         * Returns the Open Device Identifier (OAID).
         * Returns empty string if OAID is unavailable.
         */
        private fun safeOaid(): String =
            try {
                // A null result from the library and any exception both collapse to "", which
                // build then copies into oaid, aid and openudid.
                DeviceIdentifier.getOAID(context) ?: ""
            } catch (e: Exception) {
                ""
            }

        /**
         * IMEI (or MEID) lookup; returns empty string if READ_PHONE_STATE
         * is not granted or the lookup fails.
         */
        private fun safeImei(): String {
            // The permission is checked before TelephonyManager is touched, so a missing grant
            // returns "" without calling the device-id getters.
            val hasPerm =
                ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_PHONE_STATE,
                ) == PackageManager.PERMISSION_GRANTED
            if (!hasPerm) return ""
            // Any exception from these getters, including a SecurityException, yields "".
            return try {
                val tm =
                    context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                        ?: return ""
                tm.imei ?: tm.meid ?: ""
            } catch (e: Exception) {
                ""
            }
        }

        /**
         * Wi-Fi MAC address of the current connection; empty when unavailable
         * or when the system reports the placeholder 02:00:00:00:00:00.
         */
        private fun safeMacAddress(): String =
            try {
                // The suppression covers the deprecated connectionInfo access; a missing
                // WifiManager or missing connection info gives "".
                @Suppress("DEPRECATION")
                val wmgr =
                    context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
                val mac = wmgr?.connectionInfo?.macAddress ?: ""
                if (mac == "02:00:00:00:00:00") "" else mac
            } catch (e: Exception) {
                ""
            }

        /**
         * Device boot timestamp as "seconds.microseconds".
         * Derived from (currentTimeMillis - elapsedRealtime).
         */
        private fun bootMark(): String =
            try {
                // Wall-clock now minus the time since boot gives the boot instant in epoch
                // milliseconds. For example, 12345 ms becomes sec 12 and usec 345000, giving
                // "12.345000". The fraction is not zero-padded, so 12050 ms gives "12.50000".
                val bootTimeMs = System.currentTimeMillis() - SystemClock.elapsedRealtime()
                val sec = bootTimeMs / 1000
                val usec = (bootTimeMs % 1000) * 1000
                "$sec.$usec"
            } catch (e: Exception) {
                ""
            }

        /**
         * System build stamp as a string.
         * Derived from Build.TIME at second precision with a nanosecond
         * sub-field.
         */
        private fun updateMark(): String =
            try {
                // Build.TIME is in milliseconds, and the remainder is scaled to nanoseconds: 12345
                // becomes "12.345000000". The catch returns "0.0", not the "" used by the other
                // probes.
                Build.TIME.let { ms ->
                    val sec = ms / 1000
                    val nsec = (ms % 1000) * 1000000
                    "$sec.$nsec"
                }
            } catch (e: Exception) {
                "0.0"
            }
    }
