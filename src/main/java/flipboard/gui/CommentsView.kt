/*
 * Shows a feed item's comment thread in a vertical RecyclerView: a header row, one row per
 * comment, and a load-more row at the end when the server reports more pages. setItem makes a new
 * Adapter, binds it to the item, registers this view as the item's commentary observer, then
 * requests the first page. Each commentary-change callback replaces the adapter's list with the
 * item's chinaCommentary on the main thread. The adapter owns the mutable comment list, shifts
 * every position by one for the header, and runs the like, delete, block, report and copy actions
 * through dialogs and FlapClient calls.
 */
package flipboard.gui

import android.annotation.TargetApi
import android.content.Context
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.bindView

import flipboard.activities.FlipboardActivity
import flipboard.app.FlipboardApplication
import flipboard.cn.R
import flipboard.gui.comments.HeaderHolderGlobal
import flipboard.gui.dialog.FLAlertDialogFragment
import flipboard.gui.dialog.FLDialogAdapter
import flipboard.gui.section.ItemDisplayUtil
import flipboard.model.ChinaCommentary
import flipboard.model.ChinaCommentary.Comment
import flipboard.model.ConfigService
import flipboard.model.FeedItem
import flipboard.model.FlapObjectResult
import flipboard.model.flapresponse.FlipboardBaseResponse
import flipboard.model.HasCommentaryItem
import flipboard.model.Image
import flipboard.model.UserState
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.AndroidUtil
import flipboard.toolbox.Format
import flipboard.toolbox.getResourceColor
import flipboard.toolbox.rx.BindTransformer
import flipboard.toolbox.rx.ObserverAdapter
import flipboard.util.ColorFilterUtil
import flipboard.util.FlipboardUtil
import flipboard.util.Load
import flipboard.util.Log
import flipboard.util.SocialHelper
import flipboard.util.TimeUtil

import jp.wasabeef.recyclerview.animators.FadeInUpAnimator

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import rx.schedulers.Schedulers

/**
 * Implements CommentaryChangedObserver so the bound FeedItem can push new commentary into the
 * list. It registers in setItem and unregisters in onDetachedFromWindow.
 */
class CommentsView : FrameLayout, HasCommentaryItem.CommentaryChangedObserver {
    val list: RecyclerView by bindView(R.id.comments_list)
    val loadingIndicator: FLBusyView by bindView(R.id.comments_progress)
    val log: Log = Log.getLog("comment", FlipboardUtil.isDebug())
    /**
     * Starts as the "flipboard" config service. setItem replaces it with the service named by the
     * item's socialServiceName.
     */
    internal var service: ConfigService = FlipboardManager.instance.getConfigService("flipboard")
    internal var wasForNewComment: Boolean = false
    /**
     * Assigned only in setItem. A commentary callback that arrives before setItem would fail on
     * this uninitialized lateinit.
     */
    internal lateinit var adapter: Adapter
    /**
     * Set in setItem and read by loadComments and onDetachedFromWindow, so setItem must run before
     * either of them.
     */
    private lateinit var item: FeedItem
    var fromUser: String? = null
    /**
     * Chosen once in whichever constructor runs, and attached to the list in onFinishInflate.
     */
    internal val layoutManger: LinearLayoutManager

    constructor(context: Context) : super(context) {
        // The isInEditMode check comes first, so the layout preview never reaches
        // FlipboardApplication.instance. The fixed manager is used only when the application asks
        // for it.
        layoutManger = if (!isInEditMode && FlipboardApplication.instance.needsFixedLayoutManager())
            FixedLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        else LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        layoutManger = if (!isInEditMode && FlipboardApplication.instance.needsFixedLayoutManager())
            FixedLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        else LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        layoutManger = if (!isInEditMode && FlipboardApplication.instance.needsFixedLayoutManager())
            FixedLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        else LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    }

    /**
     * The four-argument FrameLayout constructor exists only from API 21.
     */
    @TargetApi(21)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        layoutManger = if (!isInEditMode && FlipboardApplication.instance.needsFixedLayoutManager())
            FixedLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        else LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // list is a lazy bindView lookup, so it can only resolve here, after the children have
        // been inflated.
        val list = list
        // Keeps the list at least two thirds of the screen tall even while it is empty. For
        // example, a 1920 px screen gives 1920 * 2 / 3 = 1280 px.
        list.setMinimumHeight(AndroidUtil.getScreenHeight() * 2 / 3)
        list.setLayoutManager(layoutManger)

