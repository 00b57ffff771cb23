/*
 * Profile menu actions: action is the string key, content is the label, and only REPORT sets
 * isRed.
 */
package flipboard.gui

enum class BottomViewProfileType(
    val action: String,
    val content: String,
    val isRed: Boolean
) : BaseBottomData {
    NO_COMMENT("nocomment", "禁发评论", false),
    NO_POST("nopost", "禁发想法", false),
    REPORT("report", "举报", true)
}
