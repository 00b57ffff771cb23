package flipboard.cn.ui.screens.profile

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import flipboard.cn.data.local.SessionManager
import flipboard.cn.data.repository.UserRepository
import flipboard.cn.ui.analytics.AnalyticsHelper
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.io.deleteRecursively

/**
 * SettingsViewModel - 设置页 ViewModel
 *
 * ## 职责
 * - 提供登录状态查询
 * - 退出登录
 * - 清除缓存
 *
 * ## 使用示例
 * ```kotlin
 * val viewModel = hiltViewModel<SettingsViewModel>()
 *
 * // 退出登录
 * viewModel.logout()
 *
 * // 清除缓存
 * val success = viewModel.clearCache()
 * ```
 *
 * @property userRepository 用户仓库
 * @property sessionManager 会话管理器
 * @property analyticsHelper 统计助手
 * @property context 应用 Context
 */
@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val sessionManager: SessionManager,
    private val analyticsHelper: AnalyticsHelper,
    @ApplicationContext private val context: Context
) : ViewModel() {

    /**
     * 是否已登录
     *
     * 根据 authToken 是否非空白判断，未设置 authToken 时为 null; it follows the token, so a screen
     * that observes it shows a logout that ends after the screen was drawn.
     */
    val isUserLoggedIn: StateFlow<Boolean?> = sessionManager.authToken.map { it?.isNotBlank() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, sessionManager.authToken.value?.isNotBlank())

    /**
     * 退出登录
     *
     * 在 viewModelScope 中调用 userRepository.logout()
     */
    fun logout() {
        // Runs in viewModelScope, so the logout is cancelled if this ViewModel is cleared before
        // userRepository.logout() finishes.
        viewModelScope.launch {
            userRepository.logout()
        }
    }

    /**
     * 清除缓存
     *
     * 清除内部缓存目录和外部缓存目录中的内容
     *
     * @return true 表示至少一个缓存目录清除成功，false 表示失败
     */
    suspend fun clearCache(): Boolean = withContext(Dispatchers.IO) {
        // Any exception, including one thrown after the internal directory was cleared, makes the
        // whole call report false.
        try {
            var success = false
            // 清除内部缓存
            context.cacheDir.let { dir ->
                if (dir.exists() && dir.isDirectory) {
                    // deleteRecursively() removes the directory itself too, so mkdirs() below
                    // recreates it empty; a partial delete returns false but leaves the directory
                    // usable.
                    success = dir.deleteRecursively()
                    // 重新创建目录
                    dir.mkdirs()
                }
            }
            // 清除外部缓存
            context.externalCacheDir?.let { dir ->
                if (dir.exists() && dir.isDirectory) {
                    // Evaluated eagerly on purpose: deleteRecursively() must run for the external
                    // directory even when the internal clear already succeeded, so the OR cannot
                    // short-circuit it.
                    val externalSuccess = dir.deleteRecursively()
                    success = success || externalSuccess
                    dir.mkdirs()
                }
            }
            // True when at least one directory was fully deleted; false when neither exists,
            // neither is a directory, or both deletes failed.
            success
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
