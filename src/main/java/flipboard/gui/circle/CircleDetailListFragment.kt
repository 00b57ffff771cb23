/*
 * Shows one tab of a circle's post feed in a RecyclerView, loading pages from FlapClient, with
 * load-more on scroll and optional swipe-to-refresh. loadPage fills the shared dataList, which the
 * CircleAdapter renders; a trailing LoadMoreData or TailData entry marks whether more pages
 * remain. The tab argument picks both the endpoint and which page key and loading flag are used.
 * EventBus subscribers keep like, vote and follow state in step with changes made elsewhere, and
 * share() switches between a social share sheet and the compose screens, coming back through
 * onActivityResult. Views are looked up once and then served from viewCache, which is cleared when
 * the view is destroyed.
 */
package flipboard.gui.circle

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
import flipboard.app.R as AppR
import flipboard.cn.R
import flipboard.event.FollowHashTagEvent
import flipboard.event.FollowHashTagInterface
import flipboard.event.FollowUserEvent
import flipboard.event.FollowUserInterface
import flipboard.event.LikeCommentaryEvent
import flipboard.event.LikeCommentaryFrom
import flipboard.event.LikeStatusEvent
import flipboard.event.RefreshCircleDetailListEvent
import flipboard.event.RefreshCircleFollowNum
import flipboard.event.VoteStatusEvent
import flipboard.gui.FLTextView
import flipboard.gui.MyLinearLayoutManager
import flipboard.gui.recyclerutil.CircleItemDecoration
import flipboard.model.CircleBaseData
import flipboard.model.FeedItem
import flipboard.model.Hashtag
import flipboard.model.HashtagStatusesResponse
import flipboard.model.Image
import flipboard.model.PostPreview
import flipboard.model.userstatus.LoadMoreData
import flipboard.model.userstatus.TailData
import flipboard.service.ContentShareable
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.AndroidUtil
import flipboard.toolbox.rx.ObserverAdapter
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActivityUtil
import flipboard.util.FollowCircleManager
import flipboard.util.FollowUserManager
import flipboard.util.SectionFeedUtils
import flipboard.util.UsageEventUtils
import flipboard.util.applyDefaults
import flipboard.util.getLogger
import flipboard.util.isNotNullOrEmpty
import flipboard.util.share.SocialSharePostStatusHelper

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Fragment that lists a circle's posts for one tab and acts as the follow and share source that it
 * passes to FollowUserManager and the share helpers.
 */
