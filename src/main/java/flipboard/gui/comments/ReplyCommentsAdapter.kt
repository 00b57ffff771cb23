/*
 * Adapts a mixed list of comment data for a RecyclerView. getItemViewType maps each element's
 * runtime class to a view type, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills in only the comment rows. Each comment row gets the parent item, the
 * callbacks and the highlight flag. The list is kept as passed, so whoever owns it must call the
 * notify methods after changing it.
 */
package flipboard.gui.comments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import flipboard.cn.R
import flipboard.gui.bigvcomment.BaseCommentData
import flipboard.gui.bigvprofile.holder.TailHolder
import flipboard.gui.comments.viewholders.ReplyCommentHolder
import flipboard.model.CommentariesItem

/**
 * commentariesItem is handed to every comment row as its first bind argument, and highlighted
 * applies to all rows alike.
 */
class ReplyCommentsAdapter(
        private val commentariesItem: CommentariesItem?,
        private val dataList: List<BaseCommentData>,
        private val onItemClick: ((CommentariesItem) -> Unit)?,
        private val onItemLongClick: ((CommentariesItem) -> Unit)?,
        private val onLikeChanged: ((CommentariesItem, Boolean) -> Unit)?,
        private val highlighted: Boolean
) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Has no bind logic; the title layout is shown as inflated.
     */
    class ReplyTitleHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * [AllReplyTitleData, CommentariesItem, TailData] gives 0, 1, 2. Any other BaseCommentData
     * subtype falls back to 1 and gets a comment holder.
     */
    override fun getItemViewType(position: Int): Int {
        return when (dataList[position]) {
            is AllReplyTitleData -> 0
            is CommentariesItem -> 1
            is TailData -> 2
            else -> 1
        }
    }

    /**
     * Title and tail holders are left as inflated. A fallback row whose data is not a
     * CommentariesItem gets no bind call.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = dataList[position]
        when (holder) {
            is ReplyCommentHolder -> {
                if (data is CommentariesItem) {
                    holder.bind(commentariesItem, data, onItemClick, onItemLongClick, onLikeChanged, null, highlighted)
                }
            }
        }
    }

    /**
     * attachToRoot is false because the RecyclerView attaches the view itself. Unknown types reuse
     * the comment layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.holder_comment_detail_reply_title, parent, false)
                ReplyTitleHolder(view)
            }
            1 -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.holder_comment_reply_comment, parent, false)
                ReplyCommentHolder(view)
            }
            2 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.holder_tail, parent, false)
                TailHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.holder_comment_reply_comment, parent, false)
                ReplyCommentHolder(view)
            }
        }
    }

    override fun getItemCount() = dataList.size

    companion object {

    }


}
