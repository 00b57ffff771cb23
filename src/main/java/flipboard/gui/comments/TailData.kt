/*
 * Carries no state; ReplyCommentsAdapter maps it to view type 2 and a TailHolder.
 */
package flipboard.gui.comments

import flipboard.gui.bigvcomment.BaseCommentData

class TailData : BaseCommentData() {

}
