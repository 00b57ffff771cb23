/*
 * Binds a row that stands for a run of folded comments and toggles between two labels. The folded
 * state shows only tvFoldOpen, and the open state shows the llFold group. Both labels show
 * foldCount in the same comment_fold string.
 */
package flipboard.gui.bigvcomment.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import flipboard.cn.R
import flipboard.gui.bigvcomment.CommentFoldData

class FoldingCommentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    companion object

    fun bindFoldData(commentFoldData: CommentFoldData, onFoldingItemClick: ((CommentFoldData) -> Unit)?) {
        // Views are looked up on each bind rather than cached in fields.
        val llFold = itemView.findViewById<View>(R.id.ll_fold)
        val tvFoldClose = itemView.findViewById<TextView>(R.id.tv_fold_close)
        val tvFoldOpen = itemView.findViewById<TextView>(R.id.tv_fold_open)
        if (commentFoldData.folded) {
            llFold.visibility = View.GONE
            tvFoldOpen.visibility = View.VISIBLE
            tvFoldOpen.text = itemView.context.resources.getString(R.string.comment_fold, commentFoldData.foldCount)
        } else {
            llFold.visibility = View.VISIBLE
            tvFoldOpen.visibility = View.GONE
            tvFoldClose.text = itemView.context.resources.getString(R.string.comment_fold, commentFoldData.foldCount)
        }
        // The listener sits on llFold only, so it fires in the open state. It passes back the same
        // data object it was bound with.
        llFold.setOnClickListener {
            onFoldingItemClick?.invoke(commentFoldData)
        }
    }
}
