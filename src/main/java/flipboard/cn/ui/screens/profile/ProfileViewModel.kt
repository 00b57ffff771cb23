/*
 * Turns repository flows into profile-screen state and offers a manual profile refresh. User data,
 * menu items and the read-article count become StateFlows that stay collected for five seconds
 * after the last subscriber leaves, starting from null, an empty list and 0. The read count
 * follows the current user's id and switches to that user's count flow when the id changes.
 */
package flipboard.cn.ui.screens.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import flipboard.cn.data.local.UserData
import flipboard.cn.data.remote.dto.MenuItem
import flipboard.cn.data.repository.FeedRepository
import flipboard.cn.data.repository.UserRepository
import flipboard.cn.util.DeepLinkHandler
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class ProfileViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val feedRepository: FeedRepository,
    val deepLinkHandler: DeepLinkHandler
) : ViewModel() {

    val userData: StateFlow<UserData?> = userRepository.getUserData()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /**
     * A null menu response becomes an empty list, so collectors never receive null.
     */
    val menuItems: StateFlow<List<MenuItem>> = userRepository.getMenuItems()
        .map { it?.menu ?: emptyList() }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    @OptIn(ExperimentalCoroutinesApi::class)
    val readArticlesCount: StateFlow<Int> = userRepository.getUserData()
        .map { it?.id }
        .flatMapLatest { userId ->
            if (userId.isNullOrBlank()) {
                flowOf(0)
            } else {
                feedRepository.getReadArticlesCount(userId)
            }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    fun refreshUserProfile() {
        viewModelScope.launch {
            _isLoading.value = true
            // Errors are printed and swallowed, so callers observe only the loading flag.
            try {
                userRepository.fetchUserProfile()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Runs after success or failure, so the flag never stays true.
                _isLoading.value = false
            }
        }
    }
}
