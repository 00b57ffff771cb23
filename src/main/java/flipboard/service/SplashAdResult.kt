package flipboard.service

/**
 * Splash 广告的请求结果实体
 */
data class SplashAdResult(var ads: List<SplashAd>? = null, private var success: Boolean = false, private var code: Int = 0, private var time: Int = 0)
