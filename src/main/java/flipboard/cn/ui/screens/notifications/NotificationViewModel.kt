/*
 * Loads the signed-in user's notifications and reports them through the base view model's loading,
 * success and error states; the user id is read from the first value of the repository's user data
 * flow.
 */
package flipboard.cn.ui.screens.notifications

import androidx.lifecycle.viewModelScope
import flipboard.cn.data.remote.ApiService
import flipboard.cn.data.remote.dto.NotificationResponse
import flipboard.cn.data.repository.UserRepository
import flipboard.cn.ui.analytics.AnalyticsHelper
import flipboard.cn.ui.base.BaseViewModel
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import javax.inject.Inject
import dagger.hilt.android.lifecycle.HiltViewModel

@HiltViewModel
class NotificationViewModel @Inject constructor(
    private val apiService: ApiService,
    private val userRepository: UserRepository,
    analytics: AnalyticsHelper
) : BaseViewModel<List<NotificationResponse>>(analytics) {

    fun loadNotifications() {
        viewModelScope.launch {
            setLoading()
            // Any exception inside this block, including the blank-id check, ends in onFailure
            // with its message; a response with null data or items shows an empty list.
            apiService.runCatching {
                val userId = userRepository.getUserData().firstOrNull()?.id
                if (userId.isNullOrBlank()) throw Exception("用户未登录")
                getNotifications(userId)
            }.onSuccess { response ->
                setSuccess(response.data?.items ?: emptyList())
            }.onFailure { e ->
                setError(e.message)
            }
        }
    }
}
