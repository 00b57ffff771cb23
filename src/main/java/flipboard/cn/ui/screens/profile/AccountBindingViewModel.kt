/*
 * Drives the account binding screen through one StateFlow of AccountBindingUiState. Each action
 * sets Loading, calls UserRepository inside viewModelScope, and then publishes a result or an
 * Error state. At creation the class loads the phone number and the WeChat and QQ bound flags. It
 * also collects the WeChat authorization code flow for as long as the ViewModel lives. The phone
 * and password changes set their states directly, without any repository call.
 */
package flipboard.cn.ui.screens.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import flipboard.cn.data.local.SessionManager
import flipboard.cn.data.repository.UserRepository
import flipboard.cn.ui.analytics.AnalyticsHelper
import flipboard.cn.util.DeepLinkHandler
import flipboard.cn.util.SocialAccountHelper
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@HiltViewModel
class AccountBindingViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val sessionManager: SessionManager,
    private val analyticsHelper: AnalyticsHelper,
    val deepLinkHandler: DeepLinkHandler,
    val socialAccountHelper: SocialAccountHelper
) : ViewModel() {

    /**
     * Only this class writes the state. It holds Initial until the launch from init sets Loading.
     */
    private val _uiState = MutableStateFlow<AccountBindingUiState>(AccountBindingUiState.Initial)
    val uiState: StateFlow<AccountBindingUiState> = _uiState.asStateFlow()

    init {
        // 获取用户绑定信息
        getUserBindingInfo()
        
        // 监听微信授权信息
        viewModelScope.launch {
            // The collection suspends for the ViewModel's lifetime and is cancelled when
            // viewModelScope is cleared. Empty codes are ignored.
            socialAccountHelper.weChatTokenFlow.collect { code ->
                if (code.isNotEmpty()) {
                    // This bind runs concurrently with any load in progress, and whichever
                    // coroutine writes _uiState last decides what the screen shows.
                    bindSocialAccount("wechat", code)
                }
            }
        }
    }

    /**
     * 获取用户绑定信息
     */
    fun getUserBindingInfo() {
        viewModelScope.launch {
            _uiState.value = AccountBindingUiState.Loading
            
            try {
                // 获取第三方账号绑定状态
                val isWechatBound = userRepository.isSocialAccountBound("wechat").getOrDefault(false)
                val isQQBound = userRepository.isSocialAccountBound("qq").getOrDefault(false)
                
                // 读取当前用户数据，更新界面状态（绑定、解绑的提示之后由界面再次调用）
                userRepository.getUserData().first().let { userData ->
                    val phoneNumber = userData?.phone ?: ""
                    // A null user record still produces Success, with an empty phone number.
                    _uiState.value = AccountBindingUiState.Success(
                        phoneNumber = phoneNumber,
                        isWechatBound = isWechatBound,
                        isQQBound = isQQBound
                    )
                }
            } catch (e: Exception) {
                // An exception thrown while reading the user data leaves the screen in Error until
                // getUserBindingInfo is called again.
                _uiState.value = AccountBindingUiState.Error(e.message ?: "未知错误")
            }
        }
    }

    /**
     * 绑定第三方账号
     */
    fun bindSocialAccount(type: String, code: String) {
        viewModelScope.launch {
            _uiState.value = AccountBindingUiState.Loading
            
            try {
                // An unsupported type such as "weibo" yields a failure with a null message, which
                // becomes "绑定失败: 未知错误".
                val result = when (type) {
                    "wechat" -> userRepository.bindWechatAccount(code)
                    "qq" -> userRepository.bindQQAccount(code)
                    else -> Result.failure(Exception())
                }
                
                // Returned failures and thrown exceptions produce the same message format, so the
                // UI cannot tell them apart.
                if (result.isSuccess) {
                    _uiState.value = AccountBindingUiState.BindingSuccess(type)
                } else {
                    _uiState.value = AccountBindingUiState.Error("绑定失败: ${result.exceptionOrNull()?.message ?: "未知错误"}")
                }
            } catch (e: Exception) {
                _uiState.value = AccountBindingUiState.Error("绑定失败: ${e.message ?: "未知错误"}")
            }
        }
    }

    /**
     * 解绑第三方账号
     */
    fun unbindSocialAccount(type: String) {
        viewModelScope.launch {
            _uiState.value = AccountBindingUiState.Loading
            
            try {
                // Unbinding takes no authorization code. Only the type selects the repository
                // call.
                val result = when (type) {
                    "wechat" -> userRepository.unbindWechatAccount()
                    "qq" -> userRepository.unbindQQAccount()
                    else -> Result.failure(Exception())
                }
                
                if (result.isSuccess) {
                    _uiState.value = AccountBindingUiState.UnbindingSuccess(type)
                } else {
                    _uiState.value = AccountBindingUiState.Error("解绑失败: ${result.exceptionOrNull()?.message ?: "未知错误"}")
                }
            } catch (e: Exception) {
                _uiState.value = AccountBindingUiState.Error("解绑失败: ${e.message ?: "未知错误"}")
            }
        }
    }

    /**
     * 修改手机号码
     * 注意：这是一个模拟实现
     */
    fun changePhoneNumber(newPhone: String) {
        // Both writes happen synchronously on the caller's thread. Because StateFlow conflates
        // values, collectors usually see only PhoneChangeSuccess.
        _uiState.value = AccountBindingUiState.Loading
        
        // 模拟API调用
        _uiState.value = AccountBindingUiState.PhoneChangeSuccess
    }

    /**
     * 修改邮箱密码
     * 注意：这是一个模拟实现
     */
    fun changeEmailPassword(newPassword: String) {
        // This follows the same immediate Loading-then-success sequence as changePhoneNumber, so
        // Loading is normally never observed.
        _uiState.value = AccountBindingUiState.Loading
        
        // 模拟API调用
        _uiState.value = AccountBindingUiState.PasswordChangeSuccess
    }
}
