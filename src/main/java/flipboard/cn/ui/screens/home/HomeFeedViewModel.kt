/*
 * Home feed view model that reuses FeedBaseViewModel's feed handling and adds two pieces of page
 * UI state, the current page index and a light-color flag, each exposed read-only as a StateFlow.
 * It selects the coverstories feed at construction, and updateFeedId switches feeds through the
 * same base setter.
 */
package flipboard.cn.ui.screens.home

import androidx.lifecycle.SavedStateHandle
import dagger.hilt.android.lifecycle.HiltViewModel
import flipboard.cn.data.repository.FeedRepository
import flipboard.cn.ui.analytics.AnalyticsHelper
import flipboard.cn.ui.screens.feed.FeedBaseViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * 信息流页面的 ViewModel
 * 使用父类 FeedBaseViewModel 的所有功能
 */
@HiltViewModel
class HomeFeedViewModel @Inject constructor(
    feedRepository: FeedRepository,
    analytics: AnalyticsHelper,
    savedStateHandle: SavedStateHandle
) : FeedBaseViewModel(feedRepository, analytics, savedStateHandle) {

    // 当前页索引
    private val _currentPageIndex = MutableStateFlow(0)
    val currentPageIndex: StateFlow<Int> = _currentPageIndex

    // 是否是亮色
    private val _isLightColor = MutableStateFlow(false)
    val isLightColor: StateFlow<Boolean> = _isLightColor

    init {
        // 初始化时设置默认的 feedId
        setFeedId("coverstories")
    }

    fun setCurrentPageIndex(pageIndex: Int) {
        // Stores the value as given, with no range check against the number of pages.
        _currentPageIndex.value = pageIndex
    }

    fun setIsLightColor(light: Boolean) {
        _isLightColor.value = light
    }

    /**
     * 更新 feedId
     */
    fun updateFeedId(feedId: String) {
        setFeedId(feedId)
    }
}
