/*
 * Shows one hashtag's post feed in a RecyclerView and handles taps, likes, follows, shares and
 * withdrawal of its posts. Pages from FlapClient.getSharpTagStatuses go into the shared items list
 * that CircleAdapter renders, along with LoadMoreData and TailData marker rows; the loader and the
 * scroll listener read these markers to decide whether another page is wanted. Adapter callbacks
 * change item fields in place, redraw, and then call the server without waiting for it. EventBus
 * handlers apply like, vote, follow and refresh changes coming from other screens to the same
 * list. The fragment should be built through newInstance so onCreateView can read the tag, tab and
 * refresh flag, and EventBus registration and the scroll listener are active only from
 * onViewCreated to onDestroyView.
 */
package flipboard.gui.sharptags

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import flipboard.activities.FlipboardActivity
import flipboard.activities.FlipboardPageFragment
import flipboard.activities.ShareArticlePostActivity
import flipboard.activities.ShareArticlePostData
import flipboard.activities.SharePictureData
import flipboard.activities.ShareVideoPostData
import flipboard.activities.ShareVotePostData
import flipboard.cn.R
import flipboard.event.FollowHashTagEvent
import flipboard.event.FollowHashTagInterface
import flipboard.event.FollowUserEvent
import flipboard.event.FollowUserInterface
import flipboard.event.LikeCommentaryEvent
import flipboard.event.LikeCommentaryFrom
import flipboard.event.LikeStatusEvent
import flipboard.event.RefreshCircleDetailListEvent
import flipboard.event.RefreshCircleListEvent
import flipboard.event.VoteStatusEvent
import flipboard.gui.FLTextView
import flipboard.gui.FLToast
import flipboard.gui.MyLinearLayoutManager
import flipboard.gui.circle.CircleAdapter
import flipboard.gui.circle.showOriginalDialog
import flipboard.gui.dialog.FLAlertDialog
import flipboard.gui.recyclerutil.CircleItemDecoration
import flipboard.model.CircleBaseData
import flipboard.model.FeedItem
import flipboard.model.Hashtag
import flipboard.model.HashtagStatusesResponse
import flipboard.model.Image
import flipboard.model.PostPreview
import flipboard.model.SharpTagStatusResponse
import flipboard.model.userstatus.LoadMoreData
import flipboard.model.userstatus.StatusType
import flipboard.model.userstatus.TailData
import flipboard.service.ContentShareable
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.AndroidUtil
import flipboard.toolbox.rx.ObserverAdapter
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActivityUtil
import flipboard.util.FollowUserManager
import flipboard.util.SectionFeedUtils
import flipboard.util.UsageEventUtils
import flipboard.util.applyDefaults
import flipboard.util.isNotNullOrEmpty
import flipboard.util.log
import flipboard.util.share.SocialSharePostStatusHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.HashMap
import flipboard.app.R as AppR

/**
 * Implements the follow interfaces so it can pass itself as the source of a follow action and then
 * skip the event that comes back for it; ContentShareable exposes the post last sent to the social
 * share panel.
 */
