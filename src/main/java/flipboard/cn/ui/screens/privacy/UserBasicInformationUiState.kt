package flipboard.cn.ui.screens.privacy

/**
 * 用户基本信息页面 UI 状态
 *
 * 管理手机号、邮箱脱敏显示及三方绑定数量统计
 */
data class UserBasicInformationUiState(
    val isLoggedIn: Boolean = false,
    val maskedPhone: String? = null,
    val maskedEmail: String? = null,
    val hasPhone: Boolean = false,
    val hasEmail: Boolean = false,
    val thirdPartyBindings: Int = 0
)
