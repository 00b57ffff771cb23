/*
 * Shows the comments on one article, lets a signed-in user post a new one and lets readers like
 * each comment. onCreate resolves the section and feed item from the intent extras, then loads
 * comments, wires the post button and the list, and registers on the default EventBus. Loading,
 * posting and liking each go through FlapClient. A successful post reloads the list directly,
 * while a successful like posts InvalidateComments, whose subscriber here reloads it. The toolbar
 * title and the swap between the empty view and the list are refreshed after every load, including
 * when loading fails or the item has no id.
 */
package flipboard.activities

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import butterknife.bindView

import com.jakewharton.rxbinding.view.RxView

import flipboard.cn.R
import flipboard.gui.FLMentionEditText
import flipboard.gui.FLToast
import flipboard.gui.actionbar.FLToolbar
import flipboard.gui.section.ItemActionBar
import flipboard.model.ChinaCommentary
import flipboard.model.FeedItem
import flipboard.model.RecreateMainPageEvent
import flipboard.service.FeedItemShelter
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.service.ItemSocialDataManager
import flipboard.service.Section
import flipboard.toolbox.AndroidUtil
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActivityUtil
import flipboard.util.ColorFilterUtil
import flipboard.util.Load
import flipboard.util.appContext
import flipboard.util.dpToPx
import flipboard.util.gone
import flipboard.util.registerSubscriber
import flipboard.util.setBottomSpacing
import flipboard.util.visible

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import flipboard.util.Log
import flipboard.util.FlipboardUtil

class ArticleCommentActivity : FlipboardActivity() {
    /**
     * Logger of the activity; its debug flag is set from
     * FlipboardUtil.isDebugMode().
     */
    private val log: Log = Log.getLog("ArticleCommentActivity", FlipboardUtil.isDebugMode())
    /**
     * Section found by the "sid" extra; when none is found, one is created and added to the user,
     * so it is non-null after onCreate.
     */
    private var section: Section? = null
    /**
     * Screen the user came from, read from the "source" extra and sent as nav_from in usage
     * events.
     */
    private var source: String? = null
    /**
     * Article being commented on, looked up in the section and then in FeedItemShelter. It may
     * stay null, which leaves the list empty and stops posting.
     */
    private var feedItem: FeedItem? = null
    /**
     * Request code for the login screen; onActivityResult compares against it so that it reacts
     * only to that login.
     */
    val requestCode = 1000
    /**
     * Created before the views exist; onCreate gives it the feed item before any comments are set.
     */
    private val adapter = CommentListAdapter()
    private val toolbar by bindView<FLToolbar>(R.id.toolbar)
    private val commentView by bindView<View>(R.id.comment)
    private val inputTextView by bindView<FLMentionEditText>(R.id.comments_input)
    private val recyclerView by bindView<RecyclerView>(R.id.comments_list)
    private val emptyView by bindView<View>(R.id.empty_view)

    override fun getUsageName(): String {
        return "article_comments"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.article_comment)
        val stringExtra = intent.getStringExtra("sid")
        // A null "sid" skips the lookup and falls through to creating a section below.
        section = if (stringExtra != null) FlipboardManager.instance.user.findSectionById(stringExtra) else null
        if (section == null) {
            section = Section(stringExtra, null, "flipboard", null, false)
            FlipboardManager.instance.user.addSection(section)
        }
        val stringExtra1 = intent.getStringExtra("item_id_string")
        // The item lookup in the section runs only when the item id is not blank.
        if (section != null && !stringExtra1.isNullOrBlank()) {
            feedItem = section?.findItemById(stringExtra1)
        }

        if (feedItem == null) {
            // Fallback when the section does not hold the item; it is called with the same id,
            // even when that id is null or blank.
            feedItem = FeedItemShelter.getItem(stringExtra1)
        }

        // Rows need the item so that their like requests can carry the article URL.
        adapter.feedItem = feedItem

        source = intent.getStringExtra("source")

        // Comments start loading before the views are wired, and the bus is registered last, so an
        // InvalidateComments event posted before registration is not received here.
        loadComments();
        setupCommentView()
        setupRecyclerView()
        val bus = EventBus.getDefault()

