/*
 * Serializable menu of MenuItem entries; an absent items key decodes as an empty list.
 */
package flipboard.cn.data.config

import kotlinx.serialization.Serializable

@Serializable
data class MenuConfig(
    val items: List<MenuItem> = emptyList()
)
