/*
 * Shows the comment list for one article, keyed by the article's source URL, and lets the user
 * post and delete comments through the base activity. onCreate resolves the section and feed item
 * from the intent, derives draftKey, then starts the comment load and a separate linked-vote
 * lookup. Every load goes through loadCommentaries, which stores the parsed result in
 * articleCommentaryClassification; updateCommentView then redraws the title, empty state and
 * adapter from it. Posting or deleting a comment changes the persisted count for the item by one,
 * reloads the list and posts the reloaded total on EventBus. After a top-level post, a nickname
 * check and a publish-progress prompt may follow.
 */
package flipboard.activities.comment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bytedance.applog.tracker.Tracker
import flipboard.activities.UpdateAccountActivity
import flipboard.app.DeepLinkRouter
import flipboard.app.R as AppR
import flipboard.cn.R
import flipboard.gui.FLToast
import flipboard.gui.dialog.FLAlertDialog
import flipboard.model.ActionURL
import flipboard.model.FeedItem
import flipboard.model.Hashtag
import flipboard.model.LinkedToVoteResponse
import flipboard.service.FeedItemShelter
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.service.ItemSocialDataManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActivityUtil
import flipboard.util.UsageEventUtils
import flipboard.util.hide
import flipboard.util.log
import org.greenrobot.eventbus.EventBus
import rx.Observer

class ArticleCommentActivity : BaseCommentariesActivity() {

    private var section: Section? = null
    private var navFrom: String? = null
    private var sourceUrl: String? = null

    private var feedItem: FeedItem? = null
    /**
     * Once a fold click sets this to true it stays true for the life of the activity, and every
     * later updateCommentView passes it to the adapter again.
     */
    private var commentFolded = false
    private var extraHashtag: Hashtag? = null

    /**
     * Holds the last successfully parsed comments. A failed or unsuccessful load leaves the
     * previous value in place, so the view redraws the old data rather than clearing it.
     */
    var articleCommentaryClassification = ArticleCommentaryClassification()


    /**
     * Lowers the persisted comment count for the item by one, then reloads; the EventBus event
     * carries the count from the reloaded data, not a local decrement.
     */
    override fun onCommentDeleted(isStatusDeleted: Boolean) {
        FLToast.showSuccessToast(this, resources?.getString(R.string.delete_success))
        feedItem?.id?.let {
            ItemSocialDataManager.persistWhenCommentChanged(it, -1)
        }
        loadCommentaries(draftKey, onLoaded = {
            updateCommentView()
            EventBus.getDefault().post(CommentCountChangeEvent(it.commentCount))
        })
    }

    /**
     * Called after every load, whether it succeeds or fails, so it both dismisses the initial
     * loading page and stops the pull-to-refresh spinner before redrawing the count and the list.
     */
    private fun updateCommentView() {
        findViewById<View>(AppR.id.loadingPage).visibility = View.GONE
        findViewById<SwipeRefreshLayout>(AppR.id.swipe_refresh).isRefreshing = false
        updateCommentCount(articleCommentaryClassification.commentCount)
        commentAdapter.updateCommentaries(articleCommentaryClassification, commentFolded)
    }

    override fun getUsageName(): String
        = "ArticleCommentActivity"
    override val usageContext: String
        get() = ""
    override val contentType: String
        get() = "article"
    override val sourceId: String
        get() = ""
    override val hashtag: Hashtag?
        get() = null
    override val permissions: MutableList<String>
        get() = mutableListOf()
    override val detailId: String
        get() = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sectionId = intent.getStringExtra("sid")
        extraHashtag = intent.getParcelableExtra("extra_hashtag")

        //本地找不到 section 时新建一个并加入用户
        section = if (sectionId != null) FlipboardManager.instance.user.getSectionById(sectionId) else null
        // When the user has no section with this id, a new one is built with that id and added to
        // the user, so section is non-null from here on.
        if (section == null) {
            section = Section(sectionId, null, "flipboard", null, false)
            FlipboardManager.instance.user.addSection(section!!)
        }

        //先从 section 中查找 item，找不到再从 shelter 中取
        val itemId = intent.getStringExtra("item_id_string")
        if (section != null && !itemId.isNullOrBlank()) {
            feedItem = section?.findItemById(itemId)
        }
        // Falls back to FeedItemShelter when the section lookup found nothing or the item id was
        // blank.
        if (feedItem == null) {
            feedItem = FeedItemShelter.get(itemId)
        }
        navFrom = intent.getStringExtra("source")
        sourceUrl = intent.getStringExtra("item_sourceUrl")
        // Uses the item's source URL first, then the intent's item_sourceUrl, else an empty
        // string. This key drives the comment load and the linked-vote lookup, and it is the URL
        // logged when a comment is posted.
        draftKey = feedItem?.sourceURL ?: (sourceUrl ?: "")
        //记录进入评论页的统计
        UsageEvent.create(UsageEvent.EventAction.enter_comment, UsageEvent.EventCategory.item)
                .set(UsageEvent.CommonEventData.url, feedItem?.getSourceURL())
                .set(UsageEvent.CommonEventData.nav_from, navFrom)
                .set(UsageEvent.CommonEventData.section_id, sectionId)
                .set(UsageEvent.CommonEventData.item_id, feedItem?.id)
                .set(UsageEvent.CommonEventData.item_title, feedItem?.title)
                .set(UsageEvent.CommonEventData.section_title, feedItem?.authorDisplayName)
                .set(UsageEvent.CommonEventData.item_why, feedItem?.itemWhy)
                .submit()

