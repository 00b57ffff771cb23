/*
 * Exposes the paged video feed for a list screen.
 */
package flipboard.cn.ui.screens.video

import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import dagger.hilt.android.lifecycle.HiltViewModel
import flipboard.cn.data.repository.FeedRepository
import flipboard.cn.model.VideoItem
import flipboard.cn.ui.analytics.AnalyticsHelper
import flipboard.cn.ui.base.BaseViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

@HiltViewModel
class VideoFeedViewModel @Inject constructor(
    private val feedRepository: FeedRepository,
    analytics: AnalyticsHelper
) : BaseViewModel<Unit>(analytics) {

    /**
     * Lazy, so the repository flow is built on first access; cachedIn shares loaded pages among
     * collectors until viewModelScope is cancelled.
     */
    val videos: Flow<PagingData<VideoItem>> by lazy {
        feedRepository.fetchVideoFeedData().cachedIn(viewModelScope)
    }
}
