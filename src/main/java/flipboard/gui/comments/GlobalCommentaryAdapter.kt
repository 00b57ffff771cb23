/*
 * Builds the flat row list behind a comments screen for one feed item and binds each row to a
 * header, comment, overflow or related-magazines view holder. Rows come from a list of commentary
 * result items: rebuildItems fills the objects list, position 0 always shows the header, and each
 * later position is typed by its object. Tapping a clickable comment opens an options dialog whose
 * choices lead to remove, block, flag or copy. The remove, block and flag actions run network
 * calls bound to the comments view, then update rows or ask the comments view to reload.
 */
package flipboard.gui.comments

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import flipboard.gui.FLToast
import flipboard.activities.FlipboardActivity
import flipboard.app.FeatureToggle
import flipboard.cn.R
import flipboard.gui.CommentsViewGlobal
import flipboard.gui.FLMentionEditText
import flipboard.gui.comments.viewholders.CommentOverflowHolder
import flipboard.gui.comments.viewholders.RelatedMagazinesHolder
import flipboard.gui.comments.viewholders.ThreadOverflowHolder
import flipboard.gui.dialog.FLAlertDialogFragment
import flipboard.gui.dialog.FLDialogAdapter
import flipboard.model.Author
import flipboard.model.Commentary
import flipboard.model.CommentaryResult
import flipboard.model.FeedItem
import flipboard.model.FlapObjectResult
import flipboard.model.Magazine
import flipboard.model.UserState
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.AndroidUtil
import flipboard.toolbox.Format
import flipboard.toolbox.rx.BindTransformer
import flipboard.toolbox.rx.ObserverAdapter
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import kotlin.math.max

