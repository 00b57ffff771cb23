/*
 * Shows a feed item's commentary in a RecyclerView and keeps it in step with changes to that item.
 * setItem stores the item and section, looks up the config for the item's social service,
 * registers this view as the item's observer and starts a fetch. updateCommentary loads results
 * off the main thread and hands them to a single GlobalCommentaryAdapter that is reused. When the
 * item reports a change, onCommentaryChanged gathers newer comments from the item and its cross
 * posts and refreshes the adapter header. setItem has to run before refresh, updateCommentary or
 * detaching, because each of them reads the lateinit item.
 */
package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.bindView

import flipboard.app.FlipboardApplication
import flipboard.cn.R
import flipboard.gui.comments.GlobalCommentaryAdapter
import flipboard.model.Commentary
import flipboard.model.CommentaryResult
import flipboard.model.ConfigService
import flipboard.model.FeedItem
import flipboard.model.HasCommentaryItem
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.rx.BindTransformer
import flipboard.toolbox.rx.ObserverAdapter

import jp.wasabeef.recyclerview.animators.FadeInUpAnimator

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers

class CommentsViewGlobal : FrameLayout, HasCommentaryItem.CommentaryChangedObserver {
    private lateinit var item: FeedItem
    private var section: Section? = null

    /**
     * Decides whether onCommentaryChanged sorts newest first; it stays null until setItem runs.
     */
    private var configService: ConfigService? = null

    /**
     * Created on the first successful fetch and reused afterwards, so later fetches call setItems
     * instead of building a new adapter.
     */
    private var adapter: GlobalCommentaryAdapter? = null
    private var commentInput: FLMentionEditText? = null
    private var refreshPending: Boolean = false

    val list: RecyclerView by bindView(R.id.comments_list)
    val loadingIndicator: FLBusyView by bindView(R.id.comments_progress)

    /**
     * Chosen once at construction: LinearLayoutManager in the layout editor or when orientation is
     * not locked, FixedLinearLayoutManager otherwise. onFinishInflate installs it on the list.
     */
    private val layoutManager = if (isInEditMode || !FlipboardApplication.instance.isOrientationLocked)
        LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    else
        FixedLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

    fun updateCommentary(imageUrl: String?) {
        // Fetched on the IO scheduler and delivered on the main thread. The spinner appears at
        // subscribe and is hidden on either a result or an error, so a failed fetch leaves the
        // list as it was.
        FlapClient.fetchCommentaryForItems(item)
                .subscribeOn(Schedulers.io())
                // Keep the first entry, and any later entry that has both an item and its commentary
                .map { it.filterIndexed { index, resultItem -> index == 0 || (resultItem.item != null && resultItem.commentary != null) } }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(Action0 { loadingIndicator.visibility = VISIBLE })
                .subscribe(object : ObserverAdapter<List<CommentaryResult.Item>>() {
                    override fun onNext(items: List<CommentaryResult.Item>) {
                        loadingIndicator.visibility = GONE
                        // A new adapter is built only when the safe call yields null, as on the
                        // first fetch, which has no adapter yet.
                        adapter?.setItems(item, items, commentInput, imageUrl) ?: run {
                            adapter = GlobalCommentaryAdapter(this@CommentsViewGlobal, context, section, item, items, commentInput, imageUrl)
                        }
                        list.adapter = adapter
                    }

                    override fun onError(e: Throwable?) {
                        loadingIndicator.visibility = GONE
                    }
                })
    }

    override fun onCommentaryChanged(hasCommentaryItem: HasCommentaryItem, newCommentCount: Int) {
        adapter?.let {
            // The item itself followed by any cross posts; entries without commentary are dropped
            // below.
            val feedItems = mutableListOf<FeedItem>().apply { add(item); item.crossPosts?.let { crossPosts -> addAll(crossPosts) } }
            // The last comment id divided by 1000 is the cutoff compared with dateCreated. For
            // example, 5000 gives 5, so a comment created at 6 passes and one created at 5 does
            // not.
            val lastCommentSeconds = it.getLastCommentId() / 1000
            Observable.from(feedItems)
                    .subscribeOn(Schedulers.io())
                    .filter { feedItem -> feedItem.commentary != null }
                    .flatMap(Func1 { feedItem: FeedItem -> Observable.from(feedItem.commentary.commentary) })
                    .filter { commentary -> "comment" == commentary.type && commentary.dateCreated > lastCommentSeconds }
                    .toSortedList { cmning1, cmning2 ->
                        val result = cmning1.dateCreated - cmning2.dateCreated
                        // Maps the Long difference to -1, 0 or 1 instead of converting it to Int,
                        // which could overflow and flip the sign when the gap is large.
                        val order = if (result > 0) 1 else if (result == 0L) 0 else -1
                        // Oldest first unless the config asks for newest comments first
                        if (configService?.newestCommentsFirst == true) -order else order
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(Action1 {
                        if (refreshPending) {
                            refreshPending = false
                        }
                    })
                    .doOnTerminate(Action0 { loadingIndicator.visibility = GONE })
                    .compose(BindTransformer.bindView<List<Commentary>>(this@CommentsViewGlobal))
                    .subscribe(ObserverAdapter<List<Commentary>>())
            // Runs straight away, before the background pipeline above has produced its list.
            it.refreshHeader()
        }
    }

    override fun onDetachedFromWindow() {
        item.removeObserver(this)
        super.onDetachedFromWindow()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        list.run {
            layoutManager = this@CommentsViewGlobal.layoutManager
            // New rows fade in upward with an overshoot tension of 1, and both adds and removes
            // animate over 300 ms.
            var animator = FadeInUpAnimator(OvershootInterpolator(1f))
            animator.addDuration = 300
            animator.removeDuration = 300
            itemAnimator = animator
        }
    }

    /** Shows the commentary of the item (and its cross posts); fromUser is the user a reply goes to. */
    fun setItem(section: Section?, item: FeedItem, fromUser: String?) {
        this.section = section
        this.item = item
        configService = FlipboardManager.instance.getConfigService(item.socialServiceName())
        item.addObserver(this)
        updateCommentary(null)
    }

    /** Fetches the commentary again; the pending flag is cleared by the next change it brings. */
    fun refresh(force: Boolean, fromUser: String?) {
        refreshPending = true
        updateCommentary(null)
    }

    fun setCommentInput(input: FLMentionEditText?) {
        // Only later fetches pass this on to the adapter; an adapter that is already loaded keeps
        // the input it had.
        commentInput = input
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
}
