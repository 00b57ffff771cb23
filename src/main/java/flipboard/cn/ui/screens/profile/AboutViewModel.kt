/*
 * Exposes the about screen's data: the user record from UserRepository as a StateFlow tied to
 * viewModelScope, and the version name read from AppInfo.
 */
package flipboard.cn.ui.screens.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import flipboard.cn.data.local.UserData
import flipboard.cn.data.repository.UserRepository
import flipboard.cn.ui.analytics.AnalyticsHelper
import flipboard.cn.util.AppInfo
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

/**
 * 应用详情 ViewModel
 */
@HiltViewModel
class AboutViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val analyticsHelper: AnalyticsHelper,
    private val appInfo: AppInfo
) : ViewModel() {

    /**
     * Holds null until the repository first emits; collection stops 5 seconds after the last
     * subscriber leaves, so a brief configuration change keeps the upstream running.
     */
    val userData: StateFlow<UserData?> = userRepository.getUserData()
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = null
        )

    /**
     * Read from AppInfo on every access rather than stored.
     */
    val versionName: String
        get() = appInfo.versionName
}
