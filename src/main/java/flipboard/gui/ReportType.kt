package flipboard.gui

/**
 * Reasons a user can pick when reporting; none is shown in red.
 */
enum class ReportType(val type: String, val content: String, val isRed: Boolean) : BaseBottomData {
    AD("ad", "广告诈骗", false),
    SEX("sex", "淫秽色情", false),
    ABUSE("abuse", "辱骂攻击", false),
    OTHER("other", "其他理由", false)
}