class SharpTagsDetailListFragment : FlipboardPageFragment(), FollowHashTagInterface, ContentShareable,
        FollowUserInterface {
    /**
     * Read from the arguments; it picks the layout that contains a SwipeRefreshLayout, so
     * circle_swipe_refresh is looked up only when this is true.
     */
    var canRefresh: Boolean = false
    /**
     * Guards getHashtagStatusNext against overlapping requests; it is set before a request and
     * cleared in onCompleted or onError.
     */
    var loading = false

    /**
     * Set by share from the preview being shared through the social panel; both stay null until
     * the first such share.
     */
    var feedItem: FeedItem? = null
    var section: Section? = null
    /**
     * Called with true to show the host's toolbar and false to hide it, based on the scroll
     * listener's accumulated distance.
     */
    var toolbarVisibilityListener: ((Boolean) -> Unit)? = null
    /**
     * Invoked on every scroll event, before any toolbar logic runs.
     */
    var scrollCallback: (() -> Unit)? = null

    /**
     * Remember the post last sent to an in-app repost screen, so onActivityResult can open the
     * share panel for it afterwards.
     */
    private var pendingItem: HashtagStatusesResponse.Item? = null
    private var pendingPreview: PostPreview? = null
    /**
     * Created lazily by findViewById as a map from view id to view, and emptied in onDestroyView.
     */
    private var viewCache: HashMap<Int, View>? = null

    var sharpTag: String = ""
    private var navFrom: String = ""
    var tab: String = ""
    /**
     * Next-page key from the last successful load, or empty when the server sent none; an empty
     * key stops the scroll listener from asking for more.
     */
    var nextPageKey: String = ""
    /**
     * Next-page key the scroll listener uses when tab is not the new-list tab.
     */
    var lastPageKey: String = ""

    /**
     * Item ids already logged as displayed, so each post is reported at most once per fragment
     * instance.
     */
    var trackedItems: HashMap<String, Boolean> = HashMap()
    private var postTitle: String? = ""
    private var postUrl: String? = ""
    /**
     * Null title and url are exposed as empty strings.
     */
    override val sharingTitle: String
        get() = postTitle ?: ""
    override val sharingUrl: String
        get() = postUrl ?: ""

    /**
     * Backing list shared with the adapter. It holds HashtagStatusesResponse.Item rows plus
     * LoadMoreData and TailData markers, and every change must be followed by updateAdapter
     * because the adapter learns of changes only through notifyDataSetChanged.
     */
    val items = arrayListOf<CircleBaseData>()
    /**
     * Built at construction, while sharpTag is still empty, so the feedName passed here is "tag:"
     * and onViewCreated updates it. The callbacks read sharpTag only when they run, so they see
     * the value from the arguments.
     */
    var sharpTagsDetailAdapter = CircleAdapter(from = "SharpTagsDetailListFragment",
            feedName = "tag:$sharpTag",
            circleDataList = items,
            onPreviewClick = { item, hashtag, preview, i ->
                when (preview.type) {
                    "image" -> {
                        // Images open the post detail whatever the post's publishing status is.
                        ActivityUtil.openPostDetail(
                                context,
                                preview.url,
                                "postfeed",
                                item.id,
                                "",
                                "",
                                hashtag?.displayName,
                                item.isPublished(),
                                "tag:$sharpTag",
                                "sharptagfeed_$sharpTag"
                        )
                    }
                    "video" -> {
                        // Videos open only when published, posted or publishing. New or
                        // preprocessing videos show a wait dialog, failed ones offer withdrawal,
                        // and any other status does nothing.
                        when (item.status) {
                            StatusType.STATUS_PUBLISHED.type, StatusType.STATUS_POSTED.type, StatusType.STATUS_PUBLISHING.type -> {
                                ActivityUtil.openPostDetail(
                                        context,
                                        preview.url,
                                        "postfeed",
                                        item.id,
                                        "",
                                        "",
                                        hashtag?.displayName,
                                        item.isPublished(),
                                        "tag:$sharpTag",
                                        "sharptagfeed_$sharpTag"
                                )
                            }
                            StatusType.STATUS_NEW.type, StatusType.STATUS_PREPROCESSING.type -> {
                                showVideoPostProcessingDialog()
                            }
                            StatusType.STATUS_POST_FAILED.type -> {
                                showVideoPostFailedDialog(item.id)
                            }
                        }
                    }
                    else -> {
                        // Other types open only when published; an unpublished post goes to
                        // deleteStatus, whose dialog offers to wait or to withdraw it.
                        if (item.isPublished()) {
                            ActivityUtil.openPostDetail(
                                    context,
                                    preview.url,
                                    "postfeed",
                                    item.id,
                                    "",
                                    "",
                                    hashtag?.displayName,
                                    item.isPublished(),
                                    "tag:$sharpTag",
                                    "sharptagfeed_$sharpTag"
                            )
                        } else {
                            deleteStatus(item.id)
                        }
                    }
                }
            },
            onPhotoClick = { item, preview, position ->
                if (FlipboardManager.instance.user.isLoggedOut()) {
                    // Logged-out users get a toast and the login screen, and no like state
                    // changes.
                    Toast.makeText(context, getString(R.string.please_login_register_account), Toast.LENGTH_SHORT).show()
                    ActivityUtil.openLogin(context, "vcomment_circle", false)
                } else {
                    /**已登录*/
                    preview.flMetadata.is_liked = !preview.flMetadata.is_liked
                    // The preview's like flag has just been flipped locally and the count follows
                    // it, so the row redraws before any request. Nothing reverts this if the
                    // request fails. Example: not liked with like_count 3 becomes liked with 4.
                    if (preview.flMetadata.is_liked) {
                        preview.flMetadata.like_count++
                    } else {
                        preview.flMetadata.like_count--
                    }
                    updateAdapter()
                    // The first hashtag, if there is one, identifies the tag in the usage event.
                    val hashtag: Hashtag? = if (item.hashtags.isNotNullOrEmpty()) {
                        item.hashtags?.toList()?.get(0)
                    } else {
                        null
                    }
                    // The action comes from statusInteractiveData.is_liked, which this callback
                    // does not flip, so it reports like when the status was not liked before the
                    // tap.
                    UsageEventUtils.logPostEvent(
                            if (!item.statusInteractiveData.is_liked) UsageEvent.EventAction.like else UsageEvent.EventAction.unlike,
                            UsageEvent.EventCategory.post,
                            item.id,
                            hashtag?.hashtagId,
                            hashtag?.displayName,
                            preview.type,
                            item.title,
                            "sharptagfeed_$sharpTag",
                            UsageEvent.ContextType.feed.toString()
                    )
                    // Articles and unknown types go through commentSupport with the new preview
                    // flag. Images and videos use the status endpoints, choosing between them by
                    // the status-level flag as it was before the tap.
                    when (preview.type) {
                        "article" -> {
                            commentSupport(preview.url, preview.commentId, preview.flMetadata.is_liked, item.id)
                        }
                        "image", "video" -> {
                            if (item.statusInteractiveData.is_liked) {
                                unlikeStatus(item.id)
                            } else {
                                likeStatus(item.id)
                            }
                        }
                        else -> {
                            commentSupport(preview.url, preview.commentId, preview.flMetadata.is_liked, item.id)
                        }
                    }
                }
            },
            onPreviewLongClick = { item, preview ->
                share(item, preview, false, true)
            },
            onPreviewAction = { item, preview ->
                if (trackedItems[item.id] != true) {
                    // Marked before logging; an id with no entry counts as not yet tracked.
                    trackedItems[item.id] = true
                    UsageEventUtils.logSectionItemDisplay(""
                            , "postfeed_$sharpTag"
                            , preview.type
                            , preview.type
                            , preview.url
                            , item.id)
                }
            },
            onBannerClick = { data ->
                activity?.let { activity ->
                    when (activity) {
                        is FlipboardActivity -> {
                            // The follow flag in the list is changed before the request and
                            // changed back through followUser if it fails, in either direction.
                            // Passing this as followUserInterface lets the FollowUserEvent handler
                            // skip the echo of this action.
                            val memberID = data.user.userid
                            FollowUserManager.followUser(
                                    activity = activity,
                                    uid = memberID,
                                    isFollow = data.user?.isFollowing == true,
                                    followUserInterface = this,
                                    beforeFollow = { followUser(memberID, true) },
                                    onFollowFail = { followUser(memberID, false) },
                                    beforeCancelFollow = { followUser(memberID, false) },
                                    onCancelFollowFail = { followUser(memberID, true) }
                            )
                        }
                        else -> {
                        }
                    }
                }
            },
            onMoreClick = { item ->
                activity?.let { it.showOriginalDialog(item.id) }
            })

    /**
     * Request code 1 is the code share passes to every in-app repost screen. When that screen
     * returns INTENT_BACK_FOR_POST, the pending post is shared again through the social panel with
     * afterRepost set.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == ShareArticlePostActivity.INTENT_BACK_FOR_POST) {
            pendingItem?.let { item ->
                pendingPreview?.let { preview ->
                    share(item, preview, false, true)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Arguments are read before inflating because canRefresh chooses the layout.
        arguments?.apply {
            sharpTag = getString(INTENT_SHARP_TAGS, "")
            navFrom = getString(INTENT_NAV_FROM, "")
            tab = getString(INTENT_TAB, "")
            canRefresh = getBoolean(INTENT_CAN_REFRESH, false)
        }
        return inflater.inflate(if (canRefresh) R.layout.circle_detail_list_fragment_layout else R.layout.circle_detail_list_fragment_no_refresh_layout, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        (findViewById(AppR.id.rv_circle) as RecyclerView).removeOnScrollListener(myScrollListenner)
        // Matches the register call in onViewCreated.
        EventBus.getDefault().unregister(this)
        // Runs last because removing the listener above goes through the cache. Clearing it stops
        // views of the destroyed hierarchy from being returned once a new view exists.
        clearViewCache()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered per view, so events sent while the fragment has no view are not received.
        EventBus.getDefault().register(this)
        val layoutManager = MyLinearLayoutManager(context)
        (findViewById(AppR.id.rv_circle) as RecyclerView).layoutManager = layoutManager
        (findViewById(AppR.id.rv_circle) as RecyclerView).adapter = sharpTagsDetailAdapter
        (findViewById(AppR.id.rv_circle) as RecyclerView).applyDefaults()
        (findViewById(AppR.id.rv_circle) as RecyclerView).addItemDecoration(CircleItemDecoration((findViewById(AppR.id.rv_circle) as RecyclerView).context))
        // Passes the tag read in onCreateView, since the adapter was created while sharpTag was
        // still empty.
        sharpTagsDetailAdapter.apply {
            this.updateFeedName(sharpTag)
        }
        (findViewById(AppR.id.rv_circle) as RecyclerView).addOnScrollListener(myScrollListenner)
        if (canRefresh) {
            (findViewById(AppR.id.circle_swipe_refresh) as SwipeRefreshLayout).apply {
                isNestedScrollingEnabled = false
                // Pull-to-refresh reloads the first page with an empty key and replaces the list.
                setOnRefreshListener {
                    getHashtagStatusNext("", true)
                    UsageEventUtils.logFeedLoad(usageItemId = "sharptagfeed_$sharpTag")
                }
            }
        }
        // items outlives the view on the same instance, so a recreated view reuses the loaded list
        // and only an empty list triggers the first load.
        if (items.isEmpty()) {
            getHashtagStatusNext("", true)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun followHashTag(event: FollowHashTagEvent) {
        // Events sent by this fragment are skipped; for any other event the list is only redrawn.
        if (event.followHashTagInterface != this) {
            updateAdapter()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun followUser(event: FollowUserEvent) {
        // Skips events whose source is this fragment, whose list the banner callback has already
        // updated.
        if (event.followUserInterface != this) {
            followUser(event.uid, event.isFollowed)
        }
    }

    /**
     * 点赞或取消点赞文章
     */
    private fun commentSupport(contentServiceId: String?, commentaryId: String?, like: Boolean, statusId: String?) {
        // Sends the article like state with source CIRCLE_DETAIL, the source likeCommentaryEvent
        // ignores. The result is only logged and errors are printed, with no rollback of the local
        // change.
        FlapClient.likeCommentary(contentServiceId, commentaryId, "", "", like, statusId, LikeCommentaryFrom.CIRCLE_DETAIL)
                .subscribe({
                    log().debug("likeCommentary =$it")
                }, {
                    it.printStackTrace()
                })
    }

    /**
     * 点赞图片，视频
     */
    private fun likeStatus(statusId: String?) {
        // Fire-and-forget request; a failure is only printed and the local like state stays as
        // set.
        FlapClient.likeStatus(statusId)
                .subscribe({
                    log().debug("likeStatus =$it")
                }, {
                    it.printStackTrace()
                })
    }

    /**
     * 取消点赞图片，视频
     */
    private fun unlikeStatus(statusId: String?) {
        // Same as likeStatus: the result is only logged and a failure is printed.
        FlapClient.unlikeStatus(statusId)
                .subscribe({
                    log().debug("unlikeStatus =$it")
                }, {
                    it.printStackTrace()
                })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun likeCommentaryEvent(event: LikeCommentaryEvent) {
        // Ignores events from CIRCLE_DETAIL, the source that this fragment's own commentSupport
        // calls use.
        if (event.likeCommentaryFrom != LikeCommentaryFrom.CIRCLE_DETAIL) {
            // Iterator.forEach is inline, so the return below leaves the whole handler at the
            // first item whose first preview has the commentary id.
            items.iterator().forEach { data ->
                if (data is HashtagStatusesResponse.Item) {
                    if (data.previews.isNotEmpty() && data.previews[0].commentId == event.commentaryId) {
                        // Counts change only when the event's state differs from the stored one,
                        // so a repeated event is not counted twice.
                        if (event.liked && !data.previews[0].flMetadata.is_liked) {
                            data.previews[0].flMetadata.is_liked = true
                            data.previews[0].flMetadata.like_count++
                            updateAdapter()
                        } else if (!event.liked && data.previews[0].flMetadata.is_liked) {
                            data.previews[0].flMetadata.is_liked = false
                            data.previews[0].flMetadata.like_count--
                            updateAdapter()
                        }
                        return
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun likeStatusEvent(event: LikeStatusEvent) {
        // Same pattern as likeCommentaryEvent but on the status-level like data, stopping at the
        // first item with the event's status id. Events from any source are applied.
        items.iterator().forEach { data ->
            if (data is HashtagStatusesResponse.Item) {
                if (data.id == event.statusId) {
                    if (event.liked && !data.statusInteractiveData.is_liked) {
                        data.statusInteractiveData.is_liked = true
                        data.statusInteractiveData.like_count++
                        updateAdapter()
                    } else if (!event.liked && data.statusInteractiveData.is_liked) {
                        data.statusInteractiveData.is_liked = false
                        data.statusInteractiveData.like_count--
                        updateAdapter()
                    }
                    return
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun voteStatusEvent(event: VoteStatusEvent) {
        items.iterator().forEach { data ->
            if (data is HashtagStatusesResponse.Item) {
                if (data.id == event.statusId) {
                    // Marks the chosen option in the first preview and adds one to its count.
                    // Every item with the status id is updated, and the list is redrawn even when
                    // no option matches.
                    data.previews?.firstOrNull()?.options?.forEach { option ->
                        if (option.id == event.selectOption.id) {
                            option.selected = true
                            option.number++
                        }
                    }
                    updateAdapter()
                }
            }
        }
    }

    /**
     * 圈子帖子列表刷新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshSharpTagsDetailListEvent(event: RefreshCircleListEvent) {
        (findViewById(AppR.id.rv_circle) as RecyclerView?)?.scrollToPosition(0)
        // Scrolls to the top and reloads the first page, replacing the list; the nullable cast
        // lets this run even when there is no view.
        getHashtagStatusNext("", true)
    }

    /**
     * 圈子详情帖子列表刷新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshSharpTagsDetailListEvent(event: RefreshCircleDetailListEvent) {
        (findViewById(AppR.id.rv_circle) as RecyclerView?)?.scrollToPosition(0)
        // Handled the same way as RefreshCircleListEvent.
        getHashtagStatusNext("", true)
    }

    /**
     * Sets the follow flag on every loaded post by that user, so all of that user's rows agree,
     * then redraws.
     */
    private fun followUser(flipboardUserId: String, isFollow: Boolean) {
        for (data in items) {
            if (data is HashtagStatusesResponse.Item) {
                if (data.user.userid == flipboardUserId) {
                    data.user?.isFollowing = isFollow
                }
            }
        }
        updateAdapter()
    }

    /**
     * Only the tab named SharpTagsDetailNewListFragment loads anything; for any other tab the call
     * returns without a request. An empty pageKey with refresh true fetches the first page and
     * replaces items, while a key with refresh false appends.
     */
    fun getHashtagStatusNext(pageKey: String, refresh: Boolean = true) {
        if (tab == "SharpTagsDetailNewListFragment") {
            // Drops calls while a request is in flight, including pull-to-refresh; the running
            // request then stops the spinner.
            if (loading) {
                return
            }
            loading = true
            // Requests 10 statuses per page.
            FlapClient.getSharpTagStatuses(pageKey, 10, sharpTag)
                    .subscribe(object : ObserverAdapter<SharpTagStatusResponse>() {
                        override fun onNext(data: SharpTagStatusResponse) {
                            log().debug("SharpTagsDetailListFragment:加载数据成功了$data")
                            nextPageKey = if (!data.pageKey.isNullOrEmpty()) data.pageKey!! else ""
                            // A refresh clears the list only after data arrives, so the old rows
                            // stay visible while loading and after an error.
                            if (refresh) {
                                items.clear()
                            } else if (items.size > 10 && items.isNotNullOrEmpty()) {
                                val data = items.last()
                                if (data is LoadMoreData) {
                                    items.remove(data)
                                }
                            }

                            // A TailData end marker follows the new rows when the server gave no
                            // next key. Example: a page of 7 items with no pageKey gives 7 rows
                            // plus TailData, and the scroll listener then stops asking for more.
                            if (data.items.isNotNullOrEmpty()) {
                                items.addAll(data.items)
                                if (nextPageKey.isNullOrBlank() && items.size >= 1) {
                                    items.add(TailData())
                                }
                            } else {
                                // An empty page also ends the list, but only if rows already
                                // exist; an empty refresh leaves items empty with no marker.
                                if (items.size >= 1) {
                                    items.add(TailData())
                                }
                            }
                            updateAdapter()
                        }

                        override fun onCompleted() {
                            super.onCompleted()
                            // loading and the spinner are reset in onCompleted rather than onNext,
                            // so the reset happens once per request.
                            loading = false
                            if (canRefresh) {
                                (findViewById(AppR.id.circle_swipe_refresh) as SwipeRefreshLayout?)?.isRefreshing = false
                            }
                            // A LoadMoreData footer is added when more than 10 rows exist and the
                            // last row is a post, meaning no TailData ended the list. Example:
                            // after two pages of 10, items holds 20 posts and gains the footer;
                            // after a single page of 10 it does not.
                            if (items.isNotNullOrEmpty() && items.size > 10) {
                                if (items.last() is HashtagStatusesResponse.Item) {
                                    items.add(LoadMoreData())
                                    updateAdapter()
                                }
                            }
                        }

                        override fun onError(e: Throwable?) {
                            e?.printStackTrace()
                            // An error on a refresh stops the spinner and shows tv_error. Errors
                            // on later pages are only printed and leave the list as it is.
                            loading = false
                            if (refresh) {
                                if (canRefresh) {
                                    (findViewById(AppR.id.circle_swipe_refresh) as SwipeRefreshLayout?)?.isRefreshing = false
                                }
                                (findViewById(AppR.id.tv_error) as FLTextView?)?.visibility = View.VISIBLE
                            }
                        }
                    })
        }
    }

    /**
     * withoutShare 为 true 时打开站内转发页面，否则弹出分享面板
     */
    private fun share(item: HashtagStatusesResponse.Item, preview: PostPreview, withoutShare: Boolean, afterRepost: Boolean) {
        // With withoutShare true, the in-app repost screen for the preview type opens with request
        // code 1 and the method returns. Types without such a screen fall through to the social
        // share panel below.
        val type = preview.type
        var shareContent: String?
        var shareTitle: String?
        var imgUrl: String? = null
        if (withoutShare) {
            // Stored so onActivityResult can reopen the share panel for this post after reposting.
            pendingItem = item
            pendingPreview = preview
            val hashtag: Hashtag? = if (item.hashtags.isNotNullOrEmpty()) {
                item.hashtags?.toList()?.get(0)
            } else {
                null
            }
            when (type) {
                "video" -> {
                    // The first keyword becomes the tag name of the video repost, or empty when
                    // there are no keywords.
                    val sharpTagName = if (item.keywords.isNotNullOrEmpty()) {
                        item.keywords[0]
                    } else {
                        ""
                    }
                    val videoData = ShareVideoPostData(item.id,
                            item.title,
                            item.user.displayName,
                            item.displayText,
                            preview.coverImage,
                            sharpTagName,
                            preview.playInfoList?.get(0)?.duration,
                            hashtag
                    )
                    ActivityUtil.openShareVideoPost(activity, 1, videoData, "sharptagfeed_$sharpTag")
                    return
                }
                "image" -> {
                    // An image repost carries the detail image of every preview in the post, not
                    // only the one that was tapped.
                    val imgList = arrayListOf<Image>()
                    item.previews.forEach {
                        imgList.add(it.imageDetails)
                    }
                    val shareImgData = SharePictureData(item.id,
                            item.title,
                            item.user.displayName,
                            item.displayText,
                            item.user.imageUrl,
                            item.user.userid,
                            imgList,
                            hashtag,
                            "sharptagfeed_$sharpTag",
                            type,
                            preview.options,
                            item.statusInteractiveData.participantCount,
                            item.statusInteractiveData.participants)
                    ActivityUtil.openSharePicture(activity, 1, shareImgData)
                    return
                }
                "vote" -> {
                    val voteData = ShareVotePostData(item.id,
                            item.title,
                            preview,
                            "",
                            "",
                            hashtag)
                    ActivityUtil.openShareVotePost(activity, 1, voteData, "sharptagfeed_$sharpTag")
                    return
                }
                "article" -> {
                    val articleData = ShareArticlePostData(item.id,
                            preview.title,
                            item.user.displayName,
                            item.displayText,
                            preview.image,
                            hashtag,
                            item.title,
                            preview.publisherDisplayName)
                    ActivityUtil.openShareArticlePost(activity, 1, articleData, "sharptagfeed_$sharpTag")
                    return
                }
            }
        }
        // The social path records the preview as feedItem, section and the ContentShareable title
        // and url before it builds the text.
        feedItem = SectionFeedUtils.createFeedItem(preview.itemId, "post", preview.url, null)
        section = SectionFeedUtils.createSection()
        postTitle = preview.title
        shareTitle = ""
        shareContent = ""
        postUrl = preview.url
        when (type) {
            "video" -> {
                // With a title, the video's title follows a fixed video label and the display text
                // becomes the content. Without a title, the display text is used as the title and
                // the content is built from the author name and the first hashtag.
                shareTitle = "视频|" + if (item.title != "") item.title else item.displayText
                shareContent = if (item.title != "") item.displayText else "${item.user.displayName}在「${item.hashtags?.firstOrNull()?.displayName ?: ""}」的想法"
                imgUrl = preview.coverImage
            }
            "image" -> {
                // Images use the title and text when a title exists; otherwise the text becomes
                // the title and the content is a string resource filled with the author and the
                // first hashtag.
                if (!item.title.isNullOrBlank()) {
                    shareTitle = item.title
                    shareContent = item.displayText
                } else {
                    shareTitle = item.displayText
                    shareContent = resources.getString(R.string.share_status_excerpt, item.user.displayName, item.hashtags?.firstOrNull()?.displayName ?: "")
                }
                imgUrl = preview.imageDetails.image
            }
            "article" -> {
                // Articles keep the preview title when there is one, and otherwise the empty title
                // set above.
                if (postTitle != null) {
                    shareTitle = postTitle
                }
                shareContent = resources.getString(R.string.article_share_mind_excerpt, item.user.displayName, item.displayText)
                imgUrl = preview.image
            }
            "vote" -> {
                // Votes without a title keep an empty title and content.
                if (!item.title.isNullOrBlank()) {
                    shareTitle = item.title
                    shareContent = item.displayText
                }
                imgUrl = preview.imageDetails.image
            }
        }
        // The final lambda runs share again with withoutShare true and afterRepost false, which
        // opens the in-app repost screen for the same post; activity must be a FlipboardActivity
        // here.
        SocialSharePostStatusHelper.sharePostStatus(activity as FlipboardActivity, "sharptagfeed_$sharpTag", shareTitle ?: "", shareContent, imgUrl, item.id, type, afterRepost) { share(item, preview, true, false) }
    }

    private fun deleteStatus(itemId: String) {
        // Dialog for a post that is still publishing. The positive button only closes it; the
        // negative one withdraws the post by deleting it and, on success, reloads the first page
        // through getHashtagStatusNext's default refresh.
        val builder = FLAlertDialog.Builder(context!!)
                .setTitle(activity?.resources?.getString(R.string.publishing_status_dialog_title_circle))
                .setPositiveButton(activity?.resources?.getString(R.string.publishing_status_dialog_wait)) { dialog: DialogInterface, which: Int ->
                    dialog.dismiss()
                }
                .setNegativeButton(activity?.resources?.getString(R.string.publishing_status_dialog_withdraw_status)) { dialog: DialogInterface, which: Int ->
                    dialog.dismiss()
                    FlapClient.deleteStatus(itemId)
                            .subscribe({
                                if (it.success) {
                                    FLToast.showSuccessToast(activity as FlipboardActivity, activity?.resources?.getString(R.string.delete_success))
                                    getHashtagStatusNext("")
                                } else {
                                    FLToast.showFailureToast(activity as FlipboardActivity, activity?.resources?.getString(R.string.delete_failure))
                                }
                            }, { th: Throwable? -> FLToast.showFailureToast(activity as FlipboardActivity, activity?.resources?.getString(R.string.delete_failure)) })
                }
        (activity as FlipboardActivity).showAlertDialog(builder)
    }

    /**
     * The same withdraw flow, offered for a video whose post failed.
     */
    private fun showVideoPostFailedDialog(itemId: String) {
        val builder = FLAlertDialog.Builder(activity as FlipboardActivity)
                .setTitle(activity?.resources?.getString(R.string.publishing_status_dialog_video_failed))
                .setPositiveButton(activity?.resources?.getString(R.string.button_confirm)) { dialog: DialogInterface, which: Int ->
                    dialog.dismiss()
                }
                .setNegativeButton(activity?.resources?.getString(R.string.publishing_status_dialog_withdraw_status)) { dialog: DialogInterface, which: Int ->
                    dialog.dismiss()
                    FlapClient.deleteStatus(itemId).subscribe({ response ->
                        if (response.success) {
                            FLToast.showSuccessToast(activity as FlipboardActivity, activity?.resources?.getString(R.string.delete_success))
                            getHashtagStatusNext("")
                        } else {
                            FLToast.showFailureToast(activity as FlipboardActivity, activity?.resources?.getString(R.string.delete_failure))
                        }
                    }, { FLToast.showFailureToast(activity as FlipboardActivity, activity?.resources?.getString(R.string.delete_failure)) })
                }
        (activity as FlipboardActivity).showAlertDialog(builder)
    }

    /**
     * Informational dialog with a single confirm button.
     */
    private fun showVideoPostProcessingDialog() {
        val builder = FLAlertDialog.Builder(activity as FlipboardActivity)
                .setTitle(activity?.resources?.getString(R.string.publishing_status_dialog_video_processing))
                .setPositiveButton(activity?.resources?.getString(R.string.button_confirm)) { dialog: DialogInterface, which: Int ->
                    dialog.dismiss()
                }
        (activity as FlipboardActivity).showAlertDialog(builder)
    }

    /**
     * Every data change redraws the whole list, because no item positions are tracked.
     */
    private fun updateAdapter() {
        sharpTagsDetailAdapter.apply {
            notifyDataSetChanged()
        }
    }

    private fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Caches each found view by id. A miss while the fragment has no view returns null without
     * caching, so a later call can still find the view once one exists; callers that cast without
     * a nullable type assume the view is there.
     */
    fun findViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = this.view?.findViewById<View>(id) ?: return null
            viewCache!![id] = view
        }
        return view
    }

    /**
     * A single listener instance, added in onViewCreated and removed in onDestroyView.
     */
    private val myScrollListenner = object : RecyclerView.OnScrollListener() {
        // Signed vertical distance in pixels scrolled since the list last came to rest.
        private var totalDy: Int = 0
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            when (newState) {
                RecyclerView.SCROLL_STATE_IDLE -> {
                    // Reset at rest, so the toolbar thresholds apply to each gesture separately.
                    totalDy = 0
                    val layoutManager = (findViewById(AppR.id.rv_circle) as RecyclerView).layoutManager!!
                    // Grid and linear managers both report the last visible position. Any other
                    // manager leaves this at 0, which cannot pass the bottom check for a list
                    // longer than the screen.
                    var lastVisiblePosition = 0
                    when (layoutManager) {
                        is GridLayoutManager -> {
                            lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
                        }
                        is LinearLayoutManager -> {
                            lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
                        }
                    }
                    // Load-more runs when the last visible row is the last row and the list has
                    // more rows than are laid out. Example: with 21 rows and 6 on screen, a last
                    // visible position of 20 triggers it; 5 rows that all fit on screen never do.
                    if (layoutManager.childCount > 0) {
                        //判断是否滚动到底部
                        if (lastVisiblePosition >= layoutManager.itemCount - 1 && layoutManager.itemCount > layoutManager.childCount) {
                            if (tab == "SharpTagsDetailNewListFragment") {
                                // A TailData last row or a blank key means there are no more
                                // pages; the loading guard in getHashtagStatusNext drops repeated
                                // triggers.
                                if (items.isNotNullOrEmpty() && items.last() !is TailData) {
                                    if (!nextPageKey.isNullOrBlank()) {
                                        getHashtagStatusNext(pageKey = nextPageKey, refresh = false)
                                    }
                                }
                            } else {
                                if (items.isNotNullOrEmpty() && items.last() !is TailData) {
                                    if (!lastPageKey.isBlank()) {
                                        getHashtagStatusNext(pageKey = lastPageKey, refresh = false)
                                    }
                                }
                            }
                            // The load event is logged whenever the bottom is reached, even when
                            // no request is sent.
                            UsageEventUtils.logFeedLoad(usageItemId = "sharptagfeed_$sharpTag")
                            log().debug("进行加载更多操作")
                        }
                    }
                }
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            scrollCallback?.invoke()
            totalDy += dy
            // The toolbar shows after more than 80dp of net upward scroll and hides after more
            // than 50dp of net downward scroll. Example: 30dp down then 20dp up leaves +10dp, so
            // neither fires.
            if (dy < 0) {
                if (totalDy < AndroidUtil.dpToPx(activity, -80f)) {
                    toolbarVisibilityListener?.invoke(true)
                }
            } else if (dy > 0) {
                if (totalDy > AndroidUtil.dpToPx(activity, 50f)) {
                    toolbarVisibilityListener?.invoke(false)
                }
            }
        }
    }

    /**
     * Argument keys shared by newInstance and onCreateView.
     */
    companion object {
        private const val INTENT_SHARP_TAGS = "intent_sharp_tags"
        private const val INTENT_NAV_FROM = "intent_nav_from"
        private const val INTENT_TAB = "intent_tab"
        private const val INTENT_CAN_REFRESH = "intent_can_refresh"

        /**
         * Sets the arguments that onCreateView reads. A fragment built any other way gets an empty
         * tag and tab, so it loads nothing and uses the layout without refresh.
         */
        fun newInstance(sharpTag: String, nav_from: String, tab: String, canRefresh: Boolean): SharpTagsDetailListFragment {
            val fragment = SharpTagsDetailListFragment()
            val bundle = Bundle()
            bundle.putString(INTENT_SHARP_TAGS, sharpTag)
            bundle.putString(INTENT_NAV_FROM, nav_from)
            bundle.putString(INTENT_TAB, tab)
            bundle.putBoolean(INTENT_CAN_REFRESH, canRefresh)
            fragment.arguments = bundle
            return fragment
        }
    }
}
