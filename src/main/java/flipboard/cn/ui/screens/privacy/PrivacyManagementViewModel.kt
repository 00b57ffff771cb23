/*
 * Mirrors the login state and two recommendation switches from UserPreferences as StateFlows, and
 * writes switch changes back to it. Each flow reads false until preferences emit, and keeps
 * collecting for five seconds after its last collector leaves. The toggles never set the flows
 * themselves, so a new value reaches the screen only when the preferences flow emits it after
 * saving.
 */
package flipboard.cn.ui.screens.privacy

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import flipboard.cn.data.local.UserPreferences
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

/**
 * 隐私管理页 ViewModel
 *
 * 管理"个人化内容推荐"和"个性化广告推荐"两个开关的状态。
 *
 * 开关状态通过 [UserPreferences] 保存。
 */
@HiltViewModel
class PrivacyManagementViewModel @Inject constructor(
    private val userPreferences: UserPreferences
) : ViewModel() {

    /**
     * 用户当前的登录状态，从 [UserPreferences] 中读取。
     */
    val isLoggedIn: StateFlow<Boolean> = userPreferences.isLoggedIn
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    /**
     * 用户是否接收个性化推荐，从 [UserPreferences] 中读取。
     */
    val receivePersonalContent: StateFlow<Boolean> = userPreferences.receivePersonalContent
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    /**
     * 用户是否接收个性化广告，从 [UserPreferences] 中读取。
     */
    val receivePersonalAdvertise: StateFlow<Boolean> = userPreferences.receivePersonalAdvertise
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    /**
     * 更新"个人化内容推荐"开关状态并保存。
     */
    fun togglePersonalContent(enabled: Boolean) {
        // The save runs in viewModelScope, so the caller returns at once. A save still pending
        // when the ViewModel is cleared is cancelled along with the scope.
        viewModelScope.launch {
            userPreferences.saveReceivePersonalContent(enabled)
        }
    }

    /**
     * 更新"个性化广告推荐"开关状态并保存。
     */
    fun togglePersonalAdvertise(enabled: Boolean) {
        // The ad switch uses the same pattern: it is saved asynchronously and shows on screen only
        // through receivePersonalAdvertise.
        viewModelScope.launch {
            userPreferences.saveReceivePersonalAdvertise(enabled)
        }
    }
}
