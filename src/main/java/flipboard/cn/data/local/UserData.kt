package flipboard.cn.data.local

import com.squareup.moshi.JsonClass

/**
 * Only id, accessToken and name are required; every profile field defaults to null, so a partial
 * server response still builds this object. The SMS and third-party logins return it as is.
 */
@JsonClass(generateAdapter = true)
data class UserData(
        val id: String,
        val accessToken: String,
        val name: String,
        val phone: String? = null,
        val email: String? = null,
        val avatarUrl: String? = null,
        val signature: String? = null,
        val gender: Int? = null,
        val dob: String? = null,
        val provider: Set<String>? = null,
        val likeCount: String? = null,
        val collectCount: String? = null,
        val readCount: String? = null)
