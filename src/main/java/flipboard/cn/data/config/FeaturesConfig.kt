package flipboard.cn.data.config

import kotlinx.serialization.Serializable

/**
 * The [features] table of the config: switches read through ConfigViewModel.isFeatureEnabled.
 */
@Serializable
data class FeaturesConfig(
    val darkMode: Boolean = false,
    val notifications: Boolean = true,
    val analytics: Boolean = true
)
