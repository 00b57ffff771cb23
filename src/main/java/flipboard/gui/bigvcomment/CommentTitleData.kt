/*
 * Comment title item holding the selected option id and expanded, highlighted and nullable enabled
 * flags.
 */
package flipboard.gui.bigvcomment

class CommentTitleData(
        var selectedOptionId: String,
        var expanded: Boolean,
        var highlighted: Boolean,
        var enabled: Boolean? = false
) : BaseCommentData()
