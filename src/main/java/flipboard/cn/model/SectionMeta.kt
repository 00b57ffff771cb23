/*
 * Optional section fields (id, name, logo and cover URLs, description, feed id) read from JSON by
 * Moshi.
 */
package flipboard.cn.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SectionMeta(
    val id: String? = null,
    val name: String? = null,
    val logoUrl: String? = null,
    val coverUrl: String? = null,
    val description: String? = null,
    val feedId: String? = null,
)
