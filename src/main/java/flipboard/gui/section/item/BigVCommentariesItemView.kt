/*
 * Shows one home-feed commentary row with two parallel view groups, one used when the item has an
 * image and one when it has none, and bind fills both sets of labels so whichever group is visible
 * is current. The relative time is formatted on a computation thread and written back on the main
 * thread, and each bind cancels the previous job first. While attached, the view is registered
 * with the default EventBus so commentCountEvent can update the comment-count labels. The click
 * handlers and reportUsage read homeFeedUserStatus and preview, which only bind assigns, so bind
 * must run before them.
 */
package flipboard.gui.section.item

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.flipboard.bottomsheet.OnSheetDismissedListener

import flipboard.activities.FlipboardActivity
import flipboard.activities.comment.CommentCountChangeEvent
import flipboard.app.R
import flipboard.gui.FeedTuningView
import flipboard.gui.circle.showOriginalDialog
import flipboard.gui.section.ItemActionBar
import flipboard.model.FeedItem
import flipboard.model.HomeFeedUserStatus
import flipboard.model.HomeFeedUserStatus.Preview
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActivityUtil
import flipboard.util.LetterSpacingUtils
import flipboard.util.Load
import flipboard.util.UsageEventUtils
import flipboard.util.gone
import flipboard.util.invisible
import flipboard.util.isNotNullOrEmpty
import flipboard.util.visible

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import rx.Observable

class BigVCommentariesItemView(context: Context) : FrameLayout(context), SectionViewHolder {

    /**
     * Assigned in bind and read later by the content click handler and reportUsage; reading it
     * before the first bind throws UninitializedPropertyAccessException.
     */
    private lateinit var homeFeedUserStatus: HomeFeedUserStatus
    /**
     * The first preview of homeFeedUserStatus, or an empty Preview when there is none, so
     * flMetadata and url can be read without checking the list again.
     */
    private lateinit var preview: Preview
    /**
     * Time-formatting job from the last bind, kept so the next bind can cancel it.
     */
    private var timeSubscription: rx.Subscription? = null

    init {
        LayoutInflater.from(context).inflate(flipboard.cn.R.layout.item_bigv_commentaries, this)

    }

    override fun bind(section: Section, item: FeedItem) {
        val imageUrl = item.imageUrl
        if (!imageUrl.isNullOrBlank()) {
            findViewById<RelativeLayout>(R.id.gv_have_picture).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.gv_no_picture).visibility = View.GONE
            Load.with(context).load(item.imageUrl).placeholder(flipboard.cn.R.color.lightgray_background).into(findViewById<ImageView>(R.id.iv_picture))
        } else {
            findViewById<RelativeLayout>(R.id.gv_have_picture).visibility = View.GONE
            findViewById<FrameLayout>(R.id.gv_no_picture).visibility = View.VISIBLE

        }

        // Cancel first: a reused view could otherwise receive a late emission for the previous
        // item and show its time over this one.
        timeSubscription?.unsubscribe()
        // A dateCreated of 0 means no date; invisible rather than gone keeps the space the time
        // labels take.
        if (item.dateCreated == 0L) {
            findViewById<TextView>(R.id.tv_time).invisible()
            findViewById<TextView>(R.id.tv_time_no_picture).invisible()

        } else {
            findViewById<TextView>(R.id.tv_time).visible()
            findViewById<TextView>(R.id.tv_time_no_picture).visible()
            // dateCreated is multiplied by 1000 before formatting, so a value of 1500 reaches
            // formatRelativeTime as 1500000.
            timeSubscription = Observable.just(item.dateCreated)
                    .map { l -> ItemActionBar.formatRelativeTime(context, l!! * 1000) }
                    .subscribeOn(rx.schedulers.Schedulers.computation())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe({
                        findViewById<TextView>(R.id.tv_time).text = it
                        findViewById<TextView>(R.id.tv_time_no_picture).text = it
                    })
        }
        findViewById<TextView>(R.id.tv_title).text = item.title
        findViewById<TextView>(R.id.tv_title_no_picture).text = item.title

        // Reset the source labels so a reused view shows none unless the first preview of the
        // first user status has a publisherDisplayName.
        findViewById<TextView>(R.id.tv_source).text = ""
        findViewById<TextView>(R.id.tv_source).gone()
        findViewById<TextView>(R.id.tv_source_no_picture).text = ""
        findViewById<TextView>(R.id.tv_source_no_picture).gone()
        if (item.userStatuses.isNotNullOrEmpty()) {

            item.userStatuses[0].let { userStatus ->

                if (userStatus.previews.isNotNullOrEmpty()) {
                    userStatus.previews[0].let {

                        findViewById<TextView>(R.id.tv_source).visibility = if (TextUtils.isEmpty(it.publisherDisplayName)) {
                            View.GONE
                        } else {
                            View.VISIBLE
                        }

                        findViewById<TextView>(R.id.tv_source).text = it.publisherDisplayName

                        findViewById<TextView>(R.id.tv_source_no_picture).visibility = if (TextUtils.isEmpty(it.publisherDisplayName)) {
                            View.GONE
                        } else {
                            View.VISIBLE
                        }
                        findViewById<TextView>(R.id.tv_source_no_picture).text = it.publisherDisplayName
                    }
                }
            }
        }

        homeFeedUserStatus = item.homeFeedUserStatusItem

        // With a null or empty previews list this falls back to a new Preview, so preview is
        // non-null after every bind.
        preview = if (homeFeedUserStatus?.previews != null && homeFeedUserStatus?.previews?.isNotEmpty()!!) {
            homeFeedUserStatus?.previews?.get(0)!!
        } else {
            Preview()
        }

