package flipboard.cn.ui.screens.feed

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import flipboard.cn.data.repository.FeedRepository
import flipboard.cn.model.FeedResponse
import flipboard.cn.model.FeedResponseWrapper
import flipboard.cn.ui.analytics.AnalyticsHelper
import flipboard.cn.ui.base.BaseViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapLatest

open class FeedBaseViewModel @Inject constructor(
    val feedRepository: FeedRepository,
    analytics: AnalyticsHelper,
    savedStateHandle: SavedStateHandle
) : BaseViewModel<FeedResponseWrapper>(analytics) {

    // Initial feedId from savedStateHandle, empty if none was passed
    val feedIdFromState : String = savedStateHandle.get<String>("feedId") ?: ""

    // MutableStateFlow for the current feedId
    private val _feedId = MutableStateFlow<String>(feedIdFromState)
    /**
     * Exposed read-only; only setFeedId changes it.
     */
    val feedId: StateFlow<String> = _feedId

    // The core logic: articles Flow that switches based on feedId
    val articles: Flow<PagingData<FeedResponse>> by lazy {
        _feedId
            .flatMapLatest { id ->
                if (id.isEmpty()) {
                    // An empty id yields no pages instead of requesting a feed with a blank id.
                    emptyFlow()
                } else {
                    feedRepository.fetchFeedData(id)
                }
            }
            .cachedIn(viewModelScope)
    }

    // Method to explicitly set the feedId and trigger data loading
    fun setFeedId(feedId: String) {
        // Setting the same id again emits nothing, since StateFlow skips equal values, so no
        // reload happens.
        _feedId.value = feedId
    }
}
