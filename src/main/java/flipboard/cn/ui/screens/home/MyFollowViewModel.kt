package flipboard.cn.ui.screens.home

import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn

import dagger.hilt.android.lifecycle.HiltViewModel

import flipboard.cn.data.local.UserData
import flipboard.cn.data.repository.FeedRepository
import flipboard.cn.data.repository.UserRepository
import flipboard.cn.model.FeedResponse
import flipboard.cn.model.FollowType

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest

/**
 * ViewModel for managing My Follow section state.
 * 
 * Handles two tabs:
 * - Section follows (专栏)
 * - Topic follows (话题)
 * 
 * Each tab has its own paging flow that is lazy-loaded and cached.
 */
@HiltViewModel
class MyFollowViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val feedRepository: FeedRepository
) : ViewModel() {

    companion object {
        private const val TAG = "MyFollowViewModel"
    }

    // User data to get userId
    val userData = userRepository.getUserData()
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = null
        )

    // Current selected tab
    private val _currentTabType = MutableStateFlow(FollowType.SECTION)
    val currentTabType: StateFlow<FollowType> = _currentTabType

    // Section follows paging flow (lazy loaded, cached)
    val sectionFollows: Flow<PagingData<FeedResponse>> = userData
        .transformLatest { user ->
            if (user != null && user.id.isNotBlank()) {
                Log.d(TAG, "Fetching section follows for user: ${user.id}")
                // transformLatest cancels this collection when the user changes, so a stale user's
                // list never keeps emitting.
                emitAll(feedRepository.fetchFollowList(user.id, FollowType.SECTION.apiValue))
            } else {
                Log.d(TAG, "User not logged in, returning empty flow")
                // An empty PagingData clears any list shown for a previous user after logout.
                emit(PagingData.empty())
            }
        }
        .cachedIn(viewModelScope)

    // Topic follows paging flow (lazy loaded, cached)
    val topicFollows: Flow<PagingData<FeedResponse>> = userData
        .transformLatest { user ->
            if (user != null && user.id.isNotBlank()) {
                Log.d(TAG, "Fetching topic follows for user: ${user.id}")
                emitAll(feedRepository.fetchFollowList(user.id, FollowType.TOPIC.apiValue))
            } else {
                Log.d(TAG, "User not logged in, returning empty flow")
                emit(PagingData.empty())
            }
        }
        .cachedIn(viewModelScope)

    /**
     * Switches to the specified tab.
     */
    fun switchTab(tabType: FollowType) {
        // Only the selected tab changes; both paging flows stay cached, so switching back does not
        // reload.
        _currentTabType.value = tabType
        Log.d(TAG, "Switched to tab: ${tabType.name}")
    }
}
