/*
 * Report reasons, each with a type key and a label; isRed is false for all five.
 */
package flipboard.gui

enum class BottomViewReportType(val type: String, val content: String, val isRed: Boolean) : BaseBottomData {
    AD("ad", "广告诈骗", false),
    SEX("sex", "淫秽色情", false),
    ABUSE("abuse", "辱骂攻击", false),
    CHILD("child", "涉未成年人", false),
    OTHER("other", "其他理由", false),
}