        bus.registerSubscriber(this)
        UsageEvent.create(UsageEvent.EventAction.enter_comment, UsageEvent.EventCategory.item)
                .set(UsageEvent.CommonEventData.url, feedItem?.sourceURL)
                .set(UsageEvent.CommonEventData.nav_from, source)
                .set(UsageEvent.CommonEventData.section_id, stringExtra)
                .submit()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration in onCreate, so the bus stops delivering reloads to a destroyed
        // activity.
        EventBus.getDefault().unregister(this)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The main page is rebuilt only after a completed login started from here.
        if (this.requestCode == requestCode && resultCode == RESULT_OK) {
            EventBus.getDefault().post(RecreateMainPageEvent())
        }

    }

    private fun setupRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = adapter
    }

    /**
     * Decides visibility from the adapter's current count, so it must run after setComments. With
     * zero rows only the empty view shows.
     */
    fun updateEmptyState() {
        if (adapter.itemCount == 0) {
            emptyView.visible()
            recyclerView.gone()
        } else {
            emptyView.gone()
            recyclerView.visible()
        }
    }

    private fun setupCommentView() {

        // Ignores repeated taps within two seconds
        RxView.clicks(commentView)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe({
                    // Anonymous users are sent to login with requestCode instead of posting, and
                    // their typed text stays in the input.
                    val user = FlipboardManager.instance.user
                    if (user.isAnonymous()) {
                        FLToast.makeText(this, getString(R.string.please_login_register_account), Toast.LENGTH_SHORT).show()
                        ActivityUtil.openLoginForResult(this, requestCode, "comments")
                    } else {
                        val originId = feedItem?.sourceURL
                        val commentText = inputTextView.strippedText
                        // Nothing is sent without an article URL or non-blank text, and no message
                        // is shown in that case.
                        if (originId.isNullOrBlank() || commentText.isNullOrBlank()) {
                            return@subscribe
                        }
                        val url = originId
                        // The comment is keyed by the article's source URL and carries the
                        // mentions collected by the input. The request runs on the io scheduler,
                        // and the result is handled on the main thread, which the toasts and view
                        // updates need.
                        FlapClient.getClient().commentV2(originId, commentText, inputTextView.mentions, 0, null, null, null)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({ flapObjectResult ->
                                    log.info("setupCommentView= $flapObjectResult")
                                    // success picks between the success path and an error toast
                                    // that shows displaymessage when the server gives one.
                                    handleCommentResult(flapObjectResult.success, flapObjectResult?.displaymessage)
                                    UsageEvent.create(UsageEvent.EventAction.comment, UsageEvent.EventCategory.item)
                                            .set(UsageEvent.CommonEventData.comment_text, commentText)
                                            .set(UsageEvent.CommonEventData.url, url)
                                            .set(UsageEvent.CommonEventData.section_id, section?.remoteId)
                                            .set(UsageEvent.CommonEventData.nav_from, source)
                                            .submit()
                                }, { throwable ->
                                    throwable.printStackTrace()
                                    // A failed request counts as an unsuccessful post with no
                                    // server message, so the default error text shows.
                                    handleCommentResult(false, null)

                                })

                    }

                }, { throwable -> throwable.printStackTrace() })

    }

    /**
     * On success, adds one to the cached comment count for the item, clears the input and
     * mentions, and reloads the list so that the new comment appears. On failure the input is kept
     * so the user can send it again.
     */
    private fun handleCommentResult(success: Boolean, message: String?) {
        if (success) {
            feedItem?.id?.let {
                ItemSocialDataManager.addCommentCount(it, 1)
            }
            FLToast.showSuccess(this, "评论成功")
            clearInput()
            inputTextView.resetMentions()
            loadComments()
        } else {
            FLToast.showError(this, message ?: "评论失败，请稍后重试")
        }
    }

    /**
     * Hides the keyboard before emptying the field; when text is null, nothing is cleared.
     */
    private fun clearInput() {
        AndroidUtil.hideSoftKeyboard(this)
        inputTextView.resetMentions()
        inputTextView.text?.clear()
    }
    /**
     * Runs on the main thread because it touches views; it fires after a like succeeds in any row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun invalidateComments(event: InvalidateComments) {
        loadComments()
    }


    /**
     * Without an item id, no request is made and the screen shows the empty state and the empty
     * title. Otherwise page 0 of commentaries is requested. A null commentaries list leaves the
     * previous rows in place and sets the title to 0.
     */
    private fun loadComments(){
        if (feedItem?.id == null) {
            updateEmptyState()
            updateTitle(0)
        } else {
            FlapClient.loadCommentaries(feedItem, 0)
                    .subscribe({ chinaCommentary ->
                        log.info("loadCommentaries = $chinaCommentary")

                        // The title counts only the loaded page; for example, 5 comments fill 5
                        // into the count string.
                        updateTitle(chinaCommentary.commentaries?.size ?: 0)

                        chinaCommentary.commentaries?.apply {
                            adapter.setComments(this)
                        }
                        updateEmptyState()

                    }, { throwable ->
                        throwable.printStackTrace()
                        // On error the list keeps its previous rows, and the title falls back to
                        // the empty text.
                        updateEmptyState()

                        updateTitle(0)
                    })
        }
    }


    /**
     * Restyles the toolbar title as centred 16dp text on each call. If the title view is not a
     * TextView, nothing changes.
     */
    private fun updateTitle(count: Int) {
        val titleView = toolbar.titleView
        (titleView as? TextView)?.let { view ->
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(16f).toFloat())
            // Context.getColor exists from API 23; older versions go through Resources.
            view.setTextColor(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) view.context.getColor(R.color.text_444) else view.context.resources.getColor(R.color.text_444))
            view.gravity = Gravity.CENTER
            // Zero shows the no-comment string, and any other count is filled into the formatted
            // string.
            if (count == 0) {
                view.setText(R.string.comment_info_empty)
            } else {
                view.text = getString(R.string.article_comment_info, count)
            }
        }

    }


    /**
     * One comment row, showing avatar, name, relative time, like toggle and body, bound from a
     * ChinaCommentary.Comment.
     */
    class CommentItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val log: Log = Log.getLog("ArticleCommentActivity", FlipboardUtil.isDebugMode())
        private val authorImageView by bindView<ImageView>(R.id.author_avatar)
        private val authorNameView by bindView<TextView>(R.id.author_name)
        private val timeTextView by bindView<TextView>(R.id.time)
        private val likeImageView by bindView<ImageView>(R.id.comment_like_image)
        private val likeCountView by bindView<TextView>(R.id.comment_like_count)
        private val commentBodyView by bindView<TextView>(R.id.comment_body)

        fun bind(item: ChinaCommentary.Comment, feedItem: FeedItem?) {
            Load.with(itemView.context)
                    .load(item.authorImage)
                    .placeholder(R.drawable.avatar_default)
                    .circleCrop()
                    .into(authorImageView)

            // The display name is preferred, and the username is used when it is null.
            authorNameView.setText(item.authorDisplayName ?: item.authorUsername)
            likeCountView.setText(item.like_count.toString())
            commentBodyView.setText(item.text)

            val timeText = ItemActionBar.formatRelativeTime(itemView.context, item.dateCreated)
            // Shows "just now" instead of "0 minutes ago"
            if ("0分钟前" == timeText) {
                timeTextView.setText("刚刚")
            } else {
                timeTextView.setText(timeText)
            }


            // The icon starts from the like state that came with the loaded comment.
            setLiked(item.is_liked)
            likeImageView.setOnClickListener {
                // The icon flips at once while the request is pending. item.is_liked is not
                // changed here, so the reload posted on success is what brings the row back in
                // line. The request asks for the opposite of the loaded state; for example, a
                // liked comment sends false.
                setLiked(!item.is_liked)
                FlapClient.likeCommentary(feedItem?.sourceURL, item.id, !item.is_liked)
                        .subscribe({ baseResponse ->
                            log.info("likeCommentary =$baseResponse")
                            // A success in any row reloads the whole list through the activity's
                            // subscriber.
                            EventBus.getDefault().post(InvalidateComments())
                        }, { throwable ->
                            throwable.printStackTrace()
                        })

            }
        }

        /**
         * Swaps between the liked and unliked drawables and tints each one with its own colour
         * filter.
         */
        private fun setLiked(liked: Boolean) {
            if (liked) {
                val d = itemView.resources.getDrawable(R.drawable.actionbar_liked)
                d.colorFilter = ColorFilterUtil.getColorFilter(Color.parseColor("#E12828"))
                likeImageView.setImageDrawable(d)
            } else {
                val d = itemView.resources.getDrawable(R.drawable.actionbar_like)
                d.colorFilter = ColorFilterUtil.getColorFilter(Color.parseColor("#CCCCCC"))
                likeImageView.setImageDrawable(d)
            }
        }

    }


    /**
     * Keeps the comments in a private list that setComments replaces whole. There is a single view
     * type, so every holder is a CommentItemViewHolder.
     */
    class CommentListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var feedItem: FeedItem? = null
        private val items = ArrayList<ChinaCommentary.Comment>()


        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder only creates CommentItemViewHolder.
            bindItem(holder as CommentItemViewHolder, position);
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return createItemViewHolder(parent, viewType)
        }

        /**
         * Copies the entries into its own list, so later changes to the caller's list do not show;
         * notifyDataSetChanged redraws every row.
         */
        fun setComments(comments: List<ChinaCommentary.Comment>) {
            items.clear()
            items.addAll(comments)
            notifyDataSetChanged()
        }

        fun createItemViewHolder(parent: ViewGroup, viewType: Int): CommentItemViewHolder {
            val context = parent.context
            val layoutInflater = LayoutInflater.from(context)
            return CommentItemViewHolder(layoutInflater.inflate(R.layout.commentary_item, parent, false))
        }

        override fun getItemCount(): Int {
            return items.size
        }

        fun bindItem(holder: CommentItemViewHolder, position: Int) {

            // Only the last row gets 24dp of bottom spacing. The others are reset to 0 because a
            // recycled holder may still carry spacing from an earlier last position.
            if (position == itemCount - 1) {
                holder.itemView?.let { holder.itemView.setBottomSpacing(appContext().dpToPx(24f)) }
            } else {
                holder.itemView?.let { holder.itemView.setBottomSpacing(0) }

            }

            holder.bind(items[position], feedItem)
        }
    }

    companion object
}