class GlobalCommentaryAdapter(commentsViewGlobal: CommentsViewGlobal, context: Context, private val section: Section?,
                              item: FeedItem, items: List<CommentaryResult.Item>,
                              var mentionEditText: FLMentionEditText?, private var headerText: String?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Common shape of every row object: type picks the view holder, and commentaryResultItem ties
     * comment and overflow rows to the result item they belong to, which replaceCommentsFor uses
     * to find them.
     */
    interface GlobalCommentaryObject {
        val type: Int
        val comment: Comment?
        val commentaryResultItem: CommentaryResult.Item?
    }

    /**
     * Set only while the holder at adapter position 0 is attached, so refreshHeader does nothing
     * when the header is off screen.
     */
    private var headerHolder: HeaderHolderGlobal? = null

    private val commentsView: CommentsViewGlobal = commentsViewGlobal

    var feedItem: FeedItem = item
    var commentaryItems: List<CommentaryResult.Item> = items

    /**
     * Starts true and is only switched off by rebuildItems or setThreaded; nothing in this class
     * switches it back on.
     */
    private var threaded = true
    var draft: String = ""

    /**
     * Backing list for every row except position 0, whose object is replaced on screen by the
     * header.
     */
    private val objects = ArrayList<GlobalCommentaryObject>()
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    private val flagLabel: String = context.resources.getString(R.string.flag_inappropriate)
    private val removeLabel: String = context.resources.getString(R.string.action_sheet_remove_comment)
    private val blockLabel: String = context.resources.getString(R.string.block_user_with_name)

    init {
        // Ids come from getItemId, which returns the position, so an id follows the slot rather
        // than the object in it.
        setHasStableIds(true)
    }

    /**
     * Reads the creation time of the last entry in comments, or 0 when it is empty; that list
     * holds at most the caption comment added in init.
     */
    fun getLastCommentId(): Long {
        if (comments.isEmpty()) {
            return 0L
        } else {
            return comments[comments.size - 1].createdAtMillis
        }
    }

    /**
     * Declared after the first init block but initialised before the second one runs, so the
     * caption can be added to it there.
     */
    private val comments: MutableList<Comment> = ArrayList()

    init {
        val content = feedItem.plainText
        // The caption counts as a comment only when attribution does not hide it and the plain
        // text is non-empty.
        if (!feedItem.hideCaptionInAttribution && content != null && content.length > 0) {
            comments.add(Comment.fromFeedItem(feedItem, content))
        }
        rebuildItems()
    }

    /**
     * Adds the result item itself, then its visible comments, then an overflow row if some are
     * missing; if commentary is null only the result item is added.
     */
    private fun addResultItem(item: CommentaryResult.Item) {
        objects.add(item)
        // Only comments from authors the current user has not hidden
        val list = item.commentary?.filter {
            it.isComment() && (!FlipboardManager.instance.user.isMuted(it.userid))
        }?.map {
            // Runs once per comment that passes the filter, so a result item with no visible
            // comments keeps a null item.
            if (item.item == null) {
                item.item = feedItem
            }
            Comment.fromCommentary(feedItem, it).apply {
                commentaryResultItem = item
            }
        } ?: return
        objects.addAll(list)
        // Muted authors lower the visible count too, so with commentCount 10 and 4 shown comments
        // an overflow row follows, but only for the "flipboard" service.
        if (list.size < item.commentCount && "flipboard" == feedItem.service) {
            objects.add(CommentOverflowHolder.CommentOverflowObject(item))
        }
    }

    fun refreshHeader() = headerHolder?.refresh()

    fun rebuildItems() {
        // With no result items the current rows are left as they are rather than cleared.
        if (commentaryItems.size == 0) {
            return
        }
        objects.clear()
        val commentaryItem = commentaryItems[0]
        val list = commentaryItem.commentary?.filter { it.isComment() }
        // A null commentary gives null here, which does not equal 0, so threading stays on.
        if (list?.size == 0) {
            threaded = false
        }
        // Threaded: only the first result item is expanded, and the rest collapse into one thread
        // overflow row; with 3 result items its count is 2.
        if (threaded && commentaryItems.size > 0) {
            addResultItem(commentaryItems[0])
            if (commentaryItems.size > 1) {
                objects.add(ThreadOverflowHolder.ThreadOverflowObject().apply {
                    count = commentaryItems.size - 1
                })
            }
        } else {
            // Unthreaded: every result item is expanded in order, each followed by its own
            // comments and overflow row.
            for (item in commentaryItems) {
                addResultItem(item)
            }
        }
        val shareMagazines = getShareMagazines()
        if (shareMagazines.isNotEmpty()) {
            objects.add(RelatedMagazinesHolder.RelatedMagazinesObject(shareMagazines))
        }
    }

    private fun getShareMagazines(): List<Magazine> {
        // Only the global edition shows related magazines, built from the share entries of the
        // first result item.
        if (FeatureToggle.isGlobalEdition() && commentaryItems.size > 0) {
            return (commentaryItems[0].commentary ?: emptyList()).filter {
                it.isShare()
            }.map {
                Magazine(it.findMagazineSectionLink())
            }.toList()
        }
        return emptyList()
    }

    /**
     * Returns the like entries of the item, leaving out the current user's own like, for the
     * header.
     */
    private fun getLikeAuthors(item: CommentaryResult.Item?): List<Author> {
        if (item == null || item.commentary == null) {
            return ArrayList()
        }
        val currentUserId = FlipboardManager.instance.user.uid
        return item.commentary.filter {
            it.isLike() && !currentUserId.equals(it.userid)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            // Position 0 always maps to the header, so the type of objects[0] is never consulted.
            0 -> TYPE_HEADER
            else -> objects[position].type
        }
    }

    /**
     * Any view type not matched above falls through to the related-magazines layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            TYPE_COMMENT -> {
                val v = inflater.inflate(R.layout.global_commentary_comment_holder, parent, false)
                return CommentHolderGlobal(v)
            }
            TYPE_HEADER -> {
                val v = inflater.inflate(R.layout.global_commentary_header_holder, parent, false)
                return HeaderHolderGlobal(v)
            }
            TYPE_COMMENT_OVERFLOW -> {
                val v = inflater.inflate(R.layout.global_commentary_comment_overflow_holder, parent, false)
                return CommentOverflowHolder(this, v)
            }
            TYPE_THREAD_OVERFLOW -> {
                val v = inflater.inflate(R.layout.global_commentary_thread_overflow_holder, parent, false)
                return ThreadOverflowHolder(this, v)
            }
            else -> {
                val v = inflater.inflate(R.layout.global_commentary_related_magazines_holder, parent, false)
                return RelatedMagazinesHolder(v)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            TYPE_HEADER -> {
                val headerHolder = holder as HeaderHolderGlobal
                // Only position 0 gets the likes and header text; a later object whose type is
                // TYPE_HEADER is bound from the object itself.
                if (position == 0) {
                    val likes = if (commentaryItems.isEmpty()) ArrayList<Author>() else getLikeAuthors(commentaryItems[0])
                    headerHolder.bindItem(section, feedItem, likes, headerText)
                } else {
                    headerHolder.bind(objects[position])
                }
            }
            TYPE_COMMENT -> {
                val commentHolder = holder as CommentHolderGlobal
                commentHolder.bind(objects[position])
                // Clickability of the bound item view decides whether the name opens the options
                // dialog and whether the mention field is passed on; otherwise both are cleared so
                // a reused holder keeps no old listener.
                if (commentHolder.itemView.isClickable) {
                    commentHolder.setNameClickListener(View.OnClickListener {
                        Tracker.onClick(it)
                        showCommentOptions(commentHolder)
                    })
                    commentHolder.setMentionEditText(mentionEditText)
                } else {
                    commentHolder.setNameClickListener(null)
                    commentHolder.setMentionEditText(null)
                }
            }
            TYPE_COMMENT_OVERFLOW -> {
                val commentOverflowHolder = holder as CommentOverflowHolder
                commentOverflowHolder.bind(objects[position].commentaryResultItem)
            }
            TYPE_THREAD_OVERFLOW -> {
                val threadOverflowHolder = holder as ThreadOverflowHolder
                val o = objects[position] as ThreadOverflowHolder.ThreadOverflowObject
                threadOverflowHolder.setCount(o.count)
            }
            TYPE_RELATED_MAGAZINES -> {
                val relatedMagazinesHolder = holder as RelatedMagazinesHolder
                val o = objects[position] as RelatedMagazinesHolder.RelatedMagazinesObject
                relatedMagazinesHolder.bindMagazines(o.magazines, section, feedItem)
            }
        }
    }

    override fun getItemCount(): Int {
        // Keeps one row for the header even when objects is empty.
        return max(1, objects.size)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    private fun showCommentOptions(commentHolder: CommentHolderGlobal): Boolean {
        val comment = commentHolder.comment
        // One slot per allowed action plus one for Copy, which is always added; canShare gates the
        // block-user entry and canReply gates the flag entry.
        val showCount = (if (comment.canDelete) 1 else 0) +
                (if (comment.canShare) 1 else 0) +
                (if (comment.canReply) 1 else 0)
        val items = arrayOfNulls<CharSequence>(showCount + 1)
        // An index left at -1 never matches a tapped row, since dialog positions start at 0.
        var deleteIndex = -1
        var shareIndex = -1
        var flagIndex = -1
        // Example: canDelete false, canShare and canReply true gives block at 0, flag at 1 and
        // copy at 2.
        var index = 0
        if (comment.canDelete) {
            items[index++] = removeLabel
            deleteIndex = index - 1
        }
        if (comment.canShare) {
            items[index++] = Format.format(blockLabel, comment.authorName)
            shareIndex = index - 1
        }
        if (comment.canReply) {
            items[index++] = flagLabel
            flagIndex = index - 1
        }
        items[index++] = commentsView.resources.getString(R.string.copy_button)
        val copyIndex = index - 1

        val activity = AndroidUtil.findActivity(commentHolder.itemView.context) as FlipboardActivity
        val fragment = FLAlertDialogFragment()
        fragment.setCharSequenceItems(items)
        fragment.setResponse(object : FLDialogAdapter() {
            override fun onItemClicked(dialog: DialogFragment, which: Int) {
                // Flag and delete both ask for confirmation first; block and copy act at once.
                if (which == flagIndex) {
                    val confirmDialog = FLAlertDialogFragment()
                    confirmDialog.setTitleRes(R.string.are_you_sure)
                    confirmDialog.setMessageRes(R.string.report_author_alert_message)
                    confirmDialog.setNegativeTextRes(R.string.cancel_button)
                    confirmDialog.setPositiveTextRes(R.string.flag_inappropriate)
                    confirmDialog.setResponse(object : FLDialogAdapter() {
                        override fun onPositiveClicked(dialog: DialogFragment) {
                            reportComment(commentHolder.comment)
                        }
                    })
                    confirmDialog.show(activity.supportFragmentManager, "flag_comment")
                } else if (which == deleteIndex) {
                    val deleteDialog = FLAlertDialogFragment()
                    deleteDialog.setTitleRes(R.string.are_you_sure)
                    deleteDialog.setMessageRes(R.string.remove_comment_alert_message)
                    deleteDialog.setPositiveTextRes(R.string.remove_button)
                    deleteDialog.setNegativeTextRes(R.string.cancel_button)
                    deleteDialog.setResponse(object : FLDialogAdapter() {
                        override fun onPositiveClicked(dialog: DialogFragment) {
                            removeComment(activity, commentHolder.comment)
                        }
                    })
                    deleteDialog.show(activity.supportFragmentManager, "remove_comment")
                } else if (which == shareIndex) {
                    blockUser(commentHolder.comment)
                } else if (which == copyIndex) {
                    AndroidUtil.copyToClipboard(commentsView.context, commentHolder.comment.text)
                }
            }
        })
        fragment.showDialog(activity, "comment_options")
        // The array has at least the Copy slot, so this is true on every call.
        return items.size != 0
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        // Remembers the header holder by adapter position so refreshHeader can reach it without a
        // rebind.
        if (holder.adapterPosition == 0) {
            headerHolder = holder as HeaderHolderGlobal
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        if (holder.adapterPosition == 0) {
            headerHolder = null
        }
    }

    fun setThreaded(threaded: Boolean) {
        this.threaded = threaded
    }

    /**
     * Muted authors are filtered out here, but the entries are not filtered to comments as in
     * addResultItem.
     */
    fun replaceCommentsFor(resultItem: CommentaryResult.Item, list: List<Commentary>) {
        val filteredList = list.filter {
            !FlipboardManager.instance.user.isMuted(it.userid)
        }
        val toRemove = ArrayList<GlobalCommentaryObject>()
        // Drops the old comment rows and the comment overflow row that belong to this result item,
        // matched by equality on commentaryResultItem.
        toRemove.addAll(objects.filter { (it is Comment && it.commentaryResultItem == resultItem) ||
                (it is CommentOverflowHolder.CommentOverflowObject && it.commentaryResultItem == resultItem) })
        objects.removeAll(toRemove)

        // New comments go right after their result item; if it is not in objects, indexOf gives -1
        // and they are inserted at the front.
        val position = objects.indexOf(resultItem) + 1
        objects.addAll(position, filteredList.map {
            Comment.fromCommentary(feedItem, it).apply {
                commentaryResultItem = resultItem
            }
        })

        // No new overflow row is added, and the whole list is redrawn because rows may shift.
        notifyDataSetChanged()
    }

    private fun removeComment(activity: FlipboardActivity, comment: Comment) {
        // bindView ties the subscription to commentsView, and results are delivered on the main
        // thread so the list can be changed safely.
        FlapClient.getClient().removeComment(feedItem.socialId, comment.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose<FlapObjectResult<Map<String, Any>>>(BindTransformer.bindView(commentsView))
                .subscribe(object : ObserverAdapter<FlapObjectResult<Map<String, Any>>>() {
                    override fun onError(e: Throwable) {
                        // Builds the failure text by putting the remove label into the short error
                        // format.
                        val errorFormat = activity.getString(R.string.social_error_short_title_format)
                        val remove = activity.getString(R.string.remove_button)
                        val errorMessage = Format.format(errorFormat, remove)
                        FLToast.showFailureToast(activity, errorMessage)
                    }

                    override fun onCompleted() {
                        // Looks the comment up again on completion because its position may have
                        // changed while the call was running.
                        val position = objects.indexOf(comment)
                        objects.removeAt(position)
                        notifyItemRemoved(position)
                        // Reloads commentary keeping the current header text, unlike block and
                        // report, which pass null.
                        commentsView.updateCommentary(headerText)
                    }
                })
    }

    private fun blockUser(comment: Comment) {
        // Blocks the comment's author on the "flipboard" service and reloads commentary once the
        // call completes.
        FlapClient.getClient().block(listOf(comment.userId), "flipboard")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose<FlapObjectResult<Any>>(BindTransformer.bindView(commentsView))
                .subscribe(object : ObserverAdapter<FlapObjectResult<Any>>() {
                    override fun onCompleted() {
                        commentsView.updateCommentary(null)
                    }
                })
    }

    private fun reportComment(comment: Comment) {
        // The report is sent in the background with an empty observer; muting and reload below do
        // not wait for it to finish.
        FlapClient.flagComment(section, feedItem, comment.id, "reportComment")
                .subscribeOn(Schedulers.io())
                .compose(BindTransformer.bindView(commentsView))
                .subscribe(ObserverAdapter())
        muteAuthor(comment)
        commentsView.updateCommentary(null)
    }

    private fun muteAuthor(comment: Comment) {
        // Copies the author fields of the comment into a muted-author entry so later filtering by
        // isMuted hides this author's comments.
        val targetAuthor = UserState.MutedAuthor()
        targetAuthor.authorUsername = comment.authorUsername
        targetAuthor.authorDisplayName = comment.authorName
        targetAuthor.authorID = comment.userId
        targetAuthor.serviceName = comment.service
        val manager = FlipboardManager.instance
        manager.user.muteAuthors(listOf(targetAuthor), null)
    }

    /**
     * Replaces every input and rebuilds rows, but does not notify the RecyclerView itself.
     */
    fun setItems(feedItem: FeedItem, resutItemList: List<CommentaryResult.Item>,
                 mentionEditText: FLMentionEditText?, headerText: String?) {
        this.feedItem = feedItem
        this.commentaryItems = resutItemList
        this.mentionEditText = mentionEditText
        this.headerText = headerText
        rebuildItems()
    }

    companion object {
        /**
         * Only TYPE_HEADER is a compile-time constant; the others are mutable, and
         * onCreateViewHolder and onBindViewHolder match on their current values.
         */
        const val TYPE_HEADER = 0
        var TYPE_COMMENT = 1
        var TYPE_COMMENT_OVERFLOW = 2
        var TYPE_THREAD_OVERFLOW = 3
        var TYPE_RELATED_MAGAZINES = 4
    }
}
