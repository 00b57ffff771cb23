/*
 * Splits a commentary list into one selected item, a highlighted group and a regular group in a
 * single pass that keeps input order. The selection rule depends on selectByAuthor. Highlighted
 * items are also flagged in place through selectedDiscussion.
 */
package flipboard.activities.comment

import flipboard.model.CommentariesItem

import java.util.ArrayList

class CommentaryClassification {
    var selected: CommentariesItem? = null
    val highlighted = ArrayList<CommentariesItem>()
    val regular = ArrayList<CommentariesItem>()

    companion object {
        fun classify(
            commentaryList: List<CommentariesItem>,
            commentaryId: String,
            selectByAuthor: Boolean
        ): CommentaryClassification {
            val result = CommentaryClassification()
            for (item in commentaryList) {
                // By author, the first VIP item with no replyAuthor is selected and later ones
                // fall through to highlighted. By id, a later duplicate replaces an earlier one.
                val isSelected = if (selectByAuthor) {
                    result.selected == null && item.isVip() && item.replyAuthor == null
                } else {
                    item.id == commentaryId
                }

                when {
                    isSelected -> {
                        result.selected = item
                    }

                    // Prime items count as highlighted even when they are not VIP.
                    item.prime || (item.isVip() && item.replyAuthor == null) -> {
                        item.selectedDiscussion = true
                        result.highlighted.add(item)
                    }

                    else -> {
                        result.regular.add(item)
                    }
                }
            }
            return result
        }
    }
}
