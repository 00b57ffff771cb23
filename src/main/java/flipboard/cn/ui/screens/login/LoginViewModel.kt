/*
 * Drives the login screen: sends SMS codes, logs in by phone and code or by social token, and
 * publishes each outcome into one LoginUiState flow. WeChat tokens collected from init take the
 * same social login path as direct calls. A successful code send starts a separate countDown flow
 * from 60 to 0. All work runs in viewModelScope and stops when the ViewModel is cleared.
 */
package flipboard.cn.ui.screens.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import flipboard.cn.data.local.SessionManager
import flipboard.cn.data.remote.dto.SmsLoginData
import flipboard.cn.data.remote.dto.SmsLoginRequest
import flipboard.cn.data.repository.UserRepository
import flipboard.cn.util.SocialAccountHelper

import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class LoginViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val sessionManager: SessionManager,
    val socialAccountHelper: SocialAccountHelper
) : ViewModel() {

    /**
     * Shared by login, social login and code sending, so whichever coroutine writes last decides
     * what the screen shows; starts as Idle.
     */
    private val _uiState = MutableStateFlow<LoginUiState>(LoginUiState.Idle)
    val uiState: StateFlow<LoginUiState> = _uiState.asStateFlow()

    /**
     * Zero means no countdown is running; otherwise it holds the seconds left, from 60 down to 1.
     */
    private val _countDown = MutableStateFlow<Int>(0)
    val countDown: StateFlow<Int> = _countDown.asStateFlow()

    /**
     * Kept so a new countdown can cancel the running one.
     */
    private var countDownJob: Job? = null

    init {
        // 监听微信授权回调
        viewModelScope.launch {
            // Empty tokens are skipped, so an empty emission never triggers a login.
            socialAccountHelper.weChatTokenFlow.collect { token ->
                if (token.isNotEmpty()) {
                    handleSocialLogin("wechat", token)
                }
            }
        }
    }

    fun login(phoneNumber: String, verificationCode: String) {
        viewModelScope.launch {
            // Loading is set before the request so the screen can block a second submit while
            // waiting.
            _uiState.value = LoginUiState.Loading
            try {
                val result = userRepository.loginWithSmsCode(
                    uid = "0",
                    request = SmsLoginRequest(
                        data = SmsLoginData(
                            phone = phoneNumber,
                            code = verificationCode
                        )
                    )
                )

                // A failed Result and a thrown exception both end in Error; the fallback text is
                // used only when the exception has no message.
                result.onSuccess { data ->
                    _uiState.value = LoginUiState.Success(data)
                }.onFailure { exception ->
                    _uiState.value = LoginUiState.Error(
                        exception.message ?: "登录失败，请检查手机号和验证码"
                    )
                }
            } catch (e: Exception) {
                _uiState.value = LoginUiState.Error(
                    e.message ?: "登录过程中发生错误"
                )
            }
        }
    }

    /**
     * 处理社交账号登录
     */
    fun handleSocialLogin(socialAccountType: String, token: String, openId: String? = null) {
        // Same Loading, Success, Error sequence as login; the WeChat collector passes no openId,
        // so it stays null there.
        viewModelScope.launch {
            _uiState.value = LoginUiState.Loading
            try {
                val result = userRepository.loginWithSocialAccount(
                    socialAccountType = socialAccountType,
                    token = token,
                    openId = openId
                )

                result.onSuccess { data ->
                    _uiState.value = LoginUiState.Success(data)
                }.onFailure { exception ->
                    _uiState.value = LoginUiState.Error(
                        exception.message ?: "社交账号登录失败"
                    )
                }
            } catch (e: Exception) {
                _uiState.value = LoginUiState.Error(
                    e.message ?: "社交账号登录过程中发生错误"
                )
            }
        }
    }

    // 发送验证码
    fun sendVerificationCode(phoneNumber: String) {
        // Unlike login, no Loading state is set, so uiState keeps its old value while the code is
        // being sent.
        viewModelScope.launch {
            try {
                val result=userRepository.sendSmsCode(phoneNumber)
                result.onSuccess {
                    // The countdown starts only after the send succeeds; a failure leaves
                    // countDown unchanged.
                    startCountDown()
                }.onFailure { exception ->
                    _uiState.value = LoginUiState.Error(
                        exception.message ?: "发送验证码失败"
                    )
                }
            } catch (e: Exception) {
                _uiState.value = LoginUiState.Error(
                    e.message ?: "发送验证码失败"
                )
            }
        }
    }


    // 倒计时功能
    private fun startCountDown() {
        // Without this cancel, two loops would each decrement the same counter, making it fall
        // twice per second.
        countDownJob?.cancel()
        countDownJob = viewModelScope.launch {
            _countDown.value = 60
            // Decrements once per second from 60 to 0; a second successful send cancels the
            // previous loop and restarts the counter from 60.
            while (_countDown.value > 0) {
                delay(1000)
                _countDown.value--
            }
        }
    }
}
