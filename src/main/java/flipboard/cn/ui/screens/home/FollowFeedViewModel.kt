/*
 * Turns the current user's data into a paged list of followed sources, each with a few articles.
 * User data from UserRepository is held as a StateFlow, and each new value makes flatMapLatest
 * drop the previous feed and request that user's follow feed from FeedRepository, or emit empty
 * paging data when there is no usable id. Each page of responses is regrouped into FollowSource
 * entries, and the stream is cached in the view model scope so collectors share it.
 */
package flipboard.cn.ui.screens.home

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.flatMap
import dagger.hilt.android.lifecycle.HiltViewModel
import flipboard.cn.data.local.UserData
import flipboard.cn.data.repository.FeedRepository
import flipboard.cn.data.repository.UserRepository
import flipboard.cn.model.FeedResponse
import flipboard.cn.model.FollowSource
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

@HiltViewModel
class FollowFeedViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val feedRepository: FeedRepository
) : ViewModel() {

    /**
     * Starts as null, so followSources emits empty paging data until real user data arrives; the
     * upstream stays subscribed for 5 seconds after the last collector leaves.
     */
    val userData: StateFlow<UserData?> = userRepository.getUserData()
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = null
        )

    @OptIn(ExperimentalCoroutinesApi::class)
    val followSources: Flow<PagingData<FollowSource>> = userData
        .flatMapLatest { user ->
            if (user != null && user.id.isNotBlank()) {
                Log.d(TAG, "Fetching follow feed for user: ${user.id}")
                feedRepository.fetchFollowFeedData(user.id)
                    .map { processFollowFeedData(it) }
            } else {
                Log.d(TAG, "User not logged in, returning empty flow")
                flowOf(PagingData.empty())
            }
        }
        .cachedIn(viewModelScope)

    // Groups each response's articles by section, keeping at most MAX_ARTICLES_PER_SOURCE per section
    private fun processFollowFeedData(pagingData: PagingData<FeedResponse>): PagingData<FollowSource> =
        pagingData.flatMap { response ->
            val groups = response.items.orEmpty()
                .filter { it.section != null }
                .groupBy { it.section!! }
            
            // For example, items in sections A, A, B, A, A give two sources, A with its first
            // three articles and B with one; items without a section never reach this point.
            groups.map { (section, articles) ->
                FollowSource(
                    section = section,
                    articles = articles.take(MAX_ARTICLES_PER_SOURCE)
                )
            }
        }

    companion object {
        private const val TAG = "FollowFeedViewModel"
        private const val MAX_ARTICLES_PER_SOURCE = 3
    }
}
