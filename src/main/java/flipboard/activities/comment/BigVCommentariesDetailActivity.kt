/*
 * Shows one post's detail screen with its commentary list, rendered through the inherited
 * commentAdapter. fetchData zips three FlapClient requests, and applyStatusInfo then fills the
 * shared state (userStatusDetail, hashtag, previews, commentId, promoted). After that,
 * updateAllReplies builds a CommentaryClassification and checkShowDataList copies all of that
 * state into the adapter and picks the header layout from postType. Adapter callbacks wired in
 * onCreate (votes, links, video, sort toggle, fold) change previews or titleData and then call
 * checkShowDataList again to redraw. share either starts a per-type share-post activity for result
 * with request code 1, or opens SocialSharePostStatusHelper, whose callback calls share again with
 * commentStatus set.
 */
package flipboard.activities.comment

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dueeeke.videocontroller.StandardVideoController
import com.dueeeke.videoplayer.ijk.IjkPlayer
import com.dueeeke.videoplayer.player.VideoView
import com.google.gson.Gson
import flipboard.activities.DetailActivityShareData
import flipboard.activities.FlipboardActivity
import flipboard.activities.JsWebViewActivity
import flipboard.activities.ShareArticlePostActivity
import flipboard.activities.ShareArticlePostData
import flipboard.activities.SharePictureData
import flipboard.activities.ShareVideoPostData
import flipboard.activities.ShareVotePostData
import flipboard.app.ActivityLifecycleMonitor
import flipboard.app.DeepLinkRouter
import flipboard.app.R
import flipboard.event.RefreshBigvListEvent
import flipboard.event.RefreshCircleDetailListEvent
import flipboard.event.RefreshCircleListEvent
import flipboard.event.VoteStatusEvent
import flipboard.gui.FLToast
import flipboard.gui.ViewItemType
import flipboard.gui.bigvcomment.CommentImageHead
import flipboard.gui.bigvcomment.CommentTitleData
import flipboard.gui.bigvcomment.commentsort.CommentaryClassification
import flipboard.gui.view.VideoVodControlView
import flipboard.model.ArticleInfo
import flipboard.model.BigVCommentaries
import flipboard.model.Hashtag
import flipboard.model.Image
import flipboard.model.PostCommonUsage
import flipboard.model.PostPreview
import flipboard.model.User
import flipboard.model.UserStatusDetailV2Response
import flipboard.model.flapresponse.FlipboardBaseResponse
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActivityUtil
import flipboard.util.FollowHashtagManager
import flipboard.util.Load
import flipboard.util.RegexUtil
import flipboard.util.UsageEventUtils
import flipboard.util.delayRun
import flipboard.util.hide
import flipboard.util.isNotEmptyList
import flipboard.util.isShowing
import flipboard.util.show
import flipboard.util.showToast
import flipboard.util.share.SocialSharePostStatusHelper
import org.greenrobot.eventbus.EventBus
import rx.Observable
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func3
import java.util.ArrayList

class BigVCommentariesDetailActivity : BaseCommentariesActivity() {

    /**
     * Read from extra_is_published, defaulting to true; when false the share icon is hidden, and
     * the value is also passed to the bottom action menu.
     */
    private var published: Boolean = false
    override var hashtag: Hashtag? = null
    /**
     * Set to true by the fold callback and never reset here, so once folded every later redraw
     * passes folded to refreshItems.
     */
    private var folded: Boolean = false
    /**
     * Comes either from the status detail or from a single PostPreview built from article info;
     * the first element decides postType, the vote state and most share content.
     */
    private var previews: List<PostPreview>? = null
    /**
     * Player handed over by the adapter through onVideoControl; the activity's pause, resume,
     * destroy and volume keys act on whichever player was set last.
     */
    private var videoView: VideoView<IjkPlayer>? = null
    /**
     * Set once on the first successful load to the status title, or to the display text when the
     * title is empty, cut to 15 characters; link-click usage events reuse it.
     */
    private var titleText: String = ""
    private var videoController: StandardVideoController? = null
    private var vodControlView: VideoVodControlView? = null


    /**
     * Copied from isPromoted2Hashtags on each load and fed to the adapter as both expanded and
     * showFooter, and to the bottom action menu.
     */
    private var promoted = false
    /**
     * Exposes statusId to the base class; it stays empty until onCreate reads the intent.
     */
    override val sourceId get() = statusId

    /**
     * Exposes postType, which is only derived from the first preview when checkShowDataList runs,
     * so it is empty before the first redraw.
     */
    override val contentType get() = postType

    override var permissions: List<String> = ArrayList()

    override fun getPageName(): String {
        return "BigVCommentariesDetail"
    }

    companion object {}

