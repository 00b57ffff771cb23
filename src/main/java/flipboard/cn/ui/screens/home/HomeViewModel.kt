/*
 * Holds the home screen's state as StateFlows: the tab list, the selected tab and its feed id,
 * per-feed page positions that drive the back-to-top button, cover images, and ad maps keyed by
 * page index. The tab list is the two fixed feeds merged with remotely configured feeds. init
 * starts four loaders in viewModelScope and two collectors that keep the back-to-top flag in step
 * with the page map and the top tab. Full-page ads pass through adCacheManager and column ads do
 * not. When the UI reports an ad shown at page p, the next ad is fetched and placed at p plus its
 * frequency limit.
 */
package flipboard.cn.ui.screens.home

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import flipboard.cn.data.config.FeedConfig
import flipboard.cn.data.remote.dto.AppCoverItem
import flipboard.cn.data.remote.dto.ad.AdItem
import flipboard.cn.data.repository.AdRepository
import flipboard.cn.data.repository.ConfigRepository
import flipboard.cn.data.repository.FeedRepository
import flipboard.cn.data.repository.UserRepository
import flipboard.cn.model.Cover1Card
import flipboard.cn.model.Cover2Card
import flipboard.cn.model.FeedCard
import flipboard.cn.model.FeedResponse
import flipboard.cn.model.FullPageCard
import flipboard.cn.model.QuadArticleCard
import flipboard.cn.model.TriArticleListCard
import flipboard.cn.model.UnknownCard
import flipboard.cn.util.AdCacheManager
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Built by Hilt; of the constructor dependencies, only adCacheManager is exposed as a public
 * property.
 */
