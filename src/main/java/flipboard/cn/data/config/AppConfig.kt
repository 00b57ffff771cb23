/*
 * Holds the app's configuration as one immutable value that kotlinx.serialization can decode,
 * including nested feed, app, menu and feature settings.
 */
package flipboard.cn.data.config

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so input that omits a key, even an empty object, gets the value
 * written here. Nested config types must also be serializable for this to compile.
 */
@Serializable
data class AppConfig(
    val title: String = "红板报配置文件",
    val appLatestVersion: String = "",
    val websiteUrl: String = "https://www.newsreader.example",
    val helpUrl: String = "https://www.newsreader.example/help",
    val termsOfUseUrl: String = "http://www.newsreader.example/terms",
    val privacyPolicyUrl: String = "https://www.newsreader.example/privacy",
    val isCommentingEnabled: Boolean = true,
    val isVotingEnabled: Boolean = true,
    val isLikingEnabled: Boolean = true,
    val allowsStoriesIcon: Boolean = true,
    val allowsLogoIcon: Boolean = true,
    val allowsWebViewInjectionHosts: List<String> = emptyList(),
    val allowsAppSwitchHosts: List<String> = emptyList(),
    val feeds: List<FeedConfig> = emptyList(),
    val app: AppSettings = AppSettings(),
    val menu: MenuConfig = MenuConfig(),
    val features: FeaturesConfig = FeaturesConfig()
)
