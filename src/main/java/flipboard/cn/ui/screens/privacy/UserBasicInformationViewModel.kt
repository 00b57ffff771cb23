/*
 * Turns the repository's user-data stream into screen state holding the masked phone and email,
 * presence flags and a binding count. Each emission goes through the map. Null user data yields
 * the default logged-out state; otherwise the three companion functions run on the raw phone,
 * email and providers. Those functions keep no state, so they can be called or tested alone.
 */
package flipboard.cn.ui.screens.privacy

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel

import flipboard.cn.data.repository.UserRepository

import javax.inject.Inject

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * 用户基本信息页面 ViewModel
 *
 * 从 UserRepository 获取用户绑定信息，对手机号和邮箱进行脱敏处理
 * 移动端三方绑定仅支持：微信、QQ
 */
@HiltViewModel
class UserBasicInformationViewModel @Inject constructor(
    private val userRepository: UserRepository
) : ViewModel() {

    /**
     * WhileSubscribed(5000) keeps the upstream running for five seconds after the last collector
     * leaves, so short gaps don't restart it. Until the first emission, collectors see the default
     * state with isLoggedIn false.
     */
    val uiState: StateFlow<UserBasicInformationUiState> =
        userRepository.getUserData()
            .map { userData ->
                if (userData == null) {
                    UserBasicInformationUiState()
                } else {
                    val maskedPhone = maskPhone(userData.phone)
                    val maskedEmail = maskEmail(userData.email)
                    val thirdPartyCount = calculateThirdPartyCount(
                        phone = userData.phone,
                        providers = userData.provider ?: emptySet()
                    )
                    UserBasicInformationUiState(
                        isLoggedIn = true,
                        maskedPhone = maskedPhone,
                        maskedEmail = maskedEmail,
                        hasPhone = !userData.phone.isNullOrBlank(),
                        hasEmail = !userData.email.isNullOrBlank(),
                        thirdPartyBindings = thirdPartyCount
                    )
                }
            }
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.WhileSubscribed(5000),
                initialValue = UserBasicInformationUiState()
            )

    companion object {
        /**
         * 手机号脱敏：保留前3位，11位及以上时保留第8位起的部分，其余保留后4位，中间替换为****
         * 例如：13812345678 → 138****5678
         */
        fun maskPhone(phone: String?): String? {
            if (phone.isNullOrBlank()) return null
            val trimmed = phone.trim()
            return when {
                // The tail starts at index 7, so 11 characters keep 4 and 12 characters keep 5.
                trimmed.length >= 11 -> {
                    val first3 = trimmed.substring(0, 3)
                    val last4 = trimmed.substring(7)
                    "$first3****$last4"
                }
                // For 8 to 10 characters the kept prefix and last four can overlap: 12345678
                // becomes 123****5678.
                trimmed.length > 7 -> {
                    val first3 = trimmed.substring(0, 3)
                    val last4 = trimmed.substring(trimmed.length - 4)
                    "$first3****$last4"
                }
                trimmed.length > 3 -> {
                    val first3 = trimmed.substring(0, 3)
                    "$first3****"
                }
                else -> "****"
            }
        }

        /**
         * 邮箱脱敏：保留前2位和第7位起的部分，第3至6位替换为****
         * 长度不超过6时整体替换为****
         */
        fun maskEmail(email: String?): String? {
            if (email.isNullOrBlank()) return null
            val trimmed = email.trim()
            return when {
                trimmed.length > 6 -> {
                    val first2 = trimmed.substring(0, 2)
                    val afterAt = trimmed.substring(6)
                    "$first2****$afterAt"
                }
                else -> "****"
            }
        }

        /**
         * 计算三方绑定数量
         * 移动端仅支持微信(wechat)和QQ(qq)三方登录
         * 手机号计入，邮箱不计入
         */
        fun calculateThirdPartyCount(phone: String?, providers: Set<String>): Int {
            var count = 0
            // 手机号绑定计入
            if (!phone.isNullOrBlank()) count++
            // 第三方登录提供商计入
            providers.forEach { provider ->
                if (provider.lowercase() == "wechat" || provider.lowercase() == "qq") {
                    count++
                }
            }
            return count
        }
    }
}