        // New rows fade in while moving up. The tension of 1 lets them overshoot their final place
        // slightly before settling.
        val animator = FadeInUpAnimator(OvershootInterpolator(1f))
        animator.apply {
            // Both the add and the remove animations last 300 ms.
            setAddDuration(300)
            removeDuration = 300
        }
        list.setItemAnimator(animator)
    }

    /** Shows the comments of the item, loading the first page; fromUser is the user a reply goes to. */
    fun setItem(section: Section?, item: FeedItem, fromUser: String?) {
        // item and fromUser are stored before the load starts, because loadComments reads item.
        this.item = item
        this.fromUser = fromUser
        service = FlipboardManager.instance.getConfigService(item.socialServiceName())
        // A fresh adapter is created for each call, so comments and page from a previous item
        // never carry over.
        adapter = Adapter()
        adapter.bind(this, section, item)
        list.adapter = adapter
        // The observer is added after the adapter is attached, so a change notification always
        // finds an adapter to fill.
        item.addObserver(this)
        loadComments(0)
    }

    /** Loads the first page again. */
    fun refresh(force: Boolean) {
        loadComments(0)
    }

    fun loadComments(position: Int) {
        // Shows the loading indicator on subscribe and hides it on the first emission or on an
        // error. No onNext is overridden here, so the emitted ChinaCommentary is not handed to the
        // adapter by this method. The list contents change through onCommentaryChanged and the
        // load-more row.
        FlapClient.getComments(item, position)
            .doOnSubscribe(Action0 { loadingIndicator.visibility = View.VISIBLE })
            .doOnNext(Action1 { loadingIndicator.visibility = View.GONE })
            .doOnError(Action1 { e: Throwable? ->
                log.error("comments load failed: %s", e)
                loadingIndicator.visibility = View.GONE
            })
            .compose(BindTransformer.bindView(this))
            .subscribe(ObserverAdapter<ChinaCommentary?>())
    }

    override fun onCommentaryChanged(hasCommentaryItem: HasCommentaryItem, service: Int) {
        // The cast throws if the notifying item is not a FeedItem. The value is emitted on a new
        // thread and observed on the main thread, so adapter.addComments and the indicator change
        // run on the UI thread. addComments is called without append, so the list and page are
        // reset.
        Observable.just(hasCommentaryItem as FeedItem)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(Action1 { item: FeedItem? -> adapter.addComments(item!!.chinaCommentary) })
            .doOnTerminate(Action0 { loadingIndicator.visibility = View.GONE })
            .compose(BindTransformer.bindView(this))
            .subscribe(ObserverAdapter<FeedItem?>())
    }

    protected override fun onDetachedFromWindow() {
        // Unregisters before the view is torn down, so the item stops calling back into a detached
        // view.
        item.removeObserver(this)
        super.onDetachedFromWindow()
    }

    /**
     * Position 0 is always the header, and position p (p ≥ 1) maps to comments[p - 1]. An entry
     * whose type is 1 is the load-more marker rather than a real comment.
     */
    class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Exposes the private context, which is only valid after bind has run.
         */
        val adapterContext: Context
        get() = context

        lateinit var commentsView: CommentsView
            private set
        /**
         * Taken from item.service and passed to the header holder when it binds.
         */
        private var sourceName: String? = null
        private var section: Section? = null
        var feedItem: FeedItem? = null
            private set
        private lateinit var context: Context
        private lateinit var inflater: LayoutInflater
        /**
         * Filled once, on the first addComments call where the user state has muted authors. The
         * filter in addComments asks the user object directly.
         */
        private var mutedAuthors: List<UserState.MutedAuthor>? = null
        private var reportLabel: String? = null
        private var deleteLabel: String? = null
        private var blockLabel: String? = null
        /**
         * Holds comments in display order. After any addComments call it contains at most one
         * type-1 marker, and that marker is the last entry.
         */
        lateinit var comments: MutableList<ChinaCommentary.Comment>
            private set
        /** The last page shown; the load-more row asks for the one after it. */
        private var page = 0

        /**
         * Must run before the adapter is attached, because getItemCount reads the lateinit
         * comments. The three labels are read once here. blockLabel is a format string that is
         * filled with the author's name when the menu opens.
         */
        fun bind(commentsView: CommentsView, section: Section?, item: FeedItem) {
            this.commentsView = commentsView
            this.section = section
            feedItem = item
            sourceName = item.service
            context = commentsView.context
            inflater = LayoutInflater.from(context)
            comments = mutableListOf()
            reportLabel = context.getString(R.string.flag_inappropriate)
            deleteLabel = context.getString(R.string.delete_button)
            blockLabel = context.getString(R.string.block_user_with_name)
        }

        override fun getItemViewType(position: Int): Int {
            // Example: comments [a, b, marker] gives position 0 = header, positions 1 and 2 =
            // comment rows, and position 3 = load-more row.
            return if (position == 0)
                TYPE_HEADER
            else
                when (comments[position - 1].type) {
                    1 -> TYPE_LOAD_MORE
                    else -> TYPE_COMMENT
                }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == TYPE_HEADER) {
                val view = inflater.inflate(R.layout.global_commentary_header_holder, parent, false)
                HeaderHolderGlobal(view)
            } else if (viewType == TYPE_LOAD_MORE) {
                val view = inflater.inflate(R.layout.comment_load_more_item, parent, false)
                LoadMoreHolder(view)
            } else {
                val view = inflater.inflate(R.layout.global_commentary_comment_holder, parent, false)
                CommentHolder(view)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is HeaderHolderGlobal) {
                val section = section
                val item = feedItem
                // setItem accepts a null section. In that case the header holder is created but
                // never bound.
                if (section != null && item != null) {
                    holder.bindItem(section, item, ArrayList(), sourceName)
                }
            } else if (holder is CommentHolder) {
                val comment = comments[position - 1]
                holder.bind(comment)
                // Clickability comes from the inflated layout or from the holder's earlier state,
                // because CommentHolder.bind only changes long-clickability.
                if (holder.itemView.isClickable) {
                    holder.itemView.setOnClickListener { v: View? -> showCommentOptions(holder, comment) }
                } else {
                    // Clears any listener left on a recycled holder.
                    holder.itemView.setOnClickListener(null)
                }
                // The like is applied locally before the request is sent, and the server response
                // is not checked. notifyItemChanged rebinds the row so the count and the red tint
                // update at once. Example: like_count 4 and not liked becomes 5 and liked.
                holder.likeLayout.setOnClickListener { v: View? ->
                    if (comment.is_liked) {
                        comment.is_liked = false
                        comment.like_count--
                    } else {
                        comment.is_liked = true
                        comment.like_count++
                    }
                    FlapClient.likeCommentary(feedItem?.sourceURL, comment.id, comment.is_liked)
                        .subscribe(ObserverAdapter<FlipboardBaseResponse>())
                    notifyItemChanged(position)
                }
            } else if (holder is LoadMoreHolder) {
                // Requests page + 1. page is incremented only in onNext, so a failed request
                // leaves page unchanged and the next tap asks for the same page again. addComments
                // with append swaps the old marker for the new comments plus a fresh marker.
                holder.itemView.setOnClickListener { v: View? ->
                    FlapClient.loadCommentaries(feedItem, page + 1)
                        .compose(BindTransformer.bindView(commentsView as View))
                        .subscribe(object : ObserverAdapter<ChinaCommentary>() {
                            override fun onNext(more: ChinaCommentary) {
                                page++
                                addComments(more, true)
                            }
                        })
                }
            }
        }

        override fun getItemCount(): Int {
            // The header row is always present, so an empty list still shows one row.
            return comments.size + 1 // header item
        }

        override fun getItemId(position: Int): Long {
            // The id is just the position, so it follows the row's place and not the comment.
            return position.toLong()
        }

        /**
         * Replaces the whole list, or with append adds a later page in place of the marker.
         * Comments by muted authors are dropped, and when the server reports more pages, a type-1
         * marker is added as the last entry.
         * Returns the adapter count including the header, e.g. 5 fetched, 1 muted, canLoadMore
         * gives 4 + 1 marker + 1 header = 6.
         */
        fun addComments(commentary: ChinaCommentary, append: Boolean = false): Int {
            // A full replace also resets page, so the next load-more asks for page 1.
            if (!append) {
                comments.clear()
                page = 0
            }
            // Removing the old marker first keeps the marker unique and always at the end.
            val loadMore = findLoadMoreComment()
            if (loadMore != null) {
                comments.remove(loadMore)
            }
            itemCount
            if (mutedAuthors == null) {
                val user = FlipboardManager.instance.user
                val reg = user.getUserState()
                val state = reg?.state
                if (state != null && state.data != null && state.data.mutedAuthors != null) {
                    mutedAuthors = state.data.mutedAuthors
                }
            }
            // Observable.from on a list with no scheduler runs synchronously, so comments is
            // filled before notifyDataSetChanged runs. Entries whose userid the user has muted are
            // skipped.
            Observable.from(commentary.commentaries)
                .filter { comment: ChinaCommentary.Comment? ->
                    !FlipboardManager.instance.user.isAuthorMuted(comment!!.userid)
                }
                .doOnNext(Action1 { c: ChinaCommentary.Comment? -> comments.add(c!!) })
                .subscribe(ObserverAdapter<ChinaCommentary.Comment>())
            // The placeholder comment carries only type 1. getItemViewType turns it into the
            // load-more row.
            if (commentary.canLoadMore) {
                val item = ChinaCommentary.Comment()
                item.type = 1
                comments.add(item)
            }
            notifyDataSetChanged()
            return comments.size + 1
        }

        fun findLoadMoreComment(): ChinaCommentary.Comment? {
            // Scans backwards from the end, because addComments appends the marker last. Returns
            // null when no marker is present.
            val iter = comments.listIterator(comments.size)
            while (iter.hasPrevious()) {
                val comment = iter.previous()
                if (comment.type == 1) {
                    return comment
                }
            }
            return null
        }

        /**
         * The comments to drop are taken from the item's chinaCommentary, not from the adapter
         * list. Each match is then removed from comments by id. If chinaCommentary is null,
         * nothing is removed and nothing is notified.
         */
        private fun removeCommentsByUser(userId: String) {
            var observable: Observable<Comment>? = null
            if (feedItem?.chinaCommentary != null) {
                if (feedItem != null) {
                    val item = feedItem
                    if (item != null) {
                        val i = item.chinaCommentary
                        if (i != null) {
                            observable = Observable.from(i.commentaries)
                        }
                    }
                }
                observable?.filter(  { c: Comment? ->
                        c != null && c.userid == userId
                    })
                    ?.subscribe(object : ObserverAdapter<Comment?>() {
                        override fun onNext(c: Comment?) {
                            removeCommentById(c!!)
                        }

                        // Refreshes the whole list once, after every match has been removed.
                        override fun onCompleted() {
                            notifyDataSetChanged()
                        }

                        // Removes only the first entry with that id. The break also stops the loop
                        // before the shrunken list could be indexed past its end.
                        fun removeCommentById(commentary: Comment) {
                            val size = comments.size
                            for (i in 0 until size) {
                                if (comments[i].id == commentary.id) {
                                    comments.removeAt(i)
                                    break
                                }
                            }
                        }
                    })
            }
        }

        fun showCommentOptions(holder: CommentHolder, comment: ChinaCommentary.Comment): Boolean {
            // Counts the optional actions. Copy is always offered on top of them, hence the extra
            // slot in the array size.
            val actionCount = (if (comment.canDelete) 1 else 0) +
                    (if (comment.canBlock) 1 else 0) + if (comment.canReport) 1 else 0
            val items = arrayOfNulls<CharSequence>(1 + actionCount)
            var deleteIndex = -1
            var blockIndex = -1
            var reportIndex = -1

            // Slots are filled in the order delete, block, report, copy. An action that is not
            // allowed keeps index -1, which no clicked row can match. Example: canBlock and
            // canReport only gives block 0, report 1, copy 2.
            var i = 0
            if (comment.canDelete) {
                deleteIndex = i++
                items[deleteIndex] = deleteLabel
            }
            if (comment.canBlock) {
                blockIndex = i++
                items[blockIndex] = Format.format(blockLabel, comment.authorDisplayName)
            }
            if (comment.canReport) {
                reportIndex = i++
                items[reportIndex] = reportLabel
            }
            val copyIndex = i
            items[copyIndex] =adapterContext.resources.getString(R.string.copy_button)

            val v = holder.itemView
            // The cast throws if the view's context does not lead to a FlipboardActivity.
            val activity = AndroidUtil.findActivity(v.context) as FlipboardActivity
            val menuFragment = FLAlertDialogFragment().apply {
                setItems(items)
                setListener(object : FLDialogAdapter() {
                    override fun onListItemClicked(dialog: DialogFragment, which: Int) {
                        // Reporting asks for confirmation first, and only the positive button
                        // calls muteAuthor.
                        if (which == reportIndex) {
                            val confirmReportFragment = FLAlertDialogFragment()
                            confirmReportFragment.apply {
                                setTitleRes(R.string.are_you_sure)
                                setMessageRes(R.string.report_author_alert_message)
                                setNegativeButton(R.string.cancel_button)
                                setPositiveButton(R.string.flag_inappropriate)
                                setListener(object : FLDialogAdapter() {
                                    override fun onPositiveClicked(dialog: DialogFragment) {
                                        muteAuthor(comment)
                                    }
                                })
                            }
                            confirmReportFragment.show(activity.supportFragmentManager, "flag_comment")
                        } else if (which == deleteIndex) {
                            val confirmationFragment = FLAlertDialogFragment()
                            confirmationFragment.apply {
                                setTitleRes(R.string.are_you_sure)
                                setMessageRes(R.string.remove_comment_alert_message)
                                setPositiveButton(R.string.remove_button)
                                setNegativeButton(R.string.cancel_button)
                                setListener(object : FLDialogAdapter() {
                                    override fun onPositiveClicked(dialog: DialogFragment) {
                                        removeComment(activity, comment)
                                    }
                                })
                            }
                            confirmationFragment.show(activity.supportFragmentManager, "remove_comment")
                        } else if (which == blockIndex) {
                            SocialHelper.confirmBlockUser(activity, comment.authorDisplayName, object : FLDialogAdapter() {
                                override fun onPositiveClicked(dialog: DialogFragment) {
                                    blockAuthor(comment)
                                }
                            })
                        } else if (which == copyIndex) {
                            // Copies the raw comment text to the clipboard using the adapter's
                            // context.
                            AndroidUtil.copyToClipboard(adapterContext, comment.text)
                        }
                    }
                })
            }
            menuFragment.showDialog(activity, "comment_options")
            return items.isNotEmpty()
        }

        fun muteAuthor(comment: ChinaCommentary.Comment) {
            val id = comment.id
            // Sends the report with the comment id and the "reportComment" string. The steps below
            // do not wait for its result.
            FlapClient.flagComment(section, feedItem, id, "reportComment")
                .compose(BindTransformer.bindView(commentsView as View))
                .subscribe(ObserverAdapter<FlipboardBaseResponse>())
            // Records the author locally as muted, then drops that user's comments from the list,
            // whether or not the report request succeeds.
            val mutedAuthor = UserState.MutedAuthor()
            with(mutedAuthor) {
                authorUsername = comment.authorUsername
                authorDisplayName = comment.authorDisplayName
                serviceName = comment.service
            }
            FlipboardManager.instance.user
                .addMutedAuthors(listOf(mutedAuthor), null as String?)
            val userId = comment.userid
            removeCommentsByUser(userId)
        }

        fun blockAuthor(comment: ChinaCommentary.Comment) {
            // Sends a block request for the author's userid on the "flipboard" service. The
            // response is ignored, and the list is not changed here.
            FlapClient.getNetwork()
                .block(listOf(comment.userid), "flipboard")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(BindTransformer.bindView(commentsView as View))
                .subscribe(ObserverAdapter<FlapObjectResult<*>?>())

        }

        fun removeComment(activity: FlipboardActivity, comment: ChinaCommentary.Comment) {
            // The request runs on a new thread and its result is handled on the main thread. On
            // failure, a toast shows the error title format filled with the remove label.
            FlapClient.getNetwork().removeComment(feedItem?.getSourceURL(), comment.id)
            .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(BindTransformer.bindView(commentsView as View))
                .subscribe(object : ObserverAdapter<FlapObjectResult<Map<String, Any?>>?>() {
                    override fun onError(e: Throwable) {
                        val formatTitle = activity.getString(R.string.social_error_short_title_format)
                        val titleVerb = activity.getString(R.string.remove_button)
                        activity.getToaster().showError(Format.format(formatTitle, titleVerb))
                    }

                    // On success, the comment is removed locally. The adapter position is the list
                    // index plus one for the header; for example, index 2 is row 3. Then the first
                    // page is requested again.
                    override fun onCompleted() {
                        val index = comments.indexOf(comment)
                        comments.removeAt(index)
                        notifyItemRemoved(index + 1)
                        commentsView.loadComments(0)
                    }
                })
        }

        /**
         * These are view types. They are separate from Comment.type, where the value 1 marks the
         * load-more row.
         */
        companion object {
            private val TYPE_HEADER = 0
            private val TYPE_COMMENT = 1
            private val TYPE_LOAD_MORE = 2
        }
    }

    /**
     * Looks up the row's views and resources once per holder, and reuses them each time the holder
     * is recycled. likeLayout is public so the adapter can attach the like toggle.
     */
    class CommentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val avatarView: ImageView
        private val nameView: TextView
        private val bodyView: TextView
        private val statsView: TextView
        private val overflowIcon: ImageView
        val likeLayout: LinearLayout
        private val likeImage: ImageView
        private val likeCountView: TextView
        private val textBlackColor: Int
        private val lightgrayColor: Int
        private val topicTagBorderColor: Int
        private val attributionFormat: String
        private val avatarSize: Int
        private var comment: Comment? = null

        init {

            // Each lookup throws if the inflated layout lacks that id.
            avatarView = itemView.findViewById<ImageView>(R.id.comment_avatar)!!
            nameView = itemView.findViewById<TextView>(R.id.comment_name)!!
            bodyView = itemView.findViewById<TextView>(R.id.comment_body)!!
            statsView = itemView.findViewById<TextView>(R.id.comment_stats)!!
            overflowIcon = itemView.findViewById<ImageView>(R.id.comment_overflow_icon)!!
            likeLayout = itemView.findViewById<LinearLayout>(R.id.comment_like_layout)!!
            likeImage = itemView.findViewById<ImageView>(R.id.comment_like_image)!!
            likeCountView = itemView.findViewById<TextView>(R.id.comment_like_count)!!

            val resources = itemView.getResources()
            this.textBlackColor = getResourceColor(resources, R.color.text_black)
            this.lightgrayColor = getResourceColor(resources, R.color.lightgray_background)
            this.topicTagBorderColor = getResourceColor(resources, R.color.topic_tag_border)

            this.attributionFormat = itemView.getResources().getString(R.string.publisher_author_attribution_format)
            // Pixel size used as the diameter of the generated placeholder avatar.
            this.avatarSize = itemView.getResources().getDimensionPixelSize(R.dimen.content_drawer_notification_avatar)
        }

        fun bind(comment: Comment) {
            val context = itemView.getContext()

            this.comment = comment
            nameView.setText(comment.authorDisplayName)
            val diam = avatarSize
            // The color is derived from the display name's hash, so the same name always gets the
            // same placeholder color.
            val color = ItemDisplayUtil.getColorForHash(
                comment.authorDisplayName.hashCode()
            )
            val placeholder = ItemDisplayUtil.createAvatarDrawable(
                itemView.getContext(),
                comment.authorDisplayName,
                diam,
                color
            )
            val url = ItemDisplayUtil.getAuthorImageUrl(comment.authorImage, comment.service)
            // The URL is used only to decide whether to load. The load itself uses the comment's
            // Image object, or an empty Image if it is null, and shows the placeholder until the
            // image arrives.
            if (!TextUtils.isEmpty(url)) {
                Load.with(context)
                    .circleCrop()
                    .load(comment.authorImage ?: Image())
                    .placeholder(placeholder)
                    .into(avatarView)
            } else {
                avatarView.setImageDrawable(placeholder)
            }
            val authorProfileUrl = FlipboardManager.instance.isAvatarClickDisabled()
            // Avatar clicks are turned off only when the manager disables them. The else case
            // leaves clickability as it was.
            if (authorProfileUrl) {
                avatarView.setClickable(false)
            }
            likeCountView.setText(Integer.toString(comment.like_count))
            // The tint is set or cleared on every bind, because recycled holders would otherwise
            // keep the previous comment's like state.
            if (comment.is_liked) {
                likeImage.setColorFilter(ColorFilterUtil.getColorFilterForResource(R.color.brand_red));
            } else {

                likeImage.clearColorFilter();
            }

            bodyView.setText(comment.text)

            // Long-clicking is enabled only when one of the optional actions applies. Copy alone
            // does not enable it.
            val enableLongClick = comment.canDelete || comment.canReport || comment.canBlock
            itemView.setLongClickable(enableLongClick)
            // Shows the creation time as a compact relative age.
            statsView.setText(
                TimeUtil.formatCompactTimeAgo(
                    context,
                    comment.dateCreated,
                    true
                )
            )
        }
    }

    /**
     * Has no state of its own. onBindViewHolder attaches its load-more click listener.
     */
    class LoadMoreHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
