/*
 * Sealed states for account binding, so a when can cover every case.
 */
package flipboard.cn.ui.screens.profile

/**
 * 账号绑定UI状态
 */
sealed class AccountBindingUiState {
    object Initial : AccountBindingUiState()
    object Loading : AccountBindingUiState()
    
    /**
     * Current bindings: the phone number plus independent WeChat and QQ flags.
     */
    data class Success(
        val phoneNumber: String,
        val isWechatBound: Boolean,
        val isQQBound: Boolean
    ) : AccountBindingUiState()
    
    object PhoneChangeSuccess : AccountBindingUiState()
    object PasswordChangeSuccess : AccountBindingUiState()
    
    /**
     * The code that emits these states decides which values type takes.
     */
    data class BindingSuccess(val type: String) : AccountBindingUiState()
    data class UnbindingSuccess(val type: String) : AccountBindingUiState()
    
    data class Error(val message: String) : AccountBindingUiState()
}