class CircleDetailListFragment : FlipboardPageFragment(), FollowHashTagInterface, ContentShareable,
    FollowUserInterface {

    /**
     * Views keyed by resource id, filled lazily by getCachedView and emptied in onDestroyView so
     * no views from a destroyed hierarchy are kept.
     */
    private var viewCache: HashMap<Int, View>? = null
    /**
     * Read from arguments in onCreateView; when false, the layout without swipe-to-refresh is
     * inflated, and every swipe-refresh access below is guarded by this flag.
     */
    var canRefresh = false
        private set
    /**
     * Next page key for the "all" tab; an empty or blank value means the server has no further
     * page, so scrolling to the end does not load more.
     */
    var allPageKey = ""
    /**
     * True while an "all" request is in flight; loadPage returns at once while it is set, so
     * repeated scroll-end events cannot start duplicate requests.
     */
    var allLoading = false
    var promotedPageKey = ""
    var promotedLoading = false
    var hashtag: Hashtag? = null
    private var feedItem: FeedItem? = null
    private var section: Section? = null
    var scrollDirectionCallback: ((Boolean) -> Unit)? = null
    var scrollCallback: (() -> Unit)? = null
    /**
     * Set by the first successful refresh of either tab, so the "enter postfeed" usage event is
     * submitted only once per fragment instance.
     */
    var initialLoaded = false
    /**
     * Item and preview kept by share() before a compose screen is opened, so onActivityResult can
     * reopen the share sheet for the same post.
     */
    private var pendingItem: HashtagStatusesResponse.Item? = null
    private var preview: PostPreview? = null
    private var circleId: String = ""
    private var navFrom: String = ""
    var tab: String = ""
        private set
    var feedName: String = ""
        private set
    /**
     * Item ids whose display was already logged; keeps the display usage event to one per item id
     * for this fragment instance.
     */
    val likedMap = hashMapOf<String, Boolean>()
    private var _sharingTitle: String? = ""
    private var _sharingUrl: String? = ""
    /**
     * The same list instance is handed to circleAdapter, so changes made here only appear on
     * screen after notifyDataSetChanged or refreshAdapter.
     */
    val dataList = arrayListOf<CircleBaseData>()

    // Feed type reported in usage events, depending on which tab this list shows
    private val feedType: String
        get() = (if (tab == PAGE_KEY_CIRCLE_ALL) UsageEvent.FeedType.circle_all
        else UsageEvent.FeedType.circle_promoted).toString()

    /**
     * Built at construction, when feedName is still empty; onViewCreated passes the real name
     * through updateFeedName. The lambdas read feedName and feedType when they run, so they always
     * see the current tab and name.
     */
    val circleAdapter = CircleAdapter(
        TAG, feedName, dataList,
        { item, hashtag, preview, _ ->
            ActivityUtil.openPostDetail(
                context,
                preview.url,
                "circle",
                item.id,
                "",
                feedType,
                "",
                item.isPublished(),
                feedType,
                "postfeed_$feedName"
            )
        },
        { item, preview ->
            if (likedMap[item.id] != true) {
                // Mark the id before logging so a second callback for the same item skips the
                // display event.
                likedMap[item.id] = true
                UsageEventUtils.logSectionItemDisplay(
                    "",
                    "postfeed_$feedName",
                    preview.type,
                    preview.type,
                    preview.url,
                    item.id
                )
            }
        },
        onPhotoClick = { item, preview, _ ->
            val user = FlipboardManager.instance.user
            if (user.hasNoFlipboardAccount()) {
                // A user without an account cannot like; they get a toast and the login screen,
                // and no like state is changed.
                Toast.makeText(
                    context,
                    getString(R.string.please_login_register_account),
                    Toast.LENGTH_SHORT
                ).show()
                ActivityUtil.startLoginActivity(context, "vcomment_circle", false)
            } else {
                // The preview's like flag and count are flipped locally before any request and
                // redrawn at once; for example is_liked false with like_count 3 becomes true and
                // 4.
                preview.flMetadata.is_liked = !preview.flMetadata.is_liked
                if (preview.flMetadata.is_liked) {
                    preview.flMetadata.like_count = preview.flMetadata.like_count + 1
                } else {
                    preview.flMetadata.like_count = preview.flMetadata.like_count - 1
                }
                // Redraws before the network call, so the list shows the new like state even if
                // the request later fails.
                refreshAdapter()
                // Article posts are liked through their comment entry; every other post type is
                // liked as a status by id.
                if (preview.type == "article") {
                    var tag: Hashtag? = null
                    if (item.hashtags.isNotNullOrEmpty()) {
                        tag = item.hashtags[0]
                    }
                    UsageEventUtils.logPostEvent(
                        if (preview.flMetadata.is_liked) UsageEvent.EventAction.like else UsageEvent.EventAction.unlike,
                        UsageEvent.EventCategory.post,
                        item.id,
                        tag?.hashtagId,
                        tag?.displayName,
                        preview.type,
                        item.title,
                        "postfeed_$feedName",
                        UsageEvent.ContextType.feed.toString()
                    )
                    commentSupport(
                        preview.url,
                        preview.commentId,
                        preview.flMetadata.is_liked,
                        item.id
                    )
                } else {
                    // The first hashtag, if any, labels the usage event; with no hashtags the
                    // event gets null id and name.
                    var tag: Hashtag? = null
                    if (item.hashtags.isNotNullOrEmpty()) {
                        tag = item.hashtags[0]
                    }
                    // The action comes from statusInteractiveData as it is before the request: not
                    // liked yet logs like, already liked logs unlike.
                    UsageEventUtils.logPostEvent(
                        if (!item.statusInteractiveData.is_liked)
                            UsageEvent.EventAction.like else
                            UsageEvent.EventAction.unlike,
                        UsageEvent.EventCategory.post,
                        item.id,
                        tag?.hashtagId,
                        tag?.displayName,
                        preview.type,
                        item.title,
                        "postfeed_$feedName",
                        UsageEvent.ContextType.feed.toString()
                    )
                    // Only the request is sent here; statusInteractiveData is not changed locally
                    // by this branch.
                    if (item.statusInteractiveData.is_liked) {
                        unlikeStatus(item.id)
                    } else {
                        likeStatus(item.id)
                    }
                }
            }
        },
        onPreviewLongClick = { item, preview ->
            share(item, preview, false, true)
        },
        onBannerClick = {
            val activity = activity
            if (activity is FlipboardActivity) {
                // The current follow flag is passed as true only when it is exactly true, so a
                // null value counts as not following.
                val userId = it.user.userid
                val isFollowing = it.user?.isFollowing
                FollowUserManager.followUser(
                    activity,
                    userId,
                    isFollowing == true,
                    this@CircleDetailListFragment,
                    {
                        // The success callbacks set the final state on every post by this user and
                        // log the follow or unfollow; the failure callbacks put back the state
                        // that was there before.
                        updateUserFollowing(userId, true)
                        UsageEventUtils.logProfileFollow(userId, "postfeed")
                    },
                    {
                        updateUserFollowing(userId, false)
                        UsageEventUtils.logProfileUnfollow(userId, "postfeed")
                    },
                    onFollowFail = {
                        updateUserFollowing(userId, false)
                    },
                    onCancelFollowFail = {
                        updateUserFollowing(userId, true)
                    }
                )
            }
        },
        onMoreClick = {
            activity?.let { activity ->
                activity.showOriginalDialog(it.id)
            }
        }
    )

    /**
     * Drives both load-more at the end of the list and the scroll-direction callback used by the
     * host to show or hide UI.
     */
    private val myScrollListenner = object : RecyclerView.OnScrollListener() {
        // Sum of dy since the last idle state; negative when the user has scrolled up overall.
        private var scrolledDistance = 0

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)

            // Only an idle state is checked for load-more, so a page is requested once per
            // finished scroll and not on every frame.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                scrolledDistance = 0

                val recyclerView = getCachedView(AppR.id.rv_circle) as RecyclerView
                val layoutManager = recyclerView.layoutManager!!
                val lastVisibleItemPosition = if (layoutManager is GridLayoutManager) {
                    layoutManager.findLastVisibleItemPosition()
                } else if (layoutManager is LinearLayoutManager) {
                    layoutManager.findLastVisibleItemPosition()
                } else {
                    0
                }
                // The end test needs itemCount above childCount, so a short list that already fits
                // on screen never triggers load-more. Example: 12 items, 5 visible, last visible
                // position 11 meets both conditions.
                if (layoutManager.childCount > 0) {
                    // Reached the end of the list: load the next page unless the tail is already shown
                    if (lastVisibleItemPosition >= layoutManager.itemCount - 1 &&
                        layoutManager.itemCount > layoutManager.childCount
                    ) {
                        // A load runs only when the list is non-empty, does not end in TailData
                        // and the tab still has a page key; each of these means another page may
                        // exist.
                        if (tab == PAGE_KEY_CIRCLE_ALL) {
                            if (dataList.isNotNullOrEmpty()) {
                                if (dataList.last() !is TailData) {
                                    if (allPageKey.isNotBlank()) {
                                        loadPage(allPageKey, false)
                                    }
                                }
                            }
                        } else {
                            if (dataList.isNotNullOrEmpty()) {
                                if (dataList.last() !is TailData) {
                                    if (promotedPageKey.isNotBlank()) {
                                        loadPage(promotedPageKey, false)
                                    }
                                }
                            }
                        }
                        // The session event is logged on every idle stop at the end, whether or
                        // not a page load was started.
                        UsageEventUtils.logPostSession(
                            hashtag?.hashtagId,
                            hashtag?.displayName,
                            "postfeed_$feedName"
                        )
                        getLogger().debug("进行加载更多操作")
                    }
                }
            }
        }

        // scrollCallback fires on every scroll event, whatever its direction or distance.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            scrollCallback?.invoke()

            // Each event adds its dy, and the total resets to 0 at idle, so the thresholds apply
            // to one scroll gesture.
            scrolledDistance += dy

            // Scrolling up past 80dp in total reports true and scrolling down past 50dp reports
            // false; once past the threshold the callback fires on every later event in the same
            // direction.
            if (dy < 0) {
                if (scrolledDistance < AndroidUtil.dpToPx(activity, -80f)) {
                    scrollDirectionCallback?.invoke(true)
                }
            } else if (dy > 0) {
                if (scrolledDistance > AndroidUtil.dpToPx(activity, 50f)) {
                    scrollDirectionCallback?.invoke(false)
                }
            }
        }
    }

    /**
     * Sends the like or unlike of an article's comment tagged with CIRCLE_DETAIL as its source;
     * likeCommentaryEvent ignores events with that tag, so this fragment does not count its own
     * like twice.
     */
    fun commentSupport(url: String, commentId: String, isLike: Boolean, clickedId: String) {
        FlapClient.likeCommentaryAndNotify(
            url,
            commentId,
            "",
            "",
            isLike,
            clickedId,
            LikeCommentaryFrom.CIRCLE_DETAIL
        )
            .subscribe({ response ->
                getLogger().debug("likeCommentary =$response")
            }, { error: Throwable ->
                error.printStackTrace()
            })
    }

    /**
     * Fetches one page of 10 for the current tab. An empty pageKey with refresh true loads the
     * first page and replaces the list; a page key with refresh false appends. A tab matching
     * neither constant does nothing.
     */
    fun loadPage(pageKey: String, refresh: Boolean) {
        when (tab) {
            PAGE_KEY_CIRCLE_SELECT -> {
                // The flag guards against overlapping requests for this tab. onCompleted and
                // onError both clear it, so a finished or failed request allows later loads.
                if (promotedLoading) {
                    return
                } else {
                    promotedLoading = true
                }
                // circleId comes from the fragment arguments; an empty id is sent as is.
                FlapClient.getHashtagStatuses(pageKey, 10, circleId)
                    .subscribe(object : ObserverAdapter<HashtagStatusesResponse>() {
                        override fun onNext(response: HashtagStatusesResponse) {
                            getLogger().debug("CircleDetailListFragment:加载数据成功了$response")
                            // A null page key is stored as empty, which the scroll listener reads
                            // as no further page.
                            promotedPageKey = response.pageKey ?: ""
                            // A refresh drops all current entries before adding the new ones and
                            // takes the circle's hashtag from the response.
                            if (refresh) {
                                dataList.clear()
                                hashtag = response.hashtag

                                // The member count is broadcast only when it is positive, so a
                                // zero from the server leaves the shown count unchanged.
                                if (response.hashtag.flMemberCount > 0) {
                                    EventBus.getDefault().post(
                                        RefreshCircleFollowNum(
                                            response.hashtag.flMemberCount
                                        )
                                    )
                                }

                                if (initialLoaded == false) {
                                    initialLoaded = true

                                    UsageEvent.create(
                                        UsageEvent.EventAction.enter,
                                        UsageEvent.EventCategory.postfeed
                                    ).apply {
                                        set(
                                            UsageEvent.CommonEventData.feed_type,
                                            feedType
                                        )
                                        set(
                                            UsageEvent.CommonEventData.feed_name,
                                            "${hashtag?.displayName}$feedType"
                                        )
                                        set(UsageEvent.CommonEventData.nav_from, "circle")
                                        set(
                                            UsageEvent.CommonEventData.circle_name,
                                            response.hashtag.displayName
                                        )

                                        set(
                                            UsageEvent.CommonEventData.circle_id,
                                            response.hashtag.hashtagId
                                        )

                                        set(UsageEvent.CommonEventData.user_id, "")
                                    }.submit()
                                }

                            } else {
                                // On load-more, the LoadMoreData footer added by onCompleted is
                                // removed first, so the new items follow the last real post.
                                if (dataList.isNotNullOrEmpty()) {
                                    if (dataList.last() is LoadMoreData) {
                                        dataList.remove(dataList.last())
                                    }
                                }
                            }
                            // TailData is added when the server gives no next page key or returns
                            // no items, but only once the list holds at least 2 entries; a
                            // single-post feed shows no tail.
                            if (response.items.isNotNullOrEmpty()) {
                                dataList.addAll(response.items)
                                if (promotedPageKey.isBlank() && dataList.size >= 2) {
                                    dataList.add(TailData())
                                }
                            } else if (dataList.size >= 2) {
                                dataList.add(TailData())
                            }
                            // Redraws the whole list because entries may have been cleared,
                            // removed and appended in one response.
                            circleAdapter.notifyDataSetChanged()
                        }

                        // Clears the loading flag and stops the refresh spinner, then adds a
                        // LoadMoreData footer only when the list ends in a real post, not when it
                        // ends in TailData.
                        override fun onCompleted() {
                            super.onCompleted()
                            promotedLoading = false
                            if (canRefresh) {
                                (getCachedView(AppR.id.circle_swipe_refresh) as SwipeRefreshLayout?)?.apply {
                                    isRefreshing = false
                                }
                            }
                            // Example: a page of 10 items with a next page key ends in an Item, so
                            // the footer is added; a final page ends in TailData, so no footer is
                            // added.
                            if (dataList.isNotNullOrEmpty() && dataList.last() is HashtagStatusesResponse.Item) {
                                dataList.add(LoadMoreData())
                                refreshAdapter()
                            }
                        }

                        // The error view is shown only for a failed refresh; a failed load-more
                        // only clears the flag, leaving the list and its footer as they were so a
                        // later scroll can retry.
                        override fun onError(e: Throwable?) {
                            e?.printStackTrace()
                            promotedLoading = false
                            if (refresh) {
                                if (canRefresh) {
                                    (getCachedView(AppR.id.circle_swipe_refresh) as SwipeRefreshLayout?)?.apply {
                                        isRefreshing = false
                                    }
                                }
                                (getCachedView(AppR.id.tv_error) as FLTextView?)?.apply {
                                    visibility = View.VISIBLE
                                }
                            }
                        }
                    })
            }
            // Same flow as the promoted tab, but it uses allLoading and allPageKey and the "all"
            // statuses endpoint.
            PAGE_KEY_CIRCLE_ALL -> {
                if (allLoading) {
                    return
                } else {
                    allLoading = true
                }
                FlapClient.getHashtagStatusesAll(pageKey, 10, circleId)
                    .subscribe(object : ObserverAdapter<HashtagStatusesResponse>() {
                        override fun onNext(response: HashtagStatusesResponse) {
                            getLogger().debug("CircleDetailListFragment:加载数据成功了$response")
                            allPageKey = response.pageKey ?: ""
                            if (refresh) {
                                dataList.clear()
                                hashtag = response.hashtag
                                if (response.hashtag.flMemberCount > 0) {
                                    EventBus.getDefault()
                                        .post(RefreshCircleFollowNum(response.hashtag.flMemberCount))
                                }

                                if (initialLoaded == false) {
                                    initialLoaded = true

                                    UsageEvent.create(
                                        UsageEvent.EventAction.enter,
                                        UsageEvent.EventCategory.postfeed
                                    ).apply {
                                        set(
                                            UsageEvent.CommonEventData.feed_type,
                                            feedType
                                        )
                                        set(
                                            UsageEvent.CommonEventData.feed_name,
                                            "${hashtag?.displayName}$feedType"
                                        )
                                        set(UsageEvent.CommonEventData.nav_from, "circle")
                                        set(
                                            UsageEvent.CommonEventData.circle_name,
                                            response.hashtag.displayName
                                        )

                                        set(
                                            UsageEvent.CommonEventData.circle_id,
                                            response.hashtag.hashtagId
                                        )

                                        set(UsageEvent.CommonEventData.user_id, "")
                                    }.submit()
                                }

                            } else {
                                if (dataList.isNotNullOrEmpty()) {
                                    if (dataList.last() is LoadMoreData) {
                                        dataList.remove(dataList.last())
                                    }
                                }
                            }
                            // Same tail rule as the promoted tab, tested against allPageKey.
                            if (response.items.isNotNullOrEmpty()) {
                                dataList.addAll(response.items)
                                if (allPageKey.isBlank() && dataList.size >= 2) {
                                    dataList.add(TailData())
                                }
                            } else if (dataList.size >= 2) {
                                dataList.add(TailData())
                            }
                            circleAdapter.notifyDataSetChanged()
                        }

                        override fun onCompleted() {
                            super.onCompleted()
                            allLoading = false
                            if (canRefresh) {
                                (getCachedView(AppR.id.circle_swipe_refresh) as SwipeRefreshLayout?)?.apply {
                                    isRefreshing = false
                                }
                            }
                            // Footer rule as in the promoted tab: only a list ending in a real
                            // post gets LoadMoreData.
                            if (dataList.isNotNullOrEmpty() && dataList.last() is HashtagStatusesResponse.Item) {
                                dataList.add(LoadMoreData())
                                refreshAdapter()
                            }
                        }

                        // As with the promoted tab, only a failed refresh shows the error view and
                        // stops the spinner.
                        override fun onError(e: Throwable?) {
                            e?.printStackTrace()
                            allLoading = false
                            if (refresh) {
                                if (canRefresh) {
                                    (getCachedView(AppR.id.circle_swipe_refresh) as SwipeRefreshLayout?)?.apply {
                                        isRefreshing = false
                                    }
                                }

                                (getCachedView(AppR.id.tv_error) as FLTextView?)?.apply {
                                    visibility = View.VISIBLE
                                }
                            }
                        }
                    })
            }
        }
    }

    /**
     * Follow-state changes for hashtags raised by other sources only trigger a redraw; events
     * whose source is this fragment are skipped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun followHashTag(event: FollowHashTagEvent) {
        if (event.followHashTagInterface != this) {
            refreshAdapter()
        }
    }

    /**
     * Applies follow changes from other sources to every post by that user; events whose source is
     * this fragment are skipped, as the banner callbacks already update the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun followUser(event: FollowUserEvent) {
        if (event.followUserInterface != this) {
            updateUserFollowing(event.uid, event.isFollowed)
        }
    }

    /**
     * Sends a status like by id and only logs the result; it does not change local state.
     */
    fun likeStatus(id: String) {
        FlapClient.likeStatus(id)
            .subscribe({ response ->
                getLogger().debug("likeStatus =$response")
            }, { error: Throwable ->
                error.printStackTrace()
            })
    }

    /**
     * Keeps article likes in step with changes made on other screens; it matches the first item
     * whose first preview has the event's comment id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun likeCommentaryEvent(event: LikeCommentaryEvent) {
        if (event.likeCommentaryFrom != LikeCommentaryFrom.CIRCLE_DETAIL) {
            dataList
                .firstOrNull { it is HashtagStatusesResponse.Item && it.previews.isNotEmpty() && it.previews[0].commentId == event.commentaryId }
                ?.let { item ->
                    item as HashtagStatusesResponse.Item
                    // The count changes only when the flag differs from the event, so a repeated
                    // event is a no-op. Example: liked true on is_liked false with count 4 gives
                    // true and 5.
                    item.previews[0].let {
                        if (event.liked && !it.flMetadata.is_liked) {
                            it.flMetadata.is_liked = true
                            it.flMetadata.like_count = it.flMetadata.like_count + 1
                            refreshAdapter()
                        } else if (!event.liked && it.flMetadata.is_liked) {
                            it.flMetadata.is_liked = false
                            it.flMetadata.like_count = it.flMetadata.like_count - 1
                            refreshAdapter()
                        }
                    }
                }
        }
    }

    /**
     * Has no source filter; the state check below keeps an event that matches the current flag
     * from changing the count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun likeStatusEvent(event: LikeStatusEvent) {
        dataList
            .firstOrNull { it is HashtagStatusesResponse.Item && it.id == event.statusId }
            ?.let { item ->
                item as HashtagStatusesResponse.Item
                item.let {
                    // Example: liked false on an item with is_liked true and like_count 7 gives
                    // false and 6; the same event again changes nothing.
                    if (event.liked && !it.statusInteractiveData.is_liked) {
                        it.statusInteractiveData.is_liked = true
                        it.statusInteractiveData.like_count = it.statusInteractiveData.like_count + 1
                        refreshAdapter()
                    } else if (!event.liked && it.statusInteractiveData.is_liked) {
                        it.statusInteractiveData.is_liked = false
                        it.statusInteractiveData.like_count = it.statusInteractiveData.like_count - 1
                        refreshAdapter()
                    }
                }
            }
    }

    /**
     * Request code 1 is the code used by every compose screen started from share(); on that
     * result, the share sheet is opened again for the saved post.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both saved values must be present; without a prior share() with showDialog true, nothing
        // happens.
        if (requestCode == 1 && resultCode == ShareArticlePostActivity.INTENT_BACK_FOR_POST) {
            if (pendingItem != null && preview != null) {
                share(pendingItem!!, preview!!, false, true)
            }
        }
    }

    /**
     * Reads the argument keys written by newInstance; a missing key gives an empty string or
     * false.
     */
    override fun onCreateView(
        inflater: LayoutInflater
        , container: ViewGroup?
        , savedInstanceState: Bundle?
    ): View {
        circleId = arguments?.getString("intent_circle_id") ?: ""
        navFrom = arguments?.getString("intent_nav_from") ?: ""
        tab = arguments?.getString("intent_tab") ?: ""
        feedName = arguments?.getString("intent_feedname") ?: ""
        canRefresh = arguments?.getBoolean("intent_can_refresh") ?: false
        // The inflated layout depends on canRefresh, which is why the swipe-refresh view is looked
        // up only when that flag is true.
        return if (canRefresh) {
            inflater.inflate(R.layout.circle_detail_list_fragment_layout, null)
        } else {
            inflater.inflate(R.layout.circle_detail_list_fragment_no_refresh_layout, null)
        }
    }

    /**
     * Listener removal and unregistering run before the cache is cleared, since the RecyclerView
     * is still fetched through the cache here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        (getCachedView(AppR.id.rv_circle) as RecyclerView).removeOnScrollListener(myScrollListenner)
        EventBus.getDefault().unregister(this)
        // Dropping cached views means the next view created for this fragment gets fresh lookups
        // and not views from the destroyed hierarchy.
        clearViewCache()
    }

    /**
     * Registers for EventBus here and unregisters in onDestroyView, so the subscribers only run
     * while the view exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)

        // The layout manager, adapter, decoration and scroll listener are set again on every view
        // creation, as each new view has a new RecyclerView.
        val myLinearLayoutManager = MyLinearLayoutManager(context)
        (getCachedView(AppR.id.rv_circle) as RecyclerView).layoutManager = myLinearLayoutManager
        (getCachedView(AppR.id.rv_circle) as RecyclerView).adapter = circleAdapter

        (getCachedView(AppR.id.rv_circle) as RecyclerView).applyDefaults()
        (getCachedView(AppR.id.rv_circle) as RecyclerView).addItemDecoration(
            CircleItemDecoration((getCachedView(AppR.id.rv_circle) as RecyclerView).context)
        )
        // Gives the adapter the real feed name, since it was built while feedName was still empty.
        circleAdapter.updateFeedName(feedName)
        (getCachedView(AppR.id.rv_circle) as RecyclerView).addOnScrollListener(myScrollListenner)

        // Nested scrolling is turned off on the refresh layout, and a pull reloads the first page
        // and logs a post session.
        if (canRefresh) {
            (getCachedView(AppR.id.circle_swipe_refresh) as SwipeRefreshLayout).isNestedScrollingEnabled =
                false
            (getCachedView(AppR.id.circle_swipe_refresh) as SwipeRefreshLayout).setOnRefreshListener {
                loadPage("", true)
                UsageEventUtils.logPostSession(
                    hashtag?.hashtagId,
                    hashtag?.displayName,
                    "postfeed_$feedName"
                )
            }
        }

        // dataList lives on the fragment and outlives its view, so a recreated view keeps the
        // loaded posts; only an empty list starts a load, which runs after the followed circles
        // are fetched from the server.
        if (dataList.isEmpty()) {
            FollowCircleManager.getFollowedFromServer {
                loadPage(
                    "", true
                )
            }
        }
    }

    /**
     * Sets the follow flag on every post by the given user, as one user may appear several times
     * in the list, then redraws.
     */
    fun updateUserFollowing(userId: String, followed: Boolean) {
        dataList.forEachIndexed { index, it ->
            if (it is HashtagStatusesResponse.Item
            ) {
                if (it.user.userid == userId) {
                    it.user?.isFollowing = followed
                }
            }
        }
        refreshAdapter()
    }

    /**
     * With showDialog true it opens a compose screen for the post type; otherwise it builds title,
     * message and image and opens the social share sheet. The sheet's callback calls back with
     * showDialog true, and returning from compose calls back with showDialog false.
     */
    fun share(
        item: HashtagStatusesResponse.Item,
        preview: PostPreview,
        showDialog: Boolean,
        shareMethodDialog: Boolean
    ) {
        val typePost = preview.type
        // The item and preview are saved before any compose screen opens, so onActivityResult can
        // use them after the screen closes.
        if (showDialog) {
            pendingItem = item
            this.preview = preview

            var tag: Hashtag? = null
            if (item.hashtags.isNotNullOrEmpty()) {
                tag = item.hashtags[0]
            }
            // Vote, image, article and video posts each return after their screen is started; any
            // other type falls through to the social share below.
            when (typePost) {
                "vote" -> {
                    ActivityUtil.startShareVotePostFromFragment(
                        this@CircleDetailListFragment,
                        1,
                        ShareVotePostData(
                            item.id,
                            item.title,
                            preview,
                            "",
                            "",
                            tag
                        ),
                        "postfeed_" + feedName
                    )
                    return
                }
                "image" -> {
                    // An image post sends the image details of all its previews, not just the one
                    // tapped.
                    var list: ArrayList<Image> = ArrayList<Image>()
                    for (i in item.previews) {
                        list.add(i.imageDetails)
                    }

                    ActivityUtil.startSharePictureFromFragment(
                        this@CircleDetailListFragment,
                        1,
                        SharePictureData(
                            item.id, item.title,
                            item.user.displayName, item.displayText,
                            item.user.imageUrl, item.user.userid, list,
                            tag,
                            "postfeed_" + feedName,
                            typePost,
                            preview.options,
                            item.statusInteractiveData.participantCount,
                            item.statusInteractiveData.participants
                        )
                    )

                    return
                }
                "article" -> {
                    ActivityUtil.startShareArticlePostFromFragment(
                        this@CircleDetailListFragment,
                        1,
                        ShareArticlePostData(
                            item.id, preview.title,
                            item.user.displayName, item.displayText,
                            preview.image, tag, item.title,
                            preview.publisherDisplayName
                        ),
                        "postfeed_" + feedName
                    )

                    return
                }
                "video" -> {
                    // The video tag is the first keyword, or empty when there are none; the
                    // duration is taken from the first play info and is null if there is no play
                    // info list.
                    var tagName = ""
                    if (item.keywords.isNotNullOrEmpty()) {
                        tagName = item.keywords[0]
                    }

                    ActivityUtil.startShareVideoPostFromFragment(
                        this@CircleDetailListFragment,
                        1,
                        ShareVideoPostData(
                            item.id, item.title,
                            item.user.displayName, item.displayText,
                            preview.coverImage,
                            tagName,
                            preview.playInfoList?.get(0)?.duration,
                            tag
                        ),
                        "postfeed_" + feedName
                    )
                    return
                }
            }
        }

        // These values back the ContentShareable getters, so sharingTitle and sharingUrl describe
        // the last post passed to share().
        feedItem = SectionFeedUtils.createFeedItem(preview.itemId, "post", preview.url, null)
        section = SectionFeedUtils.getCurrentSection()
        _sharingTitle = preview.title
        _sharingUrl = preview.url

        var title = ""
        var message = ""
        var picUrl: String? = null
        // Title, message and image depend on the post type; an unlisted type is shared with an
        // empty title and message and no image.
        when (typePost) {
            "vote" -> {
                // A vote post with a blank title keeps both title and message empty, while its
                // image is still used.
                if (!item.title.isNullOrBlank()) {
                    title = item.title
                    message = item.displayText
                }
                picUrl = preview.imageDetails.image
            }
            "article" -> {
                title = _sharingTitle ?: ""
                picUrl = preview.image
                message = getString(
                    R.string.article_share_mind_excerpt,
                    item.user.displayName,
                    item.displayText
                )
            }
            "image" -> {
                // An image post without a title uses its text as the title and the first hashtag
                // in the message. With no hashtag, an empty name is used.
                if (item.title.isNullOrBlank()) {
                    title = item.displayText
                    message = getString(
                        R.string.share_status_excerpt,
                        item.user.displayName,
                        item.hashtags?.firstOrNull()?.displayName ?: ""
                    )
                } else {
                    title = item.title
                    message = item.displayText
                }
                picUrl = preview.imageDetails.image
            }
            "video" -> {
                // Both branches add the same fixed prefix; the title is used when it is not empty,
                // else the post text.
                title = if (item.title != "") {
                    "视频|" + item.title
                } else {
                    "视频|" + item.displayText
                }
                message = if (item.title != "") {
                    item.displayText
                } else {
                    // With no title, the message is built from the first hashtag, or an empty
                    // name when the hashtag list is empty.
                    item.user.displayName + "在「" + (item.hashtags?.firstOrNull()?.displayName ?: "") + "」的想法"
                }
                picUrl = preview.coverImage
            }
        }
        // This cast requires the fragment to be attached to a FlipboardActivity when sharing.
        SocialSharePostStatusHelper.sharePostStatus(
            activity as FlipboardActivity, "postfeed_$feedName",
            title, message, picUrl, item.id, typePost, shareMethodDialog
        ) {
            // Chosen from the sheet, this opens the compose screen for the post, which returns
            // through onActivityResult.
            share(item, preview, true, false)
        }
    }

    /**
     * Scrolls to the top and reloads the first page; if a load for this tab is already running,
     * loadPage returns and no reload happens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshCircleDetailListEvent(event: RefreshCircleDetailListEvent) {
        (getCachedView(AppR.id.rv_circle) as RecyclerView?)?.scrollToPosition(0)
        loadPage("", true)
    }

    /**
     * Sends a status unlike by id and only logs the result; local like state is not changed here.
     */
    fun unlikeStatus(id: String) {
        FlapClient.unlikeStatus(id)
            .subscribe({ response ->
                getLogger().debug("unlikeStatus =$response")
            }, { error: Throwable ->
                error.printStackTrace()
            })
    }

    /**
     * Marks the chosen option on the first preview of each matching post as selected and adds one
     * to its count, then redraws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun voteStatusEvent(event: VoteStatusEvent) {
        dataList.filter { it is HashtagStatusesResponse.Item && it.id == event.statusId }
            .forEach { item ->
                (item as HashtagStatusesResponse.Item).previews?.firstOrNull()?.options?.forEach {
                    // Options are matched by id; only the option with the event's id is changed.
                    if (it.id == event.selectOption.id) {
                        it.selected = true
                        it.number = it.number + 1
                    }
                }

                refreshAdapter()
            }
    }

    /**
     * After this, getCachedView looks each view up again from the current view.
     */
    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Returns the cached view for an id, or finds it in the fragment's view and caches it. A
     * lookup that finds nothing is not cached, so it is retried next time; it returns null when
     * the fragment has no view.
     */
    fun getCachedView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }
        // The run block only runs when the map has no entry for the id.
        return viewCache!![viewId] ?: run {
            view?.findViewById<View>(viewId)?.also {
                viewCache!![viewId] = it
            }
        }
    }

    /**
     * Empty until share() has run at least once.
     */
    override val sharingTitle: String get() {
        return _sharingTitle ?: ""
    }

    override val sharingUrl: String get() {
        return _sharingUrl ?: ""
    }

    /**
     * Redraws the whole list; used after any in-place change to entries in dataList.
     */
    fun refreshAdapter() {
        circleAdapter.notifyDataSetChanged()
    }

    /**
     * TAG is handed to the adapter; the two page keys are the tab values that loadPage and
     * feedType compare against.
     */
    companion object {
        const val TAG = "CircleDetailListFragment"

        const val PAGE_KEY_CIRCLE_ALL = "circleDetailAllListFragment"
        const val PAGE_KEY_CIRCLE_SELECT = "circleDetailSelectFragment"

        /**
         * Builds the fragment with the arguments read back in onCreateView; tab must be one of the
         * two page key constants or loadPage does nothing.
         */
        fun newInstance(
            circleId: String,
            nav_from: String,
            tab: String,
            canRefresh: Boolean,
            feedName: String
        ): CircleDetailListFragment {
            val f = CircleDetailListFragment()
            val args = Bundle()
            // These keys must match those read in onCreateView exactly, or the values come back
            // empty.
            args.putString("intent_circle_id", circleId)
            args.putString("intent_nav_from", nav_from)
            args.putString("intent_tab", tab)
            args.putString("intent_feedname", feedName)
            args.putBoolean("intent_can_refresh", canRefresh)
            f.arguments = args
            return f
        }
    }
}
