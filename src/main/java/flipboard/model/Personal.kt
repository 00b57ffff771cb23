package flipboard.model

/**
 * 个人中心内容及栏目配置
 */
data class Personal(
    val tab_hashtag_v2: String = "",
    val tab_hashtag_feed_v2: List<TabHashtagFeed> = mutableListOf(),
    var tab_news_feed: List<TabNewsFeed> = mutableListOf(),
    val tab_news: String = "",
    val greeting: String? = "",
    val copyright: String = ""
)