        // Only the first hashtag is shown; with none, hashTag is null and null is passed to both
        // the logo load and the name text.
        val hashTag = homeFeedUserStatus?.hashtags?.firstOrNull()
        Load.with(context).load(hashTag?.logoImage).into(findViewById<ImageView>(R.id.iv_hashtag_logo))
        findViewById<TextView>(R.id.tv_hashtag_name).text = hashTag?.displayName
        findViewById<TextView>(R.id.tv_comment).text = homeFeedUserStatus?.displayText
        LetterSpacingUtils.applyLetterSpacing(findViewById<TextView>(R.id.tv_comment))
        val flMetadata = preview.flMetadata
        // A missing count is treated as 0, and counts up to 1 hide both labels: 1 hides them, 2
        // shows "2评论".
        if ((flMetadata?.commentCount ?: 0) <= 1) {
            findViewById<TextView>(R.id.tv_comment_count).visibility = View.GONE
            findViewById<TextView>(R.id.tv_comment_count_no_picture).visibility = View.GONE

        } else {
            findViewById<TextView>(R.id.tv_comment_count).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_comment_count).text = "${flMetadata?.commentCount}评论"
            findViewById<TextView>(R.id.tv_comment_count_no_picture).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_comment_count_no_picture).text = "${flMetadata?.commentCount}评论"
        }

        // Reads the with-picture source view and the item's date to decide the row for both
        // variants, because the time text is filled in asynchronously.
        if (findViewById<TextView>(R.id.tv_source).text.toString().isBlank() && item.dateCreated == 0L) {
            findViewById<LinearLayout>(R.id.ll_source_comment_time).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_source_comment_time_no_picture).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.ll_source_comment_time).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_source_comment_time_no_picture).visibility = View.VISIBLE
        }

        // The separator dot is hidden when either side is blank, and shown otherwise.
        if (findViewById<TextView>(R.id.tv_source).text.toString().isBlank() || item.dateCreated == 0L) {
            findViewById<TextView>(R.id.seperator_dot).gone()
            findViewById<TextView>(R.id.seperator_dot_no_picture).gone()
        } else {
            findViewById<TextView>(R.id.seperator_dot).visible()
            findViewById<TextView>(R.id.seperator_dot_no_picture).visible()
        }

        // Listeners are set again on every bind so they capture the item currently bound to this
        // reused view.
        findViewById<ImageView>(R.id.iv_tuning).setOnClickListener {
            showTuningView(item)
        }
        findViewById<LinearLayout>(R.id.ll_content).setOnClickListener {
            // A null sourceURL is passed as an empty string; the status id comes from the
            // homeFeedUserStatus assigned above.
            ActivityUtil.openItem(context, item.sourceURL ?: "", "homefeed", homeFeedUserStatus.id, "", "homefeed", null, null, null, "homefeed")
        }

        // The original-content label is shown and made clickable only for items marked original,
        // and hidden otherwise so a reused view drops it.
        if (item.userImageStatus.isOriginal) {
            findViewById<TextView>(R.id.tv_original).visible()

            findViewById<TextView>(R.id.tv_original).setOnClickListener {
                context.showOriginalDialog(item.statusId)
            }

        } else {
            findViewById<TextView>(R.id.tv_original).gone()

        }

    }

    /**
     * Runs on the main thread for each CommentCountChangeEvent posted while attached. The event is
     * not matched to an item, so every attached instance applies it. Only counts above 1 change
     * the labels; a lower count leaves the previous text and visibility as they were.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun commentCountEvent(commentCount: CommentCountChangeEvent) {
        if (commentCount.count > 1) {
            findViewById<TextView>(R.id.tv_comment_count).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_comment_count).text = "${commentCount.count}评论"
            findViewById<TextView>(R.id.tv_comment_count_no_picture).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_comment_count_no_picture).text = "${commentCount.count}评论"
        }
    }

    /**
     * The context is cast to FlipboardActivity, so this throws for any other context. The item's
     * type is set to "bigvPost" before it is handed to the tuning view, and confirmTuning runs
     * when the sheet is dismissed.
     */
    private fun showTuningView(item: FeedItem) {
        with((context as FlipboardActivity)) {
            val tuningView = FeedTuningView("优化你的首页", this)
            item.type = "bigvPost"
            tuningView.feedItem = item
            tuningView.dismissAction = Runnable { bottomSheetLayout.dismissSheet() }

            UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.item_manage).submit()
            bottomSheetLayout.showWithSheetView(tuningView, null, OnSheetDismissedListener { tuningView.confirmTuning() })
        }
    }

    override fun getItem(): FeedItem? {
        return null
    }

    override fun getView(): View {
        return this
    }

    /**
     * Action clicks are ignored here, and setTopPadding returns false to report that no padding
     * was applied.
     */
    override fun setActionClickListener(index: Int, onClickListener: View.OnClickListener) {

    }

    override fun setTopPadding(topPadding: Int): Boolean {
        return false
    }

    /**
     * Registration follows window attachment, so only views currently on screen receive
     * comment-count events, and detaching removes the view from the bus.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Logs a display of the bound status with its preview URL and status id; calling it before
     * bind throws, since both properties are lateinit.
     */
    fun reportUsage() {
        UsageEventUtils.logSectionItemDisplay("homefeed", "homefeed", UsageEvent.StatusType.article.toString(), UsageEvent.StatusType.article.toString(), preview.url, homeFeedUserStatus.id)
    }

}
