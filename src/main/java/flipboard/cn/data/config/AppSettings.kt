package flipboard.cn.data.config

import kotlinx.serialization.Serializable

/**
 * The [app] table of the config: the version of the config for this app.
 */
@Serializable
data class AppSettings(
    val version: String = ""
)
