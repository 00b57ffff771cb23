/*
 * Keeps an in-memory score per topic, raised by views, shares and likes of items and by section
 * subscribe and unsubscribe events. submitUserInterests writes the highest-scoring topic to the
 * settings preferences. Scores added through addTopicScore get a "cat_" prefix, and
 * getStoredTopicName strips it before looking up categoryTopics. A persisted count of pushes not
 * clicked puts a "not_interested" entry into the scores once it passes a threshold; a push click
 * resets the count and removes that entry. init must run before the event methods, because they
 * read the lateinit configSetting.
 */
package flipboard.cn

import android.content.Context
import android.text.TextUtils
import flipboard.model.ConfigSetting
import flipboard.model.FeedItem
import flipboard.model.category
import flipboard.service.FlipboardManager
import flipboard.util.FlipboardUtil
import flipboard.util.Log

/**
 * 一个静态类，用来追踪用户感兴趣的话题。
 */
object UserInterestsTracker {

    /** The object itself, for callers that name it through instance. */
    @JvmField
    val instance: UserInterestsTracker = this

    /**
     * Set in init; every event method reads its score values from here.
     */
    lateinit var configSetting: ConfigSetting

    private val log = Log.getLog("UserInterestsTracker", FlipboardUtil.isCdnLogEnabled())
    /**
     * Scores live only in memory, so after each process start they hold nothing but what init may
     * add.
     */
    private val topicScores = HashMap<String, Int>()
    /**
     * getStoredTopicName looks this map up with the stored topic minus "cat_" and returns the
     * mapped value, or an empty string when there is no entry.
     */
    private val categoryTopics = mapOf(
            "新闻时事" to "news",
            "科技与科学" to "technology",
            "商业与财经" to "finance",
            "时尚与娱乐" to "lady",
            "生活与家居" to "life",
            "艺术与文化" to "arts",
            "电影与音乐" to "moviemusic",
            "旅行" to "travel",
            "体育与健身" to "sports",
            "设计与美图" to "designing",
            "购物" to "shopping",
            "汽车" to "automobile",
            "美食" to "food")
    private var notInterestedTopic = "not_interested"
    private var unhandledCountKey = "unhandled_notification_count"
    /**
     * init adds not_interested when the stored count is above 10. onPushReceived adds it when the
     * count before its increment is at least 10, which is on the eleventh unhandled push.
     */
    private var unhandledThreshold = 10
    private lateinit var appContext: Context

    fun init(context: Context) {
        appContext = context.applicationContext
        configSetting = FlipboardManager.instance.getConfigSetting()
        val unhandledCount = FlipboardManager.instance.settingsPrefs.getInt(unhandledCountKey, 0)
        if (unhandledCount > unhandledThreshold) {
            topicScores[notInterestedTopic] = configSetting.SCORE_NOT_INTERESTED
        }
    }

    fun submitUserInterests() {
        // 计算兴趣点
        val suitableTopicName: String? = getTopScoredTopic()
        // With no scores, getTopScoredTopic returns null and nothing is written, so the previously
        // stored topic stays.
        if (!TextUtils.isEmpty(suitableTopicName)) {

            if (FlipboardUtil.isCdnLogEnabled()) {
                for ((key, value) in topicScores) {
                    log.verbose("the score of %s is %d", key, value)
                }
            }

            log.debug("submitUserInterests suitable topic:%s", suitableTopicName)
            val params: MutableMap<String, String> = mutableMapOf()
            if (suitableTopicName != null) {
                params["topic"] = suitableTopicName
            }
            // getStoredTopicId reads this value back under the same "usr_it_topic" key.
            FlipboardManager.instance.settingsPrefs.edit().putString("usr_it_topic", suitableTopicName).apply()
        }
    }

    /**
     * 获得用户当前的 topic。
     */
    private fun getStoredTopicId(): String? {
        return FlipboardManager.instance.settingsPrefs.getString("usr_it_topic", null)
    }

    /** The push group the user falls in: the stored topic id, or empty before one is chosen. */
    fun getPushGroup(): String = getStoredTopicId() ?: ""

