package flipboard.cn.ui.screens.privacy

/**
 * 使用过程信息收集清单 UI 状态
 *
 * @param isLoggedIn 是否已登录。
 * @param likesCount 点赞数量（对应 [UserData.likeCount]）。
 * @param historyCount 对应 [UserData.collectCount]。
 * @param followCount 对应 [UserData.readCount]。
 */
data class UsageProcessInformationUiState(
    val isLoggedIn: Boolean = false,
    val likesCount: Int = 0,
    val historyCount: Int = 0,
    val followCount: Int = 0
)
