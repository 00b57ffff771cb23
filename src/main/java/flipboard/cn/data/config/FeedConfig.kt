/*
 * Serializable feed settings; every property has a default, so absent keys decode as empty strings
 * or false.
 */
package flipboard.cn.data.config

import kotlinx.serialization.Serializable

@Serializable
data class FeedConfig(
    val id: String = "",
    val type: String = "",
    val name: String = "",
    val displayName: String = "",
    val description: String = "",
    val imageUrl: String = "",
    val editable: Boolean = false
)