    fun getStoredTopicName(): String {
        val topic = getStoredTopicId()
        // For example, a stored "cat_news" is looked up as "news"; a missing topic gives an empty
        // string.
        return categoryTopics[topic?.replace("cat_", "")] ?: ""
    }

    fun onItemViewed(item: FeedItem) {
        val sectionLink = item.sectionLinkForUserInterests
        // Items with a followed section link score SCORE_ON_ITEM_VIEWED. Items with no link, or an
        // unfollowed one, fall through to SCORE_ON_UNSUBSCRIBED_ITEM_VIEWED.
        if (sectionLink != null) {
            val section = FlipboardManager.instance.user.isLinkFollowed(sectionLink)
            if (section) {
                val category = item.category()
                addTopicScore(category, configSetting.SCORE_ON_ITEM_VIEWED)
                return
            }
        }
        val category = item.category()
        addTopicScore(category, configSetting.SCORE_ON_UNSUBSCRIBED_ITEM_VIEWED)
    }

    fun onItemShared(item: FeedItem) {
        val category = item.category()
        addTopicScore(category, configSetting.SCORE_ON_ITEM_SHARED)
    }

    fun onItemLiked(item: FeedItem) {
        val category = item.category()
        addTopicScore(category, configSetting.SCORE_ON_ITEM_LIKED)
    }

    fun onOnboardingTopic(topic: String?) {
        if (topic != null) {
            addTopicScore(topic, configSetting.SCORE_ONBOARDING)
        }
    }

    fun onSectionUnsubscribed(topic: String?) {
        if (topic != null) {
            addTopicScore(topic, configSetting.SCORE_ON_SECTION_UNSUBSCRIBE)
        }
    }

    fun onTopicSectionSubscribed(topic: String?) {
        if (topic != null) {
            addTopicScore(topic, configSetting.SCORE_ON_TOPIC_SECTION_SUBSCRIBE)
        }
    }

    fun onPublisherSectionSubscribed(topic: String?) {
        if (topic != null) {
            addTopicScore(topic, configSetting.SCORE_ON_PUBLISHER_SECTION_SUBSCRIBE)
        }
    }

    fun onPushReceived() {
        val prefs = FlipboardManager.instance.settingsPrefs
        val unhandledNotificationCount = prefs.getInt(unhandledCountKey, 0)
        log.debug("trackOnReceivingPush unhandledNotificationCount=%d", unhandledNotificationCount)
        // The count rises on every push; only onPushItemClicked sets it back to zero.
        prefs.edit().putInt(unhandledCountKey, unhandledNotificationCount + 1).apply()
        if (unhandledNotificationCount >= unhandledThreshold) {
            topicScores[notInterestedTopic] = FlipboardManager.instance.configSetting.SCORE_NOT_INTERESTED
        }
    }

    fun onPushItemClicked() {
        log.info("trackOnPushItemClicked")
        FlipboardManager.instance.settingsPrefs.edit().putInt(unhandledCountKey, 0).apply()
        // With the entry gone, the highest topic scored through addTopicScore can win again on the
        // next submit.
        topicScores.remove(notInterestedTopic)
    }

    private fun getTopScoredTopic(): String? {
        if (topicScores.isEmpty()) {
            return null
        }
        var top: MutableMap.MutableEntry<String, Int>? = null
        for (entry in topicScores) {
            // Strict less-than keeps the first entry seen among equal top scores, so a tie is
            // settled by the HashMap's iteration order.
            if (top == null || top.value < entry.value) {
                top = entry
            }
        }
        return top?.key
    }

    private fun addTopicScore(topic: String?, incrementalScore: Int) {
        // Null or empty topics are ignored.
        if (!TextUtils.isEmpty(topic)) {
            // For example, liking an item of category "food" with SCORE_ON_ITEM_LIKED of 3 takes
            // "cat_food" from absent to 3, and a second like takes it to 6.
            val newTopic = "cat_$topic"
            val topicScore = topicScores.getOrElse(newTopic) { 0 } + incrementalScore
            log.trace("topic = %s;topicScore=%d;incrementalScore=%d", newTopic, topicScore, incrementalScore)
            topicScores[newTopic] = topicScore
        }
    }
}
