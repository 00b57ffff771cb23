/*
 * Menu entry decoded with kotlinx.serialization; every field has a default, so a missing key falls
 * back to an empty string or to enabled.
 */
package flipboard.cn.data.config

import kotlinx.serialization.Serializable

@Serializable
data class MenuItem(
    val id: String = "",
    val title: String = "",
    val icon: String = "", // 图标名称
    val route: String = "",
    val enabled: Boolean = true,
)
