/*
 * Holds an IP lookup reply, usable only with zero status and non-empty ip.
 */
package flipboard.model

import android.text.TextUtils

data class IPInfoResponse(
    val status: Int,
    val ip: String
){
    fun isValid() = status == 0 && !TextUtils.isEmpty(ip)
}
