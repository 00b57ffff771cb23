/*
 * Shows the current user's read articles with their read times and lets the screen clear them.
 * readArticlesWithTime follows the stored user id, drops null, blank and repeated ids, and
 * switches to the repository's record stream for each new id, cancelling the previous one.
 * clearAllReadRecords reads the id once, deletes that user's records and signals progress through
 * isLoading.
 */
package flipboard.cn.ui.screens.records

import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import flipboard.cn.data.local.UserPreferences
import flipboard.cn.data.repository.FeedRepository
import flipboard.cn.model.Article
import flipboard.cn.model.FeedResponseWrapper
import flipboard.cn.ui.analytics.AnalyticsHelper
import flipboard.cn.ui.base.BaseViewModel
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch

/**
 * 用户浏览记录数据层：观察已读记录并清空
 */
@HiltViewModel
class UserReadRecordsViewModel @Inject constructor(
    val feedRepository: FeedRepository,
    val userPreferences: UserPreferences,
    analytics: AnalyticsHelper
) : BaseViewModel<FeedResponseWrapper>(analytics) {

    /** 当前用户的已读记录及阅读时间 */
    @OptIn(ExperimentalCoroutinesApi::class)
    val readArticlesWithTime: Flow<List<Pair<Article, Long>>> = userPreferences.userId
        .filterNotNull()
        .filter { it.isNotBlank() }
        .distinctUntilChanged()
        .flatMapLatest { userId ->
            feedRepository.fetchArticlesReadRecordsWithTime(userId)
        }

    /**
     * Written only by clearAllReadRecords; screens read it through isLoading.
     */
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    /** 清空当前用户全部浏览记录 */
    fun clearAllReadRecords() {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                // Takes one snapshot of the id; orEmpty turns null into an empty string, which the
                // blank check then skips.
                val userId = userPreferences.userId.first().orEmpty()
                if (userId.isNotBlank()) {
                    feedRepository.clearReadRecords(userId)
                }
            } finally {
                // Runs even if clearing throws or the coroutine is cancelled, so the flag is
                // reset.
                _isLoading.value = false
            }
        }
    }
}
