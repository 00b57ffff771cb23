/*
 * Picks one of two row layouts for each entry and binds it with the click callbacks the caller
 * passed in. Entries that are not NotificationCommentSupportResponse.Item get the reply layout but
 * are never bound. New entries appear only after the caller notifies.
 */
package flipboard.gui.notifications.commentsupport.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import flipboard.cn.R
import flipboard.gui.notifications.commentsupport.holder.ArticleSystemPushHolder
import flipboard.gui.notifications.commentsupport.holder.CommentReplySupportHolder
import flipboard.model.BaseNotificationItem
import flipboard.model.NotificationCommentSupportResponse
import flipboard.model.TYPE_COMMENT

/**
 * The message list: comment replies as reply rows, and the article, system, like and follow
 * entries as rows that open their own lists. Holds the caller's list, so the fragment fills it in
 * place and then notifies.
 */
class CommentSupportAdapter(
    private val items: List<BaseNotificationItem>,
    private val onItemClick: ((NotificationCommentSupportResponse.Item) -> Unit)?,
    private val onReplyClick: ((NotificationCommentSupportResponse.Item) -> Unit)?,
    private val onAvatarClick: ((String) -> Unit)?,
    private val onArticleClick: (() -> Unit)?,
    private val onSystemClick: (() -> Unit)?,
    private val onLikeClick: (() -> Unit)?,
    private val onFollowClick: (() -> Unit)?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Only an Item whose type differs from TYPE_COMMENT becomes a push row. A comment-typed Item,
     * or any other BaseNotificationItem, gets the reply row.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return if (item is NotificationCommentSupportResponse.Item && item.type != TYPE_COMMENT) VIEW_TYPE_PUSH else VIEW_TYPE_COMMENT
    }

    /**
     * Each view type maps to one holder class, and onBindViewHolder later tells the holders apart
     * by class, not by viewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == VIEW_TYPE_PUSH) {
            ArticleSystemPushHolder(inflater.inflate(R.layout.notification_article_system_item_holder, parent, false))
        } else {
            CommentReplySupportHolder(inflater.inflate(R.layout.notification_comment_reply_item_holder, parent, false))
        }
    }

    /**
     * The safe cast makes binding a no-op for other entry kinds. A push holder gets the four
     * list-opening callbacks; a reply holder gets the item, reply and avatar callbacks.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position] as? NotificationCommentSupportResponse.Item ?: return
        when (holder) {
            is ArticleSystemPushHolder -> holder.bind(item, onArticleClick, onSystemClick, onLikeClick, onFollowClick)
            is CommentReplySupportHolder -> holder.bind(item, onItemClick, onReplyClick, onAvatarClick)
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * The two values only need to differ, since RecyclerView keeps a separate recycled-view pool
     * for each type.
     */
    companion object {
        private const val VIEW_TYPE_COMMENT = 0
        private const val VIEW_TYPE_PUSH = 1
    }
}
