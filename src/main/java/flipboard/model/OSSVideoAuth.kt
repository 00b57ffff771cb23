/*
 * Serializable reply carrying an upload address, upload auth and video id, plus status fields.
 */
package flipboard.model

import java.io.Serializable

data class OSSVideoAuth(
    val code: Int?,
    val success: Boolean?,
    val time: Int?,
    val uploadAddress: String? = "",
    val uploadAuth: String? = "",
    val videoId: String? = ""
): Serializable
