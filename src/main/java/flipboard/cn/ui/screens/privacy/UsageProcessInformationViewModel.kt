/*
 * Turns the repository's user data into counts for the usage-information screen. On creation, it
 * asks the repository to refresh the profile once user data exists. uiState maps each emission of
 * getUserData(). The init coroutine collects getUserData() separately and waits for the first
 * non-null value before calling fetchUserProfile(). Whatever that fetch changes reaches the screen
 * only if getUserData() emits it.
 */
package flipboard.cn.ui.screens.privacy

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import flipboard.cn.data.local.UserData
import flipboard.cn.data.repository.UserRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * 使用过程信息收集清单 ViewModel
 *
 * 监听用户数据（[UserRepository.userData]），
 * 在数据变化时自动刷新 UI 状态：
 * - 有用户数据：提取点赞、收藏、阅读记录数量
 * - 无用户数据：全部默认值（0）
 *
 * 订阅者为 0 后保留 5 秒（[SharingStarted.WhileSubscribed]）。
 */
@HiltViewModel
class UsageProcessInformationViewModel @Inject constructor(
    private val userRepository: UserRepository
) : ViewModel() {

    /**
     * 从 [userData] 的每一次更新中提取数量，并输出 [UsageProcessInformationUiState]。
     * [userData] 为 null → 返回默认值；非 null → 解析字符串数量为 Int。
     */
    val uiState: StateFlow<UsageProcessInformationUiState> =
        userRepository.getUserData()
            .map { data: UserData? ->
                if (data == null) {
                    // Null user data is treated as logged out, so the screen shows false and three
                    // zeros, the same as the initial value.
                    UsageProcessInformationUiState()
                } else {
                    // Counts arrive as nullable strings. A missing or non-numeric one such as
                    // "12k" becomes 0 instead of throwing, while "42" becomes 42.
                    UsageProcessInformationUiState(
                        isLoggedIn   = true,
                        likesCount   = data.likeCount?.toIntOrNull() ?: 0,
                        historyCount = data.collectCount?.toIntOrNull() ?: 0,
                        followCount  = data.readCount?.toIntOrNull() ?: 0
                    )
                }
            }
            .stateIn(
                scope         = viewModelScope,
                started       = SharingStarted.WhileSubscribed(5000),
                initialValue  = UsageProcessInformationUiState()
            )

    init {
        // 等到首个非空用户数据后拉取最新的个人信息，结果不做处理
        viewModelScope.launch {
            // firstOrNull suspends until a non-null value arrives. It returns null only if the
            // flow completes without one, and then no fetch is made. If the ViewModel is cleared
            // first, the wait is cancelled.
            val current = userRepository.getUserData().filterNotNull().firstOrNull()
            if (current != null) {
                userRepository.fetchUserProfile()
            }
        }

    }
}