@HiltViewModel
class HomeViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val feedRepository: FeedRepository,
    private val configRepository: ConfigRepository,
    private val adRepository: AdRepository,
    val adCacheManager: AdCacheManager
) : ViewModel() {

    companion object {
        /**
         * Log tag shared by every Log call in this class.
         */
        private const val TAG = "HomeViewModel"
    }

    // 固定的两个feed（始终显示）
    private val fixedFeeds = listOf(
        FeedConfig(
            id = "user:following",
            type = "following",
            displayName = "关注",
            description = "关注内容的最新动态"
        ),
        FeedConfig(
            id = "coverstories",
            type = "recommended",
            displayName = "推荐",
            description = "根据您的兴趣推荐的内容"
        )
    )

    // 所有tab（包括固定的和远程配置的）
    private val _allFeeds = MutableStateFlow(fixedFeeds)
    /**
     * Starts as the two fixed feeds and is replaced by the merged list each time the app config
     * emits, with the fixed feeds always first.
     */
    val allFeeds: StateFlow<List<FeedConfig>> = _allFeeds

    // 当前选中的tab
    private val _currentTab = MutableStateFlow<FeedConfig>(fixedFeeds.first())
    /**
     * Shared through stateIn with WhileSubscribed(5000), so the upstream stays active until five
     * seconds after the last subscriber leaves; before that it reports the first fixed feed.
     */
    val currentTab: StateFlow<FeedConfig> = _currentTab
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = fixedFeeds.first()
        )

    // feedId（从配置中查找）
    private val _currentFeedId = MutableStateFlow("user:following")

    // TabBar 高度
    private val _tabHeight = MutableStateFlow(0)
    /**
     * Stays 0 until setTabHeight is called.
     */
    val tabHeight: StateFlow<Int> = _tabHeight

    private val _isRefreshing = MutableStateFlow(false)
    /**
     * Written only through setRefreshing; nothing in this class sets it on its own.
     */
    val isRefreshing: StateFlow<Boolean> = _isRefreshing

    private val _coverStoryItems = MutableStateFlow<List<AppCoverItem>>(emptyList())
    /**
     * Holds at most three items, each with an image URL, set by the cover load or by
     * shuffleAppCover.
     */
    val coverStoryItems: StateFlow<List<AppCoverItem>> = _coverStoryItems

    private val _coverBottomLeftItem = MutableStateFlow<AppCoverItem?>(null)
    /**
     * Null when the bottom-left pool is empty or no cover load has succeeded.
     */
    val coverBottomLeftItem: StateFlow<AppCoverItem?> = _coverBottomLeftItem

    private val _coverBottomRightItem = MutableStateFlow<AppCoverItem?>(null)
    val coverBottomRightItem: StateFlow<AppCoverItem?> = _coverBottomRightItem

    private val _coverTopImageUrls = MutableStateFlow<List<String>>(emptyList())
    /**
     * Derived from coverStoryItems by both writers, so it has one URL per displayed top item, in
     * the same order.
     */
    val coverTopImageUrls: StateFlow<List<String>> = _coverTopImageUrls

    private val _coverBottomLeftImageUrl = MutableStateFlow<String?>(null)
    val coverBottomLeftImageUrl: StateFlow<String?> = _coverBottomLeftImageUrl

    private val _coverBottomRightImageUrl = MutableStateFlow<String?>(null)
    val coverBottomRightImageUrl: StateFlow<String?> = _coverBottomRightImageUrl

    // 封面广告状态管理
    private val _coverStoryAd = MutableStateFlow<AdItem?>(null)
    /**
     * Null when no cover ad exists for the slot or adCacheManager.processAd returns null, and
     * reset to null by shuffleAppCover.
     */
    val coverStoryAd: StateFlow<AdItem?> = _coverStoryAd

    private val _coverBottomLeftAd = MutableStateFlow<AdItem?>(null)
    val coverBottomLeftAd: StateFlow<AdItem?> = _coverBottomLeftAd

    private val _coverBottomRightAd = MutableStateFlow<AdItem?>(null)
    val coverBottomRightAd: StateFlow<AdItem?> = _coverBottomRightAd

    // 全屏广告状态管理
    // key: 出现的页码位置, value: 对应的广告
    private val _fullPageAds = MutableStateFlow<Map<Int, AdItem>>(emptyMap())
    /**
     * Example: the first load gives {5: a}; after a is shown at 5 and the next ad has
     * frequencyPageLimit 3, the map becomes {5: a, 8: b}. Entries are only added afterwards, until
     * loadFullPageAd replaces the whole map.
     */
    val fullPageAds: StateFlow<Map<Int, AdItem>> = _fullPageAds

    // 独立的专栏广告状态管理（与 fullPageAds 完全独立）
    // key: 出现的页码位置, value: 对应的广告
    private val _columnAds = MutableStateFlow<Map<Int, AdItem>>(emptyMap())
    /**
     * Uses the same page-index scheme as fullPageAds, but its ads skip adCacheManager and no
     * next-position variable is kept for it.
     */
    val columnAds: StateFlow<Map<Int, AdItem>> = _columnAds

    // 记录下一个全屏广告出现的位置
    private var nextAdPosition = 0

    // 标记当前是否显示全屏广告
    private val _isShowingFullPageAd = MutableStateFlow(false)
    val isShowingFullPageAd: StateFlow<Boolean> = _isShowingFullPageAd

    /**
     * 更新广告显示状态
     */
    fun setIsShowingFullPageAd(isShowing: Boolean) {
        // A plain flag set from outside; nothing in this class reads it.
        _isShowingFullPageAd.value = isShowing
    }

    // 全局共享的页码状态（feedId -> 页码）
    private val _feedPagePositions = MutableStateFlow<Map<String, Int>>(emptyMap())
    /**
     * A feed with no entry is treated as page 0 by both back-to-top collectors.
     */
    val feedPagePositions: StateFlow<Map<String, Int>> = _feedPagePositions

    // 当前显示的顶部 TAB ID
    private val _currentTopTabId = MutableStateFlow("")
    /**
     * Until setCurrentTopTabId is called, no page entry matches it, so the back-to-top button
     * stays hidden.
     */
    val currentTopTabId: StateFlow<String> = _currentTopTabId

    // 是否显示"回到顶部"按钮
    private val _shouldShowBackToTop = MutableStateFlow(false)
    /**
     * True only while the current top tab's stored page is greater than 0.
     */
    val shouldShowBackToTop: StateFlow<Boolean> = _shouldShowBackToTop

    // 要滚动到顶部的 Feed ID（为空字符串表示不需要滚动）
    private val _scrollToTopFeedId = MutableStateFlow("")
    /**
     * Because StateFlow skips equal values, calling triggerScrollToTop twice for the same tab
     * without clearScrollToTop in between emits nothing the second time.
     */
    val scrollToTopFeedId: StateFlow<String> = _scrollToTopFeedId

    // 保存所有可用的项目（用于随机选择）
    private var allCoverStoryItems: List<AppCoverItem> = emptyList()
    private var allBottomLeftItems: List<AppCoverItem> = emptyList()
    private var allBottomRightItems: List<AppCoverItem> = emptyList()

    /**
     * Each loader launches its own coroutine and returns at once, so the four loads run
     * concurrently with no ordering between them.
     */
    init {
        loadConfigFeeds()
        loadAppCover()
        loadFullPageAd()
        loadColumnAd()

        // 监听页码变化，当页码为 0 时隐藏"回到顶部"按钮
        viewModelScope.launch {
            // Two collectors are needed because the flag depends on both the page map and the top
            // tab, and each reads the other's current value; with {"coverstories": 2},
            // coverstories on top gives true, and switching to a tab with no entry gives false.
            feedPagePositions.collect { positions ->
                val currentTopId = _currentTopTabId.value
                val currentPage = positions[currentTopId] ?: 0
                _shouldShowBackToTop.value = currentPage > 0
            }
        }

        // 监听顶部 Tab 切换，同步更新"回到顶部"按钮状态
        viewModelScope.launch {
            currentTopTabId.collect { topTabId ->
                val positions = _feedPagePositions.value
                val currentPage = positions[topTabId] ?: 0
                _shouldShowBackToTop.value = currentPage > 0
            }
        }
    }

    /**
     * 设置顶部 TAB 高度
     */
    fun setTabHeight(height: Int) {
        _tabHeight.value = height
    }

    /**
     * 设置当前显示的顶部 TAB ID
     * @param feedId 顶部 Tab 对应的 feedId（如 "user:following", "coverstories"）
     */
    fun setCurrentTopTabId(feedId: String) {
        _currentTopTabId.value = feedId
    }

    /**
     * 设置指定 Feed 的页码位置
     */
    fun setFeedPagePosition(feedId: String, page: Int) {
        // A new map is assigned rather than the old one mutated so the StateFlow sees a different
        // value and emits; writing the same page again yields an equal map and no emission.
        val currentMap = _feedPagePositions.value.toMutableMap()
        currentMap[feedId] = page
        _feedPagePositions.value = currentMap
    }

    /**
     * 触发当前顶部 Tab 滚动到顶部
     */
    fun triggerScrollToTop() {
        // Copies the current top tab id; the UI is expected to call clearScrollToTop after
        // scrolling.
        _scrollToTopFeedId.value = _currentTopTabId.value
    }

    /**
     * 清空滚动到顶部的标志
     */
    fun clearScrollToTop() {
        _scrollToTopFeedId.value = ""
    }

    private fun loadConfigFeeds() {
        viewModelScope.launch {
            // collectLatest cancels handling of an older config when a newer one arrives;
            // distinctBy keeps the first occurrence of each id, so a remote feed repeating a fixed
            // id is dropped and the fixed one stays.
            configRepository.appConfig.collectLatest { appConfig ->
                // 远程配置中的feeds
                val remoteFeedConfigs: List<FeedConfig> = appConfig.feeds

                // 合并：固定feeds在前，远程配置的feeds在后，去除重复id
                val mergedFeeds: List<FeedConfig> = (fixedFeeds + remoteFeedConfigs).distinctBy { it.id }

                // The feed id is re-resolved after this because the tab's matching entry may only
                // now exist in the list.
                _allFeeds.value = mergedFeeds

                // 同步更新 feedId
                updateFeedIdFromTab(_currentTab.value)
            }
        }
    }

    /**
     * Cover data is loaded before ads are fetched in the same coroutine; a failed ad fetch becomes
     * an empty list, leaving all three cover ads null.
     */
    private fun loadAppCover() {
        viewModelScope.launch {
            // 先加载封面数据
            loadAppCoverFromJson()

            // 然后加载封面广告
            val adItems = adRepository.fetchCoverAd().getOrElse { emptyList() }
            if (adItems.isNotEmpty()) {
                processCoverAds(adItems)
            }
        }
    }

    /**
     * 加载全屏广告（首次加载）
     */
    fun loadFullPageAd() {
        // Public so it can be re-run. Every outcome replaces the map wholesale, dropping positions
        // placed by onFullPageAdShown; with no firstAdAppearIndex the ad appears at page 5.
        viewModelScope.launch {
            val fullPageAd = adRepository.fetchFullPageAd().getOrNull()
            if (fullPageAd == null) {
                _fullPageAds.value = emptyMap()
                nextAdPosition = 0
                Log.d(TAG, "No fullpage ad available")
                return@launch
            }

            // 经过缓存管理器处理
            val processedAd = adCacheManager.processAd(fullPageAd)
            // A null from processAd is treated like no ad at all: the map is emptied and the
            // position reset.
            if (processedAd == null) {
                _fullPageAds.value = emptyMap()
                nextAdPosition = 0
                Log.d(TAG, "FullPage ad preloading or not showable")
                return@launch
            }

            // 从广告返回的 firstAdAppearIndex 获取首次出现位置，默认 5
            val appearPosition = processedAd.firstAdAppearIndex ?: 5

            _fullPageAds.value = mapOf(appearPosition to processedAd)
            nextAdPosition = appearPosition

            Log.d(TAG, "FullPage ad loaded (initial), position=$appearPosition")
        }
    }

    /**
     * 加载专栏广告（首次加载）
     */
    fun loadColumnAd() {
        viewModelScope.launch {
            // A failed fetch and an empty list both fall through to the no-ad branch; only the
            // first returned item is used.
            val adItems = adRepository.fetchColumnAd().getOrNull() ?: emptyList()
            val columnAd = adItems.firstOrNull()

            if (columnAd == null) {
                _columnAds.value = emptyMap()
                Log.d(TAG, "No column ad available")
                return@launch
            }

            // 专栏广告不经过缓存管理器处理，直接在首次出现位置展示
            // 从广告返回的 firstAdAppearIndex 获取首次出现位置，默认 5
            val appearPosition = columnAd.firstAdAppearIndex ?: 5

            _columnAds.value = mapOf(appearPosition to columnAd)

            Log.d(TAG, "Column ad loaded, position=$appearPosition")
        }
    }

    /**
     * 专栏广告展示后拉取下一个专栏广告
     *
     * @param currentPosition 广告当前展示的页码位置
     */
    fun onColumnAdShown(currentPosition: Int) {
        // Adds to the existing map rather than replacing it; an ad shown at 5 with no
        // frequencyPageLimit schedules the next at 10. A later ad landing on the same page
        // overwrites that entry.
        viewModelScope.launch {
            Log.d(TAG, "Column ad shown at position=$currentPosition, fetching next ad")

            // 异步拉取下一个专栏广告
            val adItems = adRepository.fetchColumnAd().getOrNull() ?: emptyList()
            val nextAd = adItems.firstOrNull()

            if (nextAd == null) {
                Log.d(TAG, "No more column ads available")
                return@launch
            }

            // 从广告返回的 frequencyPageLimit 获取帧间隔，默认 5
            val frequencyLimit = nextAd.frequencyPageLimit ?: 5

            // 在 currentPosition + frequencyLimit 位置放置下一个广告
            val nextPosition = currentPosition + frequencyLimit
            val currentAds = _columnAds.value.toMutableMap()
            currentAds[nextPosition] = nextAd

            _columnAds.value = currentAds

            Log.d(TAG, "Next column ad loaded, will appear at position=$nextPosition (current=$currentPosition + interval=$frequencyLimit)")
        }
    }

    /**
     * 全屏广告展示后拉取下一个全屏广告
     * @param currentPosition 广告当前展示的页码位置
     */
    fun onFullPageAdShown(currentPosition: Int) {
        // Unlike loadFullPageAd, a missing or rejected next ad leaves the existing map and
        // nextAdPosition untouched.
        viewModelScope.launch {
            Log.d(TAG, "FullPage ad shown at position=$currentPosition, fetching next ad")

            val fullPageAd = adRepository.fetchFullPageAd().getOrNull()
            if (fullPageAd == null) {
                Log.d(TAG, "No more fullpage ads available")
                return@launch
            }

            // 经过缓存管理器处理
            val processedAd = adCacheManager.processAd(fullPageAd)
            if (processedAd == null) {
                Log.d(TAG, "Next fullpage ad preloading or not showable")
                return@launch
            }

            // 从广告返回的 frequencyPageLimit 获取帧间隔，默认 5
            val frequencyLimit = processedAd.frequencyPageLimit ?: 5

            // 在 currentPosition + frequencyLimit 位置放置下一个广告
            val nextPosition = currentPosition + frequencyLimit

            val currentAds = _fullPageAds.value.toMutableMap()
            currentAds[nextPosition] = processedAd
            _fullPageAds.value = currentAds
            nextAdPosition = nextPosition // 更新记录

            Log.d(TAG, "Next fullpage ad loaded, will appear at position=$nextPosition (current=$currentPosition + interval=$frequencyLimit)")
        }
    }

    /**
     * 处理首页封面广告（coverstory、左下、右下三个 slot）
     */
    private suspend fun processCoverAds(adItems: List<AdItem>) {
        // find takes the first ad per slot; a missing slot passes null to processAd, and its
        // result is stored directly in the slot's flow.
        val coverStoryAd = adItems.find { it.slot == "coverstory" }
        val bottomLeftAd = adItems.find { it.slot == "appcoverbottomleft" }
        val bottomRightAd = adItems.find { it.slot == "appcoverbottomright" }

        // 调用 adCacheManager 处理各个封面广告
        _coverStoryAd.value = adCacheManager.processAd(coverStoryAd)
        _coverBottomLeftAd.value = adCacheManager.processAd(bottomLeftAd)
        _coverBottomRightAd.value = adCacheManager.processAd(bottomRightAd)

        Log.d(TAG, "Processed cover ads: coverstory=${_coverStoryAd.value != null}, " +
                "bottomLeft=${_coverBottomLeftAd.value != null}, " +
                "bottomRight=${_coverBottomRightAd.value != null}")
    }

    /**
     * 加载封面项（只保留带图片的项目）
     */
    private suspend fun loadAppCoverFromJson() {
        // On failure nothing changes, so pools and flows keep earlier values; filtering on image
        // URL guarantees every kept item yields a URL below.
        feedRepository.getAppCover().getOrNull()?.let { dto ->
            allCoverStoryItems = dto.coverstory?.items.orEmpty().filter { it.image?.url != null }
            allBottomLeftItems = dto.bottomLeft?.items.orEmpty().filter { it.image?.url != null }
            allBottomRightItems = dto.bottomRight?.items.orEmpty().filter { it.image?.url != null }

            // 顶部：显示前三个
            _coverStoryItems.value = allCoverStoryItems.take(3)
            // Derived from the three items just chosen, keeping the URL list aligned with the
            // items.
            _coverTopImageUrls.value = _coverStoryItems.value.mapNotNull { it.image?.url }

            // 底部：默认使用每组/每槽位的第一个
            val left = allBottomLeftItems.firstOrNull()
            // firstOrNull yields null for an empty pool, which clears that bottom slot's item and
            // URL.
            val right = allBottomRightItems.firstOrNull()
            _coverBottomLeftItem.value = left
            _coverBottomRightItem.value = right
            _coverBottomLeftImageUrl.value = left?.image?.url
            _coverBottomRightImageUrl.value = right?.image?.url
        }
    }

    /**
     * Shuffle cover images for all three slots:
     * - Top: pick 3 random from coverstory (or all if fewer than 3)
     * - Bottom-left/right: pick 1 random from their own pools
     *
     * 注意：Shuffle 后将所有首页封面图恢复为封面数据，不使用广告数据
     */
    fun shuffleAppCover() {
        // 重置所有封面广告
        _coverStoryAd.value = null
        _coverBottomLeftAd.value = null
        _coverBottomRightAd.value = null

        if (allCoverStoryItems.isNotEmpty()) {
            // With fewer than three items, all of them are shown in random order; for example, 2
            // items gives k = 2.
            val k = minOf(3, allCoverStoryItems.size)
            val randomItems = allCoverStoryItems.shuffled().take(k)
            _coverStoryItems.value = randomItems
            _coverTopImageUrls.value = randomItems.mapNotNull { it.image?.url }
        }
        if (allBottomLeftItems.isNotEmpty()) {
            // random() throws on an empty list, which the isNotEmpty guard prevents; an empty pool
            // leaves its slot unchanged.
            val randomLeft = allBottomLeftItems.random()
            _coverBottomLeftItem.value = randomLeft
            _coverBottomLeftImageUrl.value = randomLeft.image?.url
        }
        if (allBottomRightItems.isNotEmpty()) {
            val randomRight = allBottomRightItems.random()
            _coverBottomRightItem.value = randomRight
            _coverBottomRightImageUrl.value = randomRight.image?.url
        }
    }


    /**
     * 设置当前选中的Tab
     * @param tab FeedConfig（.displayName 用于匹配 feed）
     */
    fun setCurrentTab(tab: FeedConfig) {
        _currentTab.value = tab
        // The feed id is resolved from the tab after the tab itself is stored.
        updateFeedIdFromTab(tab)
    }

    /**
     * 根据当前 Tab 查找对应的 feedId
     */
    private fun updateFeedIdFromTab(tab: FeedConfig) {
        // Matches on displayName, not id, taking the first hit; when none matches, the previous
        // feed id is kept and only an error is logged.
        val feed = _allFeeds.value.find { it.displayName == tab.displayName }

        if (feed != null) {
            Log.d(TAG, "Found feed ID for tab '${tab}': ${feed.id}")
            _currentFeedId.value = feed.id
        } else {
            Log.e(TAG, "No feed ID found for tab: ${tab}")
        }
    }

    fun setRefreshing(refreshing: Boolean) {
        // Set from outside to reflect a refresh in progress.
        _isRefreshing.value = refreshing
    }

    /**
     * 将 FeedResponse（JSON 格式）转换为 FeedCard（模型格式）
     * 根据 layout 类型创建对应的 FeedCard 实例
     */
    private fun convertFeedResponseToCard(feedResponse: FeedResponse): FeedCard {
        // A null cursor becomes an empty string and null items an empty list, so every card gets
        // non-null values; any unlisted or null layout yields UnknownCard.
        val cursor = feedResponse.cursor ?: ""
        val items = feedResponse.items ?: emptyList()

        return when (feedResponse.layout) {
            "cover1" -> Cover1Card(cursor = cursor, items = items)
            "cover2" -> Cover2Card(cursor = cursor, items = items)
            "fullPage" -> FullPageCard(cursor = cursor, items = items)
            "triArticle" -> TriArticleListCard(cursor = cursor, items = items)
            "quadArticle" -> QuadArticleCard(cursor = cursor, items = items)
            else -> UnknownCard(cursor = cursor, items = items)
        }
    }
}
