/*
 * Lists the comment actions, each with display text and an isRed flag.
 */
package flipboard.gui

enum class BottomCommentViewItemType(val content:String,val isRed:Boolean) : BaseBottomData{
    LIKE("鼓掌",false),UNLIKE("取消鼓掌",false),REPORT("举报",true),REPLY("回复",false),DELETE("删除",false)
}
