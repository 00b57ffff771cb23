/*
 * Upload credentials and target location; strings default to empty, but code, success, time and
 * filenames have no default.
 */
package flipboard.model

data class OSSVideo(
    val accessKeyId: String? = "",
    val accessKeySecret: String? = "",
    val bucket: String? = "",
    val code: Int?,
    val expiration: String? = "",
    val fileHost: String? = "",
    val filenames: List<String>?,
    val path: String? = "",
    val securityToken: String? = "",
    val success: Boolean?,
    val time: Int?
)