        // The title starts as the empty-state text; updateCommentCount replaces it once comments
        // load.
        findViewById<TextView>(AppR.id.tv_tool_name).text = getString(R.string.comment_info_empty)

        findViewById<View>(AppR.id.loadingPage).visibility = View.VISIBLE
        // The comment load and the linked-vote lookup run independently, and neither waits on the
        // other.
        getData(draftKey)
        getLinkedVoteData(draftKey)
        // Because loadCommentaries ignores calls while a load is running, a pull made during the
        // initial load does not start a second request.
        findViewById<SwipeRefreshLayout>(AppR.id.swipe_refresh).setOnRefreshListener {
            getData(draftKey)
        }

        commentAdapter.onFoldClick = {
            commentFolded = true
            updateCommentView()
        }
        findViewById<ImageView>(AppR.id.iv_share).hide()
        findViewById<RelativeLayout>(AppR.id.fl_circle).hide()
        findViewById<TextView>(AppR.id.tv_follow).hide()
    }

    /**
     * A count of 0 shows the empty view and the empty title; any other count, for example 5, hides
     * the empty view and formats 5 into article_comment_info.
     */
    private fun updateCommentCount(count: Int) {
        if (count == 0) {
            findViewById<TextView>(AppR.id.empty_view).visibility = View.VISIBLE
            findViewById<TextView>(AppR.id.tv_tool_name).text = getString(R.string.comment_info_empty)
        } else {
            findViewById<TextView>(AppR.id.empty_view).visibility = View.GONE
            findViewById<TextView>(AppR.id.tv_tool_name).text = getString(R.string.article_comment_info, count)
        }
    }

    /**
     * On success, logs the comment, clears the input, adds one to the persisted count for the item
     * and reloads the list, then posts the reloaded count on EventBus.
     */
    override fun onCommentResult(success: Boolean, isReply: Boolean, message: String?, commentText: String, commentType: Int, hashtagId: String, hashtagName: String) {
        if (success) {
            UsageEvent.create(UsageEvent.EventAction.comment, UsageEvent.EventCategory.item)
                    .set(UsageEvent.CommonEventData.comment_text, commentText)
                    .set(UsageEvent.CommonEventData.url, draftKey)
                    .set(UsageEvent.CommonEventData.section_id, section?.remoteId)
                    .set(UsageEvent.CommonEventData.section_title, feedItem?.authorDisplayName)
                    .set(UsageEvent.CommonEventData.item_id, feedItem?.id)
                    .set(UsageEvent.CommonEventData.item_title, feedItem?.title)
                    .set(UsageEvent.CommonEventData.item_why, feedItem?.itemWhy)
                    .set(UsageEvent.CommonEventData.nav_from, navFrom)
                    .submit()
            FLToast.showSuccessToast(this, "评论成功")
            clearCommentInput()
            feedItem?.id?.let {
                ItemSocialDataManager.persistWhenCommentChanged(it, 1)
            }
            loadCommentaries(draftKey, onLoaded = {
                updateCommentView()
                EventBus.getDefault().post(CommentCountChangeEvent(it.commentCount))
            })
            // The publish log and nickname prompt run only for a top-level comment with commentType
            // 1. Replies and other types just reload the list.
            if (!isReply && commentType == 1) {
                UsageEventUtils.logPostPublish(circleId = hashtagId, circleName = hashtagName, type = "article", context = "item_comment")
                checkNicknameAndPublish()
            }
        } else {
            // The server's message is shown to the user; when it is null, a generic retry message
            // is shown instead.
            FLToast.showFailureToast(this, message ?: "评论失败，请稍后重试")
        }
    }


    /**
     * Looks up a deep link related to the article URL. A successful response with a non-empty link
     * shows the vote row with its title and opens the link on tap, and a successful one with an
     * empty link hides the row. An unsuccessful response or an error leaves the row as it was.
     */
    private fun getLinkedVoteData(url: String) {
        FlapClient.getRelatedDeeplink(url)
                .subscribe(object : Observer<LinkedToVoteResponse> {
                    override fun onNext(response: LinkedToVoteResponse) {
                        if (response.success) {
                            if (!TextUtils.isEmpty(response.deepLink)) {
                                findViewById<RelativeLayout>(AppR.id.ryt_link_vote).visibility = View.VISIBLE
                                findViewById<TextView>(AppR.id.tv_link_vote_text).text = response.title
                                findViewById<RelativeLayout>(AppR.id.ryt_link_vote).setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(view: View?) {
                                        Tracker.onClick(view)
                                        DeepLinkRouter.instance.openActionURL(ActionURL(response.deepLink, "", "", ""), "article_comment_list", null)
                                    }
                                })
                            } else {
                                findViewById<RelativeLayout>(AppR.id.ryt_link_vote).visibility = View.GONE
                            }
                        }
                    }

                    override fun onCompleted() {

                    }

                    override fun onError(throwable: Throwable) {

                    }

                })

    }

    // 加载评论后刷新列表
    private fun getData(url: String) {
        loadCommentaries(url, onLoaded = {
            updateCommentView()
        })
    }


    /**
     * Guards against overlapping loads: it is set before the request and cleared by either the
     * error handler or the completion handler.
     */
    var loading = false
    /**
     * A call made while another load is running returns at once, and its onLoaded is never called.
     */
    fun loadCommentaries(url: String, onLoaded: ((ArticleCommentaryClassification) -> Unit)?) {
        if (loading) {
            return
        }
        loading = true
        log().info("commentaries:开始加载数据$url")
        FlapClient
                .getBigVCommentaries(url, 0, sourceId)
                .subscribe({
                    log().info("commentaries:成功")
                    // The classification is replaced only when the response reports success and
                    // carries a list. Otherwise the previous one is kept, and completion still
                    // hands it to onLoaded.
                    if (it.success && it.commentaries != null) {
                        articleCommentaryClassification = ArticleCommentaryClassification.getCommentaryClassification(it.commentaries)
                    }
                }, {
                    log().info("commentaries:失败")
                    it.printStackTrace()
                    loading = false
                    // Redraws with the current classification so the loading page and spinner stop
                    // after a failure.
                    updateCommentView()
                }, {
                    log().info("commentaries:完成")
                    // onLoaded runs only in the completion handler. If the request errors,
                    // onCompleted is not called; the error handler clears the flag and stops the
                    // spinner instead.
                    loading = false
                    onLoaded?.invoke(articleCommentaryClassification)

                })
    }


    /**
     * Runs after a top-level comment is posted. With no flipboard account it does nothing, and
     * with a non-blank nickname it goes straight to the publish-progress prompt. Otherwise it
     * first asks the user to set a nickname.
     */
    private fun checkNicknameAndPublish() {
        val user = FlipboardManager.instance.user.getAccount("flipboard") ?: return
        val nickname = user.getName()
        if (!nickname.isNullOrBlank()) {
            showPublishProgressDialog()
            return
        }
        showAlertDialog(FLAlertDialog.Builder(this)
                .setTitle(getString(R.string.default_head_nikename_tip))
                .setPositiveButton(getString(R.string.button_confirm)) { dialog, which ->
                    Tracker.onClick(dialog, which)
                    closeDialog(dialog)
                    // Set before leaving for UpdateAccountActivity so that onResume shows the
                    // publish-progress prompt when the user returns. Request code 111 also makes
                    // onActivityResult reload the avatar.
                    publishPending = true
                    startActivityForResult(Intent(this, UpdateAccountActivity::class.java), 111)
                }.setNegativeButton(getString(R.string.button_cancel)) { dialog, which ->
                    Tracker.onClick(dialog, which)
                    closeDialog(dialog)
                    // Declining the nickname prompt still leads to the publish-progress prompt.
                    showPublishProgressDialog()
                })
    }

    private var publishPending = false

    /**
     * Clears publishPending as it reads it, so the prompt appears on the first resume after the
     * account screen and not again.
     */
    override fun onResume() {
        super.onResume()
        if (publishPending) {
            publishPending = false
            showPublishProgressDialog()
        }
    }

    /**
     * Confirming opens the current user's profile on its publishing view, passing an empty id when
     * uid is null.
     */
    private fun showPublishProgressDialog() {
        showAlertDialog(FLAlertDialog.Builder(this)
                .setTitle(getString(R.string.is_show_publish_progress))
                .setPositiveButton(getString(R.string.button_confirm)) { dialog, which ->
                    Tracker.onClick(dialog, which)
                    closeDialog(dialog)
                    val accountId = FlipboardManager.instance.user.uid
                    ActivityUtil.openBigVProfile(this, accountId ?: "", "publishing")
                }
                .setNegativeButton(getString(R.string.button_cancel)) { dialog, which ->
                    Tracker.onClick(dialog, which)
                    closeDialog(dialog)
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 111 matches the request code used when UpdateAccountActivity is opened from the nickname
        // prompt.
        if (requestCode == 111) {
            loadUserAvatar()
        }
    }

}
