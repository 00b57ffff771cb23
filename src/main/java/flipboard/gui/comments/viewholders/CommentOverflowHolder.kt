/*
 * Shows the "more comments" row under a commentary item. bind shows how many comments are not yet
 * listed and makes the row clickable. A click fetches that item's full comments off the main
 * thread and hands them to the shared adapter. The bound item is kept in currentItem, so a later
 * click fetches for the latest binding. The progress bar appears when the request starts and is
 * hidden on an empty result, on an error or when the request completes.
 */
package flipboard.gui.comments.viewholders

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import flipboard.cn.R
import flipboard.gui.comments.Comment
import flipboard.gui.comments.GlobalCommentaryAdapter
import flipboard.model.CommentaryResult
import flipboard.service.FlapClient
import flipboard.toolbox.rx.ObserverAdapter
import flipboard.util.handleException
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class CommentOverflowHolder(private val adapter: GlobalCommentaryAdapter, itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val remainderDisplay: TextView = itemView.findViewById(R.id.global_commentary_comment_overflow_count)
    private val progressBar: ProgressBar = itemView.findViewById(R.id.global_commentary_show_more_progress_bar)
    private var currentItem: CommentaryResult.Item? = null

    /**
     * A null item hides the whole row, and the next non-null bind makes it visible again.
     */
    fun bind(item: CommentaryResult.Item?) {
        currentItem = item
        if (item == null) {
            itemView.visibility = View.GONE
            return
        } else {
            itemView.visibility = View.VISIBLE
        }

        val comments = item.commentary?.filter { it.isComment() } ?: return
        // Only entries that pass isComment are counted as already listed; e.g. commentCount 12
        // with 3 such entries shows 9.
        remainderDisplay.text = (item.commentCount - comments.size).toString()
        itemView.setOnClickListener {
            Tracker.onClick(it)
            loadMoreComments()
        }
    }

    fun loadMoreComments() {
        val overflowItem = currentItem ?: return
        val item = overflowItem.item ?: return
        progressBar.visibility = View.VISIBLE
        FlapClient.getNetwork().getComments(item.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ObserverAdapter<CommentaryResult>() {
                    override fun onNext(result: CommentaryResult?) {
                        // Only the first returned item's commentary is used, and the adapter
                        // replaces the listed comments for the bound item with it.
                        val commentary = result?.items?.firstOrNull()?.commentary
                        if (commentary != null) {
                            adapter.replaceCommentsFor(overflowItem, commentary)
                        } else {
                            progressBar.visibility = View.GONE
                        }
                    }

                    override fun onError(e: Throwable) {
                        e.handleException()
                        progressBar.visibility = View.GONE
                    }

                    override fun onCompleted() {
                        progressBar.visibility = View.GONE
                    }
                });
    }

    /**
     * Adapter row for the overflow line: it carries the commentary item whose remaining count is
     * shown and has no single comment of its own.
     */
    class CommentOverflowObject(private val item: CommentaryResult.Item): GlobalCommentaryAdapter.GlobalCommentaryObject {
        override val type: Int
            get() = GlobalCommentaryAdapter.TYPE_COMMENT_OVERFLOW

        override val comment: Comment?
            get() = null

        override val commentaryResultItem: CommentaryResult.Item
            get() = item
    }
}