    /**
     * Full-screen video is handled first: back returns to portrait, leaves full screen and returns
     * true, so neither the home rule below nor default back handling runs.
     */
    private val backPressedListener = object : FlipboardActivity.OnBackPressedListener {
        override fun onBackPressed(): Boolean {
            videoView?.let {
                if (it.isFullScreen) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    videoView?.stopFullScreen()
                    return true
                }
            }

            // When one activity is left, back goes to home rather than the default handling, which
            // would otherwise finish to nothing; any other count returns false and lets the
            // default back behaviour run.
            if (ActivityLifecycleMonitor.activityCount == 1) {
                goHome()
            } else {
                return false
            }
            return true

        }

    }

    /**
     * When the whole status is gone, RefreshBigvListEvent is always posted, followed by refresh
     * events that depend on navFrom, and the screen closes. When only a comment is gone, just the
     * commentaries are reloaded.
     */
    override fun onCommentDeleted(isStatusDeleted: Boolean) {
        if (isStatusDeleted) {
            FLToast.showSuccessToast(this, this.resources?.getString(flipboard.cn.R.string.delete_success))
            EventBus.getDefault().post(RefreshBigvListEvent())
            // "circle" refreshes the circle detail, "sharptag" refreshes both the circle list and
            // the circle detail, "postfeed" and any other value post nothing more.
            when (navFrom) {
                "circle" -> EventBus.getDefault().post(RefreshCircleDetailListEvent())
                "postfeed" -> {
                }
                "sharptag" -> {
                    EventBus.getDefault().post(RefreshCircleListEvent())
                    EventBus.getDefault().post(RefreshCircleDetailListEvent())
                }
            }
            finish()
        } else {
            FLToast.showSuccessToast(this, this.resources?.getString(flipboard.cn.R.string.delete_success))
            fetchCommentaries()
        }
    }

    /**
     * Reloads only the commentaries and reuses the userStatusDetail already held. The id is
     * statusId when non-empty, else draftKey, which is the reverse of fetchData's preference for a
     * non-blank draftKey. Errors are swallowed, so the list simply stays as it was.
     */
    fun fetchCommentaries() {
        FlapClient.getBigVCommentaries(if (!TextUtils.isEmpty(statusId)) statusId else draftKey, 0, statusId).subscribe(
                Action1<BigVCommentaries> { commentaries ->
                    updateAllReplies(commentaries, userStatusDetail)
                    // Passing false, false means no reply prompt and the follow button keeps its
                    // stored visibility rather than being recomputed.
                    checkShowDataList(false, false)
                    // The count event carries the number of commentaries returned, so other
                    // screens can update their comment totals.
                    EventBus.getDefault().post(commentaries.commentaries?.let { CommentCountChangeEvent(it.size) })
                },
                Action1<Throwable> { },
                Action0 { }
        )

    }

    /**
     * Builds the classification from the commentaries, the sticky commentary, battleKing,
     * commentId and the status detail, and stores it in the inherited classification before
     * handing the raw items to the base overload. When the response has no commentaries, the
     * previous classification is kept.
     */
    private fun updateAllReplies(commentaries: BigVCommentaries, userStatusDetail: UserStatusDetailV2Response?) {
        val allReplies = ArrayList<Any>()
        val items = commentaries.commentaries
        if (items != null) {
            classification = CommentaryClassification.getCommentaryClassification(items, commentaries.stickyCommentary, commentaries.battleKing, commentId, userStatusDetail)
            allReplies.addAll(items)
            updateAllReplies(items)
        }
    }

    /**
     * zip emits only when all three requests succeed. If any fails, the error handler does nothing
     * and nothing is drawn, but doOnTerminate still hides the loading page and stops the refresh
     * spinner. showProgressBar goes on as showWordsToReplay and also gates the deleted-comment
     * toast.
     */
    fun fetchData(showProgressBar: Boolean) {
        Observable.zip(
                FlapClient.getBigVCommentaries(if (!draftKey.isNullOrBlank()) draftKey else statusId, 0, statusId),
                FlapClient.getUserStatusDetailV2(statusId),
                FlapClient.fetchArticleInfo2(draftKey),
                Func3<BigVCommentaries, UserStatusDetailV2Response, ArticleInfo, CommentariesData> { commentaries, statusDetail, articleInfo ->
                    CommentariesData(commentaries, statusDetail, articleInfo)
                }
        ).doOnTerminate {
            findViewById<View>(R.id.loadingPage)?.visibility = View.GONE
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = false
        }.subscribe(
                Action1<CommentariesData> {
                    // Status info must be applied before updateAllReplies. It sets
                    // userStatusDetail and previews, which the classification and the
                    // list read.
                    applyStatusInfo(it.userStatusDetailV2Response, it.articleInfo)
                    updateAllReplies(it.bigVCommentaries, userStatusDetail)
                    checkShowDataList(showProgressBar, true)
                    // dataLoaded keeps the enter event to one per screen, because pull-to-refresh
                    // calls fetchData again.
                    if (!dataLoaded) {
                        dataLoaded = true
                        titleText = if (it.userStatusDetailV2Response.userStatus.title.isNullOrEmpty()) it.userStatusDetailV2Response.userStatus.displayText else it.userStatusDetailV2Response.userStatus.title
                        // A 20-character title keeps only characters 0 to 14; a title of 15 or
                        // fewer characters is left whole.
                        if (titleText.length > 15) {
                            titleText = titleText.subSequence(0, 15).toString()
                        }
                        UsageEventUtils.logPostAction(UsageEvent.EventAction.enter, statusId, hashtag?.hashtagId, hashtag?.displayName, postType, titleText, usageNavFrom)
                    }
                    // The toast appears only on a load started from notification or push, and only
                    // when the intent carries extra.disable.reply set to true.
                    if (showProgressBar && intent.getBooleanExtra("extra.disable.reply", false)) {
                        FLToast.showFailureToast(this, "该评论已删除")
                    }
                },
                Action1<Throwable> { }
        )
    }


    /**
     * On both down and up of a volume key, the player and its control view are muted when the
     * music stream volume reads zero and unmuted when it is above zero. The event is always passed
     * on to super, so the key itself is not consumed here.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_UP || event.action == KeyEvent.ACTION_DOWN) {
            if (event.keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || event.keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
                if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0) {
                    videoView?.setMute(false)
                    vodControlView?.setMute(false)
                } else {
                    videoView?.setMute(true)
                    vodControlView?.setMute(true)
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Like users come from the first preview's metadata; null when previews is null or empty.
     */
    override fun getLikeUsers(): ArrayList<User>? {
        return if (previews.isNotEmptyList()) previews?.get(0)?.flMetadata?.like_users else null
    }

    /**
     * This one titleData instance is handed to the adapter on every list update. Sort order and
     * selected option are mutated on it in place before each redraw.
     */
    val titleData = CommentTitleData("0", false, true)


    /**
     * Request code 1 is the one share uses for every share-post activity; when that activity
     * returns INTENT_BACK_FOR_POST, the share sheet is shown again with commentReplyStatus true.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == ShareArticlePostActivity.INTENT_BACK_FOR_POST) {
            share(commentReplyStatus = true)
        }
    }

    /**
     * Intent extras are copied into fields before the first fetch, because fetchData reads
     * statusId and draftKey. The adapter callbacks are then wired, and only after that is the
     * loading page shown and data requested.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addBackPressedListener(backPressedListener)
        draftKey = intent.getStringExtra("intent_source_url") ?: ""
        flipToCommentId = intent.getStringExtra("extra_flip_to_comment_id") ?: ""
        navFrom = intent.getStringExtra("extra_nav_from") ?: ""
        usageNavFrom = intent.getStringExtra("extra_usage_nav_from") ?: ""
        statusId = intent.getStringExtra("extra_status_id") ?: ""
        feedType = intent.getStringExtra("extra_feed_type") ?: ""
        feedName = intent.getStringExtra("extra_feed_name") ?: ""
        circleName = intent.getStringExtra("extra_circle_name") ?: ""
        published = intent.getBooleanExtra("extra_is_published", true)
        startTimeMillis = SystemClock.elapsedRealtime()
        // Uses the same rule as the back listener: when this is the only activity, go home instead
        // of finishing.
        findViewById<FrameLayout>(R.id.fl_back).setOnClickListener {
            if (ActivityLifecycleMonitor.activityCount == 1) {
                goHome()
            } else {
                finish()

            }
        }
        // Opens the circle of the current hashtag, passing an empty id when no hashtag has been
        // loaded yet.
        commentAdapter.onRetryClick = {
            val hashtagId = hashtag?.hashtagId ?: ""
            ActivityUtil.openCircle(this, hashtagId, "post")
        }
        commentAdapter.onFoldClick = { _ ->
            folded = true
            checkShowDataList(false, false)
        }
        commentAdapter.onDeleteClick = {
            ActivityUtil.openLikeList(this, statusId)
        }
        // Opens the action menu for the main commentary
        commentAdapter.onReplyClick = {
            if (classification != null) {
                // The action menu is offered only once a main commentary exists in the
                // classification; the sticky flag defaults to false when the status is missing.
                if (classification?.bigVComment != null) {
                    showBottomMoreView(classification?.bigVComment!!, true, promoted,
                            userStatusDetail?.userStatus?.stickyForUser ?: false, published, ViewItemType.BODY,
                            onShare = {
                                share(postType == "vote", true)
                            })
                }
            }
        }
        // Shares with the tapped comment's author name and text and with inputStatus true. For
        // vote posts this reaches the vote share activity; other types go to the generic share
        // helper.
        commentCallback = {
            share(commentStatus = postType == "vote", commentReplyStatus = true, inputStatus = true, userName = it.authorDisplayName, commentText = it.text)
        }
        // The previous player is released before the new one is stored, so only one player is held
        // at a time.
        commentAdapter.onVideoControl = { videoView, videoController, vodControlView ->
            this.videoView?.release()
            this.videoView = videoView
            this.videoController = videoController
            this.vodControlView = vodControlView
        }
        // When the video finishes, the share sheet is shown.
        commentAdapter.onVideoEnd = {
            share(commentStatus = false, commentReplyStatus = true, isBigVHome = true)
        }
        // The hot/new toggle's value (true for newest) is taken as given, and the list is redrawn
        // with it.
        commentAdapter.onCheckedChange = {
            if (it) {
                titleData.expanded = it
                checkShowDataList(false, false)
            } else {
                titleData.expanded = it
                checkShowDataList(false, false)
            }
        }
        // The picked option id is stored on titleData and the list is redrawn so the header
        // reflects it.
        commentAdapter.onUrlClick = {
            titleData.selectedOptionId = it
            checkShowDataList(false, false)
        }
        // Guests are sent to login and no request is made. Otherwise the vote is sent as a
        // one-element JSON array holding option.id, and on success the local preview is updated in
        // place rather than refetched. Failures and unsuccessful responses change nothing.
        commentAdapter.onVoteOptionClick = setOnVoteClick@{ voteView, view, option, animate ->
            if (FlipboardManager.instance.user.hasNoFlipboardAccount()) {
                FLToast.showSuccessToast(this@BigVCommentariesDetailActivity, getString(flipboard.cn.R.string.please_login_register_account))
                ActivityUtil.openLogin(this@BigVCommentariesDetailActivity, "post", false)
                return@setOnVoteClick
            }
            FlapClient.vote2(statusId, Gson().toJson(arrayOf(option.id))).subscribe(Action1<FlipboardBaseResponse> { response ->
                if (response.success) {
                    // The chosen option is marked selected and its count raised by one, for
                    // example from 41 to 42, so the redraw shows the new tally straight away.
                    previews?.first()?.options?.forEach {
                        if (it.id == option.id) {
                            it.selected = true
                            it.number += 1
                        }
                    }
                    previews?.first()?.isVoteSelected = true
                    checkShowDataList(false, false)
                    // The clap is triggered only when it is not already selected, so voting never
                    // turns an existing like off.
                    if (commentAdapter.voteBodyHolder?.clapIcon?.isSelected == false) {
                        commentAdapter.voteBodyHolder?.clapIcon?.performClick()
                    }
                    voteView.notifyVoteClicked(view, animate)

                    UsageEventUtils.logPostAction(UsageEvent.EventAction.vote,
                            statusId,
                            hashtag?.hashtagId,
                            hashtag?.displayName,
                            postType,
                            userStatusDetail?.userStatus?.title ?: "",
                            usageContext, statusDisplayStyleType = "detail")
                    // Other screens receive the status id and chosen option so they can show the
                    // same vote.
                    EventBus.getDefault().post(VoteStatusEvent(statusId, option))
                }
            }, Action1<Throwable> { })
        }
        // The adapter receives usageNavFrom as its sourceId.
        commentAdapter.sourceId = usageNavFrom
        findViewById<TextView>(R.id.tv_tool_name).hide()
        findViewById<View>(R.id.loadingPage).visibility = View.VISIBLE
        // The reply prompt and deleted-comment toast are enabled only when the screen was opened
        // from a notification or push.
        fetchData(navFrom == "notification" || navFrom == "push")
        // Unpublished posts get no share icon.
        findViewById<ImageView>(R.id.iv_share).visibility = if (!published) View.GONE else View.VISIBLE
        findViewById<ImageView>(R.id.iv_share).setOnClickListener {
            share(commentReplyStatus = true)
        }
        // Pull-to-refresh reloads all three sources but does not reset dataLoaded, so the enter
        // event is not logged again.
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener {
            fetchData(false)
        }
        // Opens the linked article. Share data is built only for article posts that have a main
        // commentary, with the excerpt formatted from the commentary's author and text.
        commentAdapter.onTopicClick = {
            val preview = previews?.firstOrNull()
            val bigvCommentaries = classification?.bigVComment
            val title = preview?.title ?: ""
            val image = preview?.image ?: ""
            val detailActivityShareData = if (bigvCommentaries != null && postType == "article") {
                DetailActivityShareData(
                        title,
                        resources.getString(flipboard.cn.R.string.article_share_mind_excerpt, bigvCommentaries.authorDisplayName, bigvCommentaries.text),
                        image,
                        statusId)
            } else {
                null
            }

            if (preview == null || preview.itemId.isNullOrBlank()) {
                showToast("文章已被删除~")
            } else {
                // The preview's title, description, image and publisher go in the bundle that
                // DeepLinkRouter passes to the opened item.
                val bundle = Bundle()
                bundle.putString("extra.title", preview.title)
                bundle.putString("extra.excerpt", preview.description)
                bundle.putString("extra_sharing_image_url", preview.image)
                bundle.putString("extra.publisher.name", preview.publisherDisplayName)
                DeepLinkRouter.openFeedItemWithShare(preview.itemId,
                        "post",
                        preview.url,
                        "post",
                        bundle,
                        detailActivityShareData, statusId)
            }
        }
        // A deepLink takes priority over url. Without one, the url is parsed: web schemes open in
        // JsWebViewActivity, and any other scheme goes to DeepLinkRouter.handleOpenHost. A null
        // attachment, or one with neither field set, does nothing. Every path that opens something
        // logs a linkbar click.
        commentAdapter.onAttachmentClick = setOnAttachmentClick@{
            if (it == null) return@setOnAttachmentClick
            val uri: Uri?
            if (it.deepLink.isNullOrBlank()) {
                if (it.url.isNullOrBlank()) {
                    return@setOnAttachmentClick
                }
                uri = Uri.parse(it.url)
                if (DeepLinkRouter.webSchemes.contains(uri?.scheme)) {
                    startActivity(JsWebViewActivity.createIntent(this, it.url, it.title ?: "", true))

                    UsageEventUtils.logPostLinkClick(
                            PostCommonUsage(
                                    statusId,
                                    hashtag?.hashtagId,
                                    hashtag?.displayName,
                                    postType,
                                    titleText,
                                    UsageEvent.PostClickLinkPosition.linkbar.toString()
                            ), it.url
                    )
                } else {
                    DeepLinkRouter.handleOpenHost(uri, "post", null)
                    UsageEventUtils.logPostLinkClick(
                            PostCommonUsage(
                                    statusId,
                                    hashtag?.hashtagId,
                                    hashtag?.displayName,
                                    postType,
                                    titleText,
                                    UsageEvent.PostClickLinkPosition.linkbar.toString()
                            ), uri.toString()
                    )
                }

            } else {
                uri = it.deepLink?.let { deepLink -> Uri.parse(deepLink) }
                DeepLinkRouter.handleOpenHost(uri, "post", null)
                UsageEventUtils.logPostLinkClick(
                        PostCommonUsage(
                                statusId,
                                hashtag?.hashtagId,
                                hashtag?.displayName,
                                postType,
                                titleText,
                                UsageEvent.PostClickLinkPosition.linkbar.toString()
                        ), uri.toString()
                )
            }
        }
    }


    /**
     * Hides the loading views, refreshes the title bar, copies the shared state into the adapter
     * and derives postType from the first preview, defaulting to "article" when there is none. A
     * postType other than the four listed leaves the adapter unrefreshed.
     */
    private fun checkShowDataList(showWordsToReplay: Boolean, updateAuthorInput: Boolean) {
        findViewById<View>(R.id.loadingPage)?.visibility = View.GONE
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = false
        setTitleShow(updateAuthorInput)
        commentAdapter.statusResponse = userStatusDetail
        commentAdapter.hashtag = hashtag
        commentAdapter.previews = previews
        commentAdapter.expanded = promoted
        commentAdapter.showFooter = promoted
        val preview = previews?.firstOrNull()
        postType = preview?.type ?: "article"
        if (postType == "video") {
            // Swipe-back is turned off for video posts and is not turned back on here.
            isSwipeBackEnabled = false
        }
        when {
            postType == "article" || postType == "video" || postType == "vote" -> {
                // For every selected option, the post is marked as voted, the hint bar is shown
                // when displayVoteWhenComment is true, and the input hint is set from the option's
                // commentGroupText. If several options are selected, the last one's text and
                // colours remain.
                previews?.first()?.options?.forEach {
                    if (it.selected == true) {
                        previews?.first()?.isVoteSelected = true
                        if (previews?.first()?.displayVoteWhenComment == true) {
                            findViewById<FrameLayout>(R.id.fyt_vote_hint).show()
                        }
                        findViewById<TextView>(R.id.tv_vote_input_hint).text = "你将代表「" + it.commentGroupText + "」的一方发言"
                        // Colours are applied only when they pass isHexColor, so Color.parseColor
                        // is never called on text that failed the check.
                        if (RegexUtil.isHexColor(it.textColor)) {
                            findViewById<TextView>(R.id.tv_vote_input_hint).setTextColor(Color.parseColor(it.textColor))
                        }
                        if (RegexUtil.isHexColor(it.backgroundColor)) {
                            findViewById<TextView>(R.id.tv_vote_input_hint).setBackgroundColor(Color.parseColor(it.backgroundColor))
                        }
                    }
                }
                // The first callback scrolls the main list to a position; the second opens all
                // replies and scrolls the reply list to dataSize after a 500 ms delay.
                commentAdapter.refreshItems(null, preview, classification, flipToCommentId, showWordsToReplay, {
                    findViewById<RecyclerView>(R.id.rv_commentaries_detail).smoothScrollToPosition(it)
                }, { item, dataSize ->
                    showAllReplies(item)
                    delayRun(500L) {
                        findViewById<RecyclerView>(R.id.rcy_all_reply).smoothScrollToPosition(dataSize)
                    }
                }, folded, titleData)


            }


            postType == "image" -> {
                // Image posts use every preview as the header, and no single preview is passed.
                val commentImageHead = CommentImageHead(previews)
                commentAdapter.refreshItems(commentImageHead, null, classification, flipToCommentId, showWordsToReplay, {
                    findViewById<RecyclerView>(R.id.rv_commentaries_detail).smoothScrollToPosition(it)
                }, { item, dataSize ->
                    showAllReplies(item)
                    delayRun(500L) {
                        findViewById<RecyclerView>(R.id.rcy_all_reply).smoothScrollToPosition(dataSize)
                    }
                }, folded, titleData)


            }
        }
    }

    /**
     * Set on the first successful fetchData and never cleared, so it marks whether the enter event
     * has been logged.
     */
    var dataLoaded = false

    /**
     * The circle header is hidden when the hashtag name is blank. The follow button's visibility
     * is recomputed only when updateFollowState is true, which happens only from fetchData; other
     * redraws reuse the visibility stored in followed.
     */
    private fun setTitleShow(updateFollowState: Boolean) {
        if (hashtag?.name.isNullOrBlank()) {
            findViewById<RelativeLayout>(R.id.fl_circle).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.fl_circle).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_circle_name).text = hashtag?.displayName
            Load.with(this).load(hashtag?.logoImage).into(findViewById<ImageView>(R.id.iv_circle_logo))
        }
        findViewById<RelativeLayout>(R.id.fl_circle).setOnClickListener {
            val hashtagId = hashtag?.hashtagId ?: ""
            ActivityUtil.openCircle(this, hashtagId, "post")
        }

        val isFollow = hashtag?.isFollowed ?: false
        if (updateFollowState) {
            // Here followed records whether the button is shown: an already-followed hashtag hides
            // it and stores false, a not-followed one shows it and stores true.
            if (isFollow) {
                followed = false
                findViewById<TextView>(R.id.tv_follow).hide()
            } else {
                followed = true
                findViewById<TextView>(R.id.tv_follow).show()
            }
        } else {
            if (followed) {
                findViewById<TextView>(R.id.tv_follow).show()
            } else {
                findViewById<TextView>(R.id.tv_follow).hide()
            }
        }
        // A visible button reflects the hashtag's current isFollowed through both its selected
        // state and its label.
        if (findViewById<TextView>(R.id.tv_follow).isShowing()) {
            findViewById<TextView>(R.id.tv_follow).isSelected = isFollow
            if (findViewById<TextView>(R.id.tv_follow).isSelected) {
                findViewById<TextView>(R.id.tv_follow).text = resources.getString(flipboard.cn.R.string.already_followed)
            } else {
                findViewById<TextView>(R.id.tv_follow).text = resources.getString(flipboard.cn.R.string.add_follow)
            }
        }
        // Tapping follows or unfollows via FollowHashtagManager; the start callbacks change the
        // label and selected state before the request finishes.
        findViewById<TextView>(R.id.tv_follow).setOnClickListener {
            hashtag?.let { hashtagTmp ->
                FollowHashtagManager.followHashtag(
                        this,
                        hashtagTmp,
                        this,
                        onStartFollow = {
                            findViewById<TextView>(R.id.tv_follow).text = resources.getString(flipboard.cn.R.string.already_followed)
                            findViewById<TextView>(R.id.tv_follow).isSelected = true
                        },
                        onStartCancelFollow = {
                            findViewById<TextView>(R.id.tv_follow).text = resources.getString(flipboard.cn.R.string.add_follow)
                            findViewById<TextView>(R.id.tv_follow).isSelected = false
                        }
                )
            }
        }
    }

    /**
     * The base class receives commentId, which comes from the first status preview and stays empty
     * when the status has none.
     */
    override val detailId get() = commentId

    private var statusId: String = ""
    private var flipToCommentId = ""
    private var commentId = ""
    private var navFrom: String = ""
    private var usageNavFrom: String = ""

    /**
     * Usage events from the base class use usageNavFrom, which share can change to "post_comment".
     */
    override val usageContext: String get() {
        return usageNavFrom
    }

    private var feedType: String = ""
    private var feedName: String = ""
    private var circleName: String = ""
    private var postType: String = ""
    /**
     * Starts as true, so the follow button is shown on any redraw before fetchData has recomputed
     * it.
     */
    private var followed = true

    /**
     * The player is released and the back listener removed, then a viewed event is logged with the
     * time since onCreate. elapsedRealtime is monotonic, so a clock change does not skew it; for
     * example, opened at 10000 ms and destroyed at 42500 ms logs "32500".
     */
    override fun onDestroy() {
        super.onDestroy()
        videoView?.release()
        removeBackPressedListener(backPressedListener)
        val elapsedTime = SystemClock.elapsedRealtime() - startTimeMillis

        UsageEventUtils.logPostAction(UsageEvent.EventAction.viewed,
                statusId,
                hashtag?.hashtagId,
                hashtag?.displayName,
                postType,
                userStatusDetail?.userStatus?.title,
                usageNavFrom,
                elapsedTime.toString())
    }

    override fun onPause() {
        super.onPause()
        // Pauses the embedded video, if any, while the screen is not in the foreground.
        videoView?.pause()
    }

    override fun onResume() {
        super.onResume()
        // Resumes whichever player was handed over last.
        videoView?.resume()
    }

    /**
     * Set in onCreate from elapsedRealtime; it is the baseline for the viewed duration logged in
     * onDestroy.
     */
    private var startTimeMillis: Long = 0

    /**
     * On success the comment is logged, the input cleared and only the commentaries reloaded. On
     * failure the server message is shown, or a fixed fallback text when the message is null.
     */
    override fun onCommentResult(isSuccess: Boolean, isReply: Boolean, flipboardErrorMessage: String?, commentText: String, commentType: Int, hashtagId: String, hashtagName: String) {
        if (isSuccess) {
            UsageEventUtils.logPostAction(UsageEvent.EventAction.comment, statusId, hashtag?.hashtagId, hashtag?.displayName, postType, userStatusDetail?.userStatus?.title, usageNavFrom)
            FLToast.showSuccessToast(this, "评论成功")
            clearCommentInput()
            this@BigVCommentariesDetailActivity.fetchCommentaries()
        } else {
            FLToast.showFailureToast(this, flipboardErrorMessage ?: "评论失败，请稍后重试")
        }
    }

    /**
     * Must run before updateAllReplies in the same pass. The first hashtag becomes the current
     * one, and permissions are replaced only by a non-empty list, so earlier permissions survive
     * an empty response. When the status has no previews, a single preview is built from the
     * article info, titleData is enabled and the follow-and-share bar is hidden.
     */
    private fun applyStatusInfo(statusDetailV2: UserStatusDetailV2Response, articleDetailInfo: ArticleInfo) {
        userStatusDetail = statusDetailV2
        val hashtags = statusDetailV2.userStatus.hashtags
        if (!hashtags.isNullOrEmpty()) {
            hashtag = hashtags[0]
        }
        if (statusDetailV2.permissions.isNotEmptyList())
            this.permissions = statusDetailV2.permissions
        if (!statusDetailV2.userStatus.previews.isNullOrEmpty()) {
            previews = statusDetailV2.userStatus.previews
            // commentId is updated only when the status has previews; otherwise it keeps its
            // previous value, which is empty on the first load.
            commentId = statusDetailV2.userStatus.previews?.get(0)?.commentId ?: ""
        } else {
            titleData.enabled = true
            this.findViewById<LinearLayout>(R.id.lyt_follow_and_share).hide()
            previews = mutableListOf(PostPreview().apply {
                this.title = articleDetailInfo.data.title
                this.publisherDisplayName = articleDetailInfo.data.author
                this.url = articleDetailInfo.data.url
                this.type = articleDetailInfo.data.type
                this.itemId = articleDetailInfo.data.itemId
                this.description = articleDetailInfo.data.excerpt2
                // The first article image is read. Its URL falls back from
                // xlarge to large to medium to original, and then to an empty string.
                val imageUrl = articleDetailInfo.data.images[0]
                this.image = if (imageUrl.xlarge?.url.isNullOrBlank()) {
                    if (imageUrl.large?.url.isNullOrBlank()) {
                        if (imageUrl.medium?.url.isNullOrBlank()) {
                            imageUrl.original?.url ?: ""
                        } else {
                            imageUrl.medium?.url ?: ""
                        }
                    } else {
                        imageUrl.large?.url ?: ""
                    }
                } else {
                    imageUrl.xlarge?.url ?: ""
                }
            })
        }
        // Updated on every load so refreshes pick up changes in promotion.
        promoted = statusDetailV2.userStatus.isPromoted2Hashtags
    }

    /**
     * Does nothing until a main commentary exists. With commentStatus true, a per-type share-post
     * activity is started for result with request code 1 and the method returns. Otherwise title,
     * excerpt and image are built per type for the social share helper. That helper's callback
     * calls back in with commentStatus true, so the second stage reaches the share-post activity.
     */
    fun share(commentStatus: Boolean = false, commentReplyStatus: Boolean = false, isBigVHome: Boolean = false,
              inputStatus: Boolean = false, userName: String? = "", commentText: String? = "") {
        val commentaries = classification?.bigVComment
        if (commentaries != null) {
            if (commentStatus) {
                when (postType) {
                    "vote" -> {
                        var userNameTmp = ""
                        var commentTextTmp = ""
                        if (inputStatus){
                            // When the share comes from a comment, usageNavFrom is overwritten for
                            // the rest of the screen's life, so later usage events carry
                            // "post_comment".
                            usageNavFrom = "post_comment"
                            userNameTmp = userName ?: ""
                            commentTextTmp = commentText ?: ""
                        }
                        ActivityUtil.startShareVotePostForResult(
                                this, 1,
                                ShareVotePostData(userStatusDetail?.userStatus?.id.orEmpty(), userStatusDetail?.userStatus?.title.orEmpty(), previews?.get(0)!!, userNameTmp, commentTextTmp, hashtag),
                                usageNavFrom)
                        return
                    }
                    "video" -> {
                        var topic = ""
                        if (userStatusDetail?.userStatus?.keywords.isNotEmptyList()) {
                            topic = userStatusDetail?.userStatus?.keywords?.get(0) ?: ""
                        }
                        ActivityUtil.startShareVideoPostForResult(
                                this, 1,
                                ShareVideoPostData(userStatusDetail?.userStatus?.id.orEmpty(), userStatusDetail?.userStatus?.title.orEmpty(), userStatusDetail?.user?.displayName, userStatusDetail?.userStatus?.displayText, previews?.get(0)?.coverImage, topic, previews?.get(0)?.playInfoList?.get(0)?.duration, hashtag),
                                usageNavFrom)
                        return
                    }
                    "article" -> {
                        ActivityUtil.startShareArticlePostForResult(this, 1,
                                ShareArticlePostData(userStatusDetail?.userStatus?.id.orEmpty(), previews?.get(0)?.title
                                        ?: "", userStatusDetail?.user?.displayName, userStatusDetail?.userStatus?.displayText, previews?.get(0)?.image, hashtag, userStatusDetail?.userStatus?.title.orEmpty(), previews?.get(0)?.publisherDisplayName ?: ""),
                                usageNavFrom
                        )
                        return
                    }
                    "image" -> {
                        // Picture sharing collects imageDetails from every preview, not only the
                        // first.
                        val imagesData = ArrayList<Image>()
                        if (previews != null) {
                            for (preview in previews!!) {
                                imagesData.add(preview.imageDetails)
                            }
                        }
                        val headerTitle = commentaries.authorDisplayName ?: ""
                        val excerpt = commentaries.text ?: ""
                        val image = commentaries.authorImage?.image ?: ""
                        val title = commentaries.title ?: ""
                        val userId = commentaries.userid ?: ""
                        ActivityUtil.startSharePictureForResult(this, 1,
                                SharePictureData(statusId, title, headerTitle, excerpt, image, userId, imagesData, hashtag, usageNavFrom, postType, previews?.get(0)?.options, userStatusDetail?.userStatus?.statusInteractiveData?.participantCount, userStatusDetail?.userStatus?.statusInteractiveData?.participants)
                        )
                        return
                    }
                    else -> {
                    }
                }
            }


            val title: String
            val excerpt: String
            var image: String? = null
            // Each post type fills title, excerpt and image differently; any type not listed
            // shares empty text with no image.
            when (postType) {
                "article" -> {
                    title = previews?.firstOrNull()?.title ?: ""
                    excerpt = resources.getString(flipboard.cn.R.string.article_share_mind_excerpt, commentaries.authorDisplayName, commentaries.text)
                    image = previews?.firstOrNull()?.image ?: ""
                }
                "vote" -> {
                    // A vote whose commentary has a blank title shares an empty title and excerpt.
                    if (!commentaries.title.isNullOrBlank()) {
                        title = commentaries.title ?: ""
                        excerpt = commentaries.text ?: ""
                    } else {
                        title = ""
                        excerpt = ""
                    }
                    image = previews?.firstOrNull()?.imageDetails?.image
                }
                "image" -> {
                    // An image post with a blank commentary title shares the commentary text as
                    // the title, with an excerpt formatted from the author and the hashtag name.
                    if (!commentaries.title.isNullOrBlank()) {
                        title = commentaries.title ?: ""
                        excerpt = commentaries.text ?: ""
                    } else {
                        title = commentaries.text ?: ""
                        excerpt = resources.getString(flipboard.cn.R.string.share_status_excerpt, commentaries.authorDisplayName, hashtag?.name)
                    }
                    image = previews?.firstOrNull()?.imageDetails?.image
                }
                "video" -> {
                    // The title takes a fixed prefix followed by the status title whenever that
                    // title is not the empty string, and by the display text otherwise. The
                    // excerpt then becomes the display text, or the user name combined with the
                    // first hashtag's name.
                    title = if (userStatusDetail?.userStatus?.title != "") {
                        "视频|" + userStatusDetail?.userStatus?.title
                    } else {
                        "视频|" + userStatusDetail?.userStatus?.displayText
                    }
                    excerpt = if (userStatusDetail?.userStatus?.title != "") {
                        userStatusDetail?.userStatus?.displayText.toString()
                    } else {
                        userStatusDetail?.user?.displayName + "在「" + userStatusDetail?.userStatus?.hashtags?.get(0)?.displayName + "」的想法"
                    }
                    image = previews?.firstOrNull()?.coverImage
                }
                else -> {
                    image = null
                    title = ""
                    excerpt = ""
                }
            }
            // The callback starts the second stage, the per-type share-post activity, through
            // share with commentStatus true.
            SocialSharePostStatusHelper.sharePostStatus(this, usageNavFrom, title, excerpt, image, statusId, postType, commentReplyStatus) {
                share(commentStatus = true)
            }
        }
    }
}
