/*
 * Shows a scrolling feed of posts from followed accounts, with a header tab strip, pull-to-refresh
 * and paging as the user scrolls. Network responses from loadFollowData are written into
 * followDataList, which is the same list instance the FollowAdapter renders, so each change is
 * followed by refreshAdapter. Adapter callbacks send taps to detail screens, like toggling,
 * sharing or status dialogs, depending on the preview type and the post's publish status. EventBus
 * registration in onViewCreated, paired with removal in onDestroyView, keeps like state in step
 * with other screens and reports scroll position to the home tab icon. The paging cursor (pageKey,
 * latestReadTimestamp) is overwritten by every response and read by the scroll listener to request
 * the next page.
 */
package flipboard.gui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import flipboard.activities.FlipboardActivity
import flipboard.activities.FlipboardPageFragment
import flipboard.activities.ShareArticlePostData
import flipboard.activities.SharePictureData
import flipboard.activities.ShareVideoPostData
import flipboard.activities.ShareVotePostData
import flipboard.app.HomeTabLayoutManager
import flipboard.app.UserInfoManager
import flipboard.cn.R
import flipboard.event.ChangeHomeTabIconEvent
import flipboard.event.LikeCommentaryFrom
import flipboard.event.LikeStatusEvent
import flipboard.event.RefreshUserStatusEvent
import flipboard.gui.FLToast
import flipboard.gui.MyLinearLayoutManager
import flipboard.gui.circle.showOriginalDialog
import flipboard.gui.dialog.FLAlertDialog
import flipboard.model.CircleBaseData
import flipboard.model.FeedItem
import flipboard.model.HashtagStatusesResponse
import flipboard.model.HashtagStatusesResponse.Item
import flipboard.model.Image
import flipboard.model.PostPreview
import flipboard.model.flapresponse.FlipboardBaseResponse
import flipboard.model.userstatus.FollowEmptyData
import flipboard.model.userstatus.HeadData
import flipboard.model.userstatus.StatusType
import flipboard.model.userstatus.TailData
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.rx.ObserverAdapter
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActivityUtil
import flipboard.util.SectionFeedUtils
import flipboard.util.UsageEventUtils
import flipboard.util.hasItems
import flipboard.util.log
import flipboard.util.share.SocialSharePostStatusHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FollowFragment : FlipboardPageFragment() {
    /**
     * Each of these accessors looks its view up again on every read through requireView, so
     * reading them before onViewCreated or after onDestroyView throws; follow_swipe_refresh uses
     * view? instead and yields null, which lets late network callbacks touch it after the view is
     * gone.
     */
    private val header_tab: com.google.android.material.tabs.TabLayout get() = requireView().findViewById<com.google.android.material.tabs.TabLayout>(R.id.header_tab)!!
    private val iv_select_tab: android.widget.ImageView get() = requireView().findViewById<android.widget.ImageView>(R.id.iv_select_tab)!!
    private val iv_search: android.widget.ImageView get() = requireView().findViewById<android.widget.ImageView>(R.id.iv_search)!!
    private val rv_follow: RecyclerView get() = requireView().findViewById<RecyclerView>(R.id.rv_follow)!!
    private val follow_swipe_refresh: androidx.swiperefreshlayout.widget.SwipeRefreshLayout? get() = view?.findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.follow_swipe_refresh)

    /**
     * clickedFeedItem, section, post_title and post_url are recorded by share each time it runs in
     * its first, non-selected stage, for the preview being shared.
     */
    private var clickedFeedItem: FeedItem? = null
    private var section: Section? = null
    /**
     * clickedItem and clickedPreview are recorded only in share's second stage, just before a
     * type-specific share screen is launched.
     */
    private var clickedItem: Item? = null
    private var clickedPreview: PostPreview? = null
    private var post_title: String? = ""
    private var post_url: String? = ""
    /**
     * This exact list is handed to FollowAdapter, so it is the adapter's data; it holds a HeadData
     * first, then Item entries, and a TailData last once the server reports no more pages, or a
     * HeadData plus FollowEmptyData when a refresh returns nothing.
     */
    private val followDataList = ArrayList<CircleBaseData>()
    /**
     * pageKey and latestReadTimestamp form the cursor for the next page; a null value in a
     * response becomes "" or 0.
     */
    private var pageKey = ""
    private var latestReadTimestamp = 0L
    /**
     * Position of the last tapped preview as reported by the adapter; refreshUserStatusEvent uses
     * it directly as an index into followDataList.
     */
    private var currentClickDetailPosition = 0
    /**
     * Maps an item id to true once its display has been logged; it is never cleared on refresh, so
     * each id is logged at most once per fragment instance.
     */
    private val subscribeStates = HashMap<String, Boolean>()

    companion object {
        // The user id is stored in the arguments bundle under "intent_userId"; the userId field
        // starts empty and is set by loadFollowData and by the adapter's trailing callback.
        fun newInstance(userId: String): FollowFragment {
            val fragment = FollowFragment()
            val bundle = Bundle()
            bundle.putString("intent_userId", userId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.follow_fragment, null)
    }

    /**
     * Property initializers run in declaration order, so followDataList must stay declared above
     * this one because its reference is captured now; userId, declared further down, is only read
     * inside lambdas that run after construction.
     */
    private var followAdapter: FollowAdapter = FollowAdapter(
        "FollowFragment",
        "subscribe",
        followDataList,
        onPreviewAction = onPreviewAction@{ item, _, preview, position ->
            if (preview == null) return@onPreviewAction
            // Images open the detail screen regardless of status; videos depend on their upload
            // status; any other type opens only when published and otherwise offers withdrawal
            // through deleteStatus.
            if (preview.type == "image") {
                openPostDetail(preview, item)

            } else if (preview.type == "video") {
                //video
                if (item.status == StatusType.STATUS_PUBLISHED.type
                    || item.status == StatusType.STATUS_POSTED.type
                    || item.status == StatusType.STATUS_PUBLISHING.type
                ) { //已发布的状态可以直接跳转
                    openPostDetail(preview, item)
                } else {
                    //视频 未上传
                    if (item.status == StatusType.STATUS_NEW.type
                        || item.status == StatusType.STATUS_PREPROCESSING.type
                    ) {
                        // New or preprocessing videos get an information dialog, failed ones a
                        // dialog that can withdraw the post; any other unpublished status does
                        // nothing.
                        showVideoPostProcessingDialog()
                    } else if (item.status == StatusType.STATUS_POST_FAILED.type) {
                        showVideoPostFailedDialog(item.id)
                    }
                }
            } else {
                if (!item.isPublished()) {
                    deleteStatus(item.id)
                } else {
                    openPostDetail(preview, item)
                }
            }
            // Recorded after every dispatch above, including the branches that do nothing, but not
            // when the preview is null.
            currentClickDetailPosition = position
        },
        onPreviewClick = onPreviewClick@{ item, preview ->
            if (preview == null) return@onPreviewClick
            // each item is logged only once
            if (subscribeStates[item.id] != true) {
                // Marking before logging means a second call for the same id, even with a
                // different preview, logs nothing.
                subscribeStates[item.id] = true
                UsageEventUtils.logSectionItemDisplay(
                    "",
                    "subscribe",
                    preview.type,
                    preview.type,
                    preview.url,
                    item.id
                )
            }
        },
        onPreviewPositionClick = onPreviewPositionClick@{ item, preview, position ->
            if (preview == null) return@onPreviewPositionClick
            // Stored before liking so refreshUserStatusEvent can later find this entry.
            currentClickDetailPosition = position
            likeItem(item, preview)
        },
        onPreviewSecondary = onPreviewSecondary@{ item, preview ->
            if (preview == null) return@onPreviewSecondary
            // First stage of sharing: no type-specific screen yet and the guide shown; the
            // helper's callback re-enters share for the second stage.
            share(item, preview, false, true)
        },
        onItemMore = { item ->
            activity?.let {
                // Skipped when the fragment is no longer attached to an activity.
                it.showOriginalDialog(item.id)
            }
        }
    ) {
        // Trailing adapter callback: the received value, or "" for null, becomes both the global
        // region and userId, then a full refresh runs; with null, loadFollowData("", …) yields the
        // HeadData(true) empty state if the response is empty.
        UserInfoManager.region = it ?: ""
        userId = it ?: ""
        loadFollowData(userId, System.currentTimeMillis(), "", true)
    }

    private var userId: String = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with unregister in onDestroyView, so a recreated view registers again without a
        // duplicate registration.
        EventBus.getDefault().register(this)
        iv_select_tab.setColorFilter(resources.getColor(R.color.color_4D444444))
        iv_search.setColorFilter(resources.getColor(R.color.color_4D444444))
        // Two fixed tabs tagged "SUBSCRIBE" and "HOME_FEED" come first; extra tabs from
        // HomeTabLayoutManager.tabFeeds use the second destructured component as tag and the third
        // as text.
        header_tab.addTab(header_tab.newTab().setText("关注").setTag("SUBSCRIBE"))
        header_tab.addTab(header_tab.newTab().setText("推荐").setTag("HOME_FEED"))
        val feeds = HomeTabLayoutManager.tabFeeds
        if (feeds != null && feeds.isNotEmpty()) {
            for ((_, tag, name) in feeds) {
                header_tab.addTab(header_tab.newTab().setText(name).setTag(tag))
            }
        }
        header_tab.getTabAt(0)
        header_tab.setTabTextColors(
            resources.getColor(R.color.color_4D444444),
            resources.getColor(R.color.tab_layout_selected_color)
        )

        // onScrolled casts the layout manager to LinearLayoutManager, so whatever is set here must
        // be one or scrolling throws.
        val layoutManager = MyLinearLayoutManager(context)
        rv_follow.layoutManager = layoutManager
        rv_follow.adapter = followAdapter
        rv_follow.addOnScrollListener(myScrollListener)
        // Pull-to-refresh restarts from the current time with an empty page key, replacing the
        // list.
        follow_swipe_refresh?.setOnRefreshListener {
            loadFollowData(
                userId, System.currentTimeMillis(), "", true
            )
        }
        loadFollowData(userId, System.currentTimeMillis(), "", true)
    }

    /**
     * Requests 10 entries older than beforeTimeStamp at pagekey; isRefresh true replaces
     * followDataList, false appends to it. Every call overwrites the userId field, and nothing
     * cancels an earlier request, so their results are applied in whatever order they arrive.
     */
    fun loadFollowData(userId: String, beforeTimeStamp: Long, pagekey: String, isRefresh: Boolean) {
        this.userId = userId
        FlapClient.getSubFeedList(userId, beforeTimeStamp, pagekey, 10)
            .subscribe(object : ObserverAdapter<HashtagStatusesResponse>() {
                override fun onNext(response: HashtagStatusesResponse) {
                    // The cursor is updated even when the page is empty, so the next scroll
                    // request starts from what the server last returned.
                    pageKey = response.pageKey ?: ""
                    latestReadTimestamp = response.latestReadTimestamp ?: 0L

                    if (response.items.hasItems()) {
                        // A refresh with items clears the list and puts a HeadData(false) in
                        // front, so the header is always the first entry.
                        if (isRefresh) {
                            followDataList.clear()
                            followDataList.add(HeadData(false))
                        }
                        followDataList.addAll(response.items)
                        // A TailData at the end stops further paging, because the scroll listener
                        // checks that the last entry is not TailData.
                        if (response.neverLoadMore == true) {
                            followDataList.add(TailData())
                        }
                    } else {
                        // An empty page while appending changes nothing; only an empty refresh
                        // replaces the list with the empty-state pair.
                        if (isRefresh) {
                            followDataList.clear()
                            val currentUserId = this@FollowFragment.userId
                            // An empty userId, or one equal to the TYPE_SECTION_POSTS type string,
                            // gets the variant built with true; any other id gets the false
                            // variant.
                            if (currentUserId == "" || currentUserId == HashtagStatusesResponse.FollowDataType.TYPE_SECTION_POSTS.type) {
                                followDataList.add(HeadData(true))
                                followDataList.add(FollowEmptyData(true))
                            } else {
                                followDataList.add(HeadData(false))
                                followDataList.add(FollowEmptyData(false))
                            }
                        }
                    }
                    refreshAdapter()
                }

                override fun onCompleted() {
                    super.onCompleted()
                    // The spinner is stopped on completion and on error alike, through the
                    // nullable accessor because the view may already be destroyed.
                    follow_swipe_refresh?.isRefreshing = false
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    follow_swipe_refresh?.isRefreshing = false
                }
            })
    }

    /**
     * Returns the live map, so callers see and can change the logged-state entries.
     */
    fun getSubscribeStates(): HashMap<String, Boolean> {
        return subscribeStates;
    }

    /**
     * INVISIBLE keeps the views' space in the layout, so the list does not shift when the bar
     * hides or shows.
     */
    fun hideTabBar() {
        header_tab.visibility = View.INVISIBLE
        iv_select_tab.visibility = View.INVISIBLE
        iv_search.visibility = View.INVISIBLE
    }

    /**
     * Without a Flipboard account, this shows a toast and opens login, and nothing changes.
     * Otherwise it flips the preview's like flag and count at once, redraws, then logs and sends
     * the request; e.g. is_liked false with like_count 4 becomes true with 5.
     */
    fun likeItem(item: Item, preview: PostPreview, longClick: Boolean = false) {
        val user = FlipboardManager.instance.user
        if (user.hasNoFlipboardAccount()) {
            Toast.makeText(context, getString(R.string.please_login_register_account), Toast.LENGTH_SHORT).show()
            ActivityUtil.openLogin(context, "vcomment_circle", false)
        } else {
            preview.flMetadata.is_liked = !preview.flMetadata.is_liked
            if (preview.flMetadata.is_liked) {
                preview.flMetadata.like_count += 1
                // The long-click guide toast appears only when the result is a like, not on
                // unlike.
                if (longClick) {
                    FLToast.showMessageToast(
                        activity as FlipboardActivity?, resources.getString(
                            R.string.circle_list_guide_like_click_toast
                        )
                    )
                }
            } else {
                preview.flMetadata.like_count -= 1
            }

            refreshAdapter()
            // Articles log the new preview flag and send a commentary like; other types decide
            // like versus unlike from item.statusInteractiveData.is_liked, which this method does
            // not change and which likeStatusEvent updates.
            if (preview.type == "article") {
                val hashtag = if (item.hashtags.hasItems()) {
                    item.hashtags[0]
                } else null
                UsageEventUtils.logPostEvent(
                    if (preview.flMetadata.is_liked) UsageEvent.EventAction.like else UsageEvent.EventAction.unlike,
                    UsageEvent.EventCategory.post,
                    item.id,
                    hashtag?.hashtagId,
                    hashtag?.displayName,
                    preview.type,
                    item.title,
                    "subscribe",
                    UsageEvent.ContextType.feed.toString()
                )
                // preview.url goes in as the commentary id and the item id as the resource id.
                commentSupport(preview.url, preview.commentId, preview.flMetadata.is_liked, item.id)
            } else {
                val hashtag = if (item.hashtags.hasItems()) {
                    item.hashtags[0]
                } else null
                UsageEventUtils.logPostEvent(
                    if (item.statusInteractiveData.is_liked) UsageEvent.EventAction.unlike else UsageEvent.EventAction.like,
                    UsageEvent.EventCategory.post,
                    item.id,
                    hashtag?.hashtagId,
                    hashtag?.displayName,
                    preview.type,
                    item.title,
                    "subscribe",
                    UsageEvent.ContextType.feed.toString()
                )
                // Sends the opposite of the item's current status flag: liked means unlike,
                // otherwise like.
                if (item.statusInteractiveData.is_liked) {
                    unlikeStatus(item.id)
                } else {
                    likeStatus(item.id)
                }
            }
        }
    }

    fun showTabBar() {
        header_tab.visibility = View.VISIBLE
        iv_select_tab.visibility = View.VISIBLE
        iv_search.visibility = View.VISIBLE
    }

    /**
     * Sends the request with no retry and no rollback: success is only logged and errors only
     * printed, so the optimistic change made by likeItem stays either way.
     */
    fun commentSupport(
        commentaryId: String,
        commentId: String,
        active: Boolean,
        commentaryResourceId: String
    ) {
        FlapClient.likeCommentaryAndNotify(
            commentaryId,
            commentId,
            "",
            "",
            active,
            commentaryResourceId,
            LikeCommentaryFrom.NAV_FROM_COMMUNITY_TAB
        ).subscribe({ mLikeCommentBeanResponse: FlipboardBaseResponse ->
            log().info("likeCommentary =" + mLikeCommentBeanResponse)
        }, {
            it.printStackTrace()
        })
    }

    /**
     * Same no-retry pattern as commentSupport; the server result does not touch local like state.
     */
    fun likeStatus(statusId: String) {
        FlapClient.likeStatus2(statusId).subscribe({ mLikeCommentBeanResponse: FlipboardBaseResponse? ->
            log().info("likeStatus =" + mLikeCommentBeanResponse)
        }, {
            it.printStackTrace()
        })
    }

    fun unlikeStatus(statusId: String) {
        FlapClient.unlikeStatus2(statusId).subscribe({ mLikeCommentBeanResponse: FlipboardBaseResponse? ->
            log().info("unlikeStatus =" + mLikeCommentBeanResponse)
        }, {
            it.printStackTrace()
        })
    }

    /**
     * When the list can still scroll up it jumps to the top; only when already at the top does it
     * show the spinner and refresh.
     */
    fun scrollToTopOrRefresh() {
        if (rv_follow.canScrollVertically(-1)) {
            rv_follow?.stopScroll()
            rv_follow?.scrollToPosition(0)
        } else {
            follow_swipe_refresh?.let {
                if (!it.isRefreshing) {
                    // Posting defers the spinner until the view's message queue runs, and the
                    // accessor is read again then in case the view is gone.
                    it.post(Runnable {
                        follow_swipe_refresh?.isRefreshing = true
                    })
                }
            }
            loadFollowData(userId, System.currentTimeMillis(), "", true)
        }
    }

    /**
     * A full redraw is needed after every list or flag change because the adapter renders the same
     * list and flag objects directly.
     */
    fun refreshAdapter() {
        followAdapter.notifyDataSetChanged()
    }

    /**
     * The item's published flag goes to the detail screen along with the preview URL and the item
     * id.
     */
    fun openPostDetail(preview: PostPreview, item: Item) {
        ActivityUtil.openStatusDetail(
            context,
            preview.url,
            "postfeed",
            item.id,
            "",
            UsageEvent.FeedType.following.toString(),
            "",
            item.isPublished(),
            "subscribe",
            "subscribe"
        )
    }

    /**
     * Sharing runs in two stages: with hasSelect false it fills title, text and image by type and
     * hands them to the social share helper, whose callback calls back with hasSelect true, which
     * launches a type-specific share screen with request code 1 and returns. A type outside the
     * four cases in the second stage falls through to the helper again.
     */
    fun share(item: Item, preview: PostPreview, hasSelect: Boolean, showGuide: Boolean) {
        var shareTitle: String? = ""
        var shareText: String? = ""
        var shareImageUrl: String? = null
        val previewType = preview.type
        if (hasSelect) {
            clickedItem = item
            clickedPreview = preview
            val hashTag = if (item.hashtags.hasItems()) {
                item.hashtags[0]
            } else null
            when (previewType) {
                "article" -> {
                    val shareArticlePostData = ShareArticlePostData(
                        item.id,
                        preview.title,
                        item.user.displayName,
                        item.displayText,
                        preview.image,
                        hashTag,
                        item.title,
                        preview.publisherDisplayName
                    )
                    ActivityUtil.startShareArticlePostFromFragment(
                        this,
                        1,
                        shareArticlePostData,
                        "subscribe"
                    )
                    return
                }
                "image" -> {
                    // One Image per preview of the item, in preview order.
                    val imageList = ArrayList<Image>()
                    for (previewItem in item.previews) {
                        imageList.add(previewItem.imageDetails)
                    }
                    val sharePictureData = SharePictureData(
                        item.id, item.title ?: "",
                        item.user.displayName, item.displayText, item.user.imageUrl,
                        item.user.userid,
                        imageList,
                        hashTag,
                        "subscribe",
                        previewType,
                        preview.options,
                        item.statusInteractiveData.participantCount,
                        item.statusInteractiveData.participants
                    )
                    ActivityUtil.startSharePictureFromFragment(this, 1, sharePictureData)
                    return
                }
                "video" -> {
                    val tagName = if (item.keywords.hasItems()) item.keywords[0] else ""
                    // Duration of the first play info entry, or null when the play info list is
                    // null.
                    val playTime = preview.playInfoList?.get(0)?.duration
                    val coverImage = preview.coverImage

                    val shareVideoPostData = ShareVideoPostData(
                        item.id,
                        item.title,
                        item.user.displayName,
                        item.displayText,
                        coverImage,
                        tagName,
                        playTime,
                        hashTag
                    )
                    ActivityUtil.startShareVideoPostFromFragment(
                        this,
                        1,
                        shareVideoPostData,
                        "subscribe"
                    )
                    return
                }
                "vote" -> {
                    val sharePostData =
                        ShareVotePostData(item.id, item.title, preview, "", "", hashTag)
                    ActivityUtil.startShareVotePostFromFragment(
                        this,
                        1,
                        sharePostData,
                        "subscribe"
                    )
                    return
                }
            }
        }

        // These four fields are written on every first-stage call, overwriting the previous share.
        clickedFeedItem = SectionFeedUtils.createFeedItem(preview.itemId, "post", preview.url, null)
        section = SectionFeedUtils.getCurrentSection()
        post_title = preview.title
        post_url = preview.url
        when (previewType) {
            "image" -> {
                // With a non-blank title, the title is the share title and displayText the text;
                // with a blank title, displayText becomes the title and the text is the excerpt
                // string built from the user name and the first hashtag name, or "".
                shareTitle = if (!item.title.isNullOrBlank()) {
                    item.title
                } else {
                    item.displayText
                }
                shareText = if (!item.title.isNullOrBlank()) {
                    item.displayText
                } else {
                    resources.getString(
                        R.string.share_status_excerpt,
                        item.user.displayName, item.hashtags.firstOrNull()?.displayName ?: ""
                    )
                }
                shareImageUrl = preview.imageDetails.image
            }
            "article" -> {
                shareTitle = post_title ?: ""
                shareText = resources.getString(
                    R.string.article_share_mind_excerpt,
                    item.user.displayName, item.displayText
                )
                shareImageUrl = preview.image
            }
            "video" -> {
                // A non-empty title gets the video prefix and displayText as text; an empty title
                // puts the prefix on displayText and builds the text from the user name and the
                // first hashtag name.
                shareTitle = item.title.let { if (item.title != "") "视频|" + item.title else "视频|" + item.displayText }
                shareText = item.title.let { if (item.title != "") item.displayText else item.user.displayName + "在「" + (item.hashtags.firstOrNull()?.displayName ?: "") + "」的想法" }
                shareImageUrl = preview.coverImage
            }
            "vote" -> {
                // Vote shares carry text only when they have a non-blank title; otherwise title
                // and text are both "".
                shareTitle = item.title.let { if (!item.title.isNullOrBlank()) item.title else "" }
                shareText = shareTitle.let { if (!shareTitle.isNullOrBlank()) item.displayText else "" }
                shareImageUrl = preview.imageDetails.image
            }

        }
        // The activity is cast to FlipboardActivity, and the callback is what starts the second
        // stage of share.
        SocialSharePostStatusHelper.sharePostStatus(
            activity as FlipboardActivity, "subscribe",
            shareTitle ?: "", shareText ?: "", shareImageUrl, item.id, previewType, showGuide
        ) {
            share(item, preview, true, false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Without this, the bus would keep delivering events to a fragment whose view accessors
        // throw.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun likeStatusEvent(event: LikeStatusEvent) {
        // Only the first Item with a matching id is considered, and it changes only when its flag
        // differs from the event, so duplicates are not counted twice: liked=true on is_liked
        // false with like_count 2 gives true and 3; the same event again leaves 3.
        for (item2 in followDataList) {
            if (item2 !is Item) {
                continue
            }
            if (item2.id == event.statusId) {
                if (event.liked && !item2.statusInteractiveData.is_liked) {
                    item2.statusInteractiveData.is_liked = true
                    item2.statusInteractiveData.like_count++
                    refreshAdapter()
                } else if (!event.liked && item2.statusInteractiveData.is_liked) {
                    item2.statusInteractiveData.is_liked = false
                    item2.statusInteractiveData.like_count--
                    refreshAdapter()
                }
                break
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshUserStatusEvent(event: RefreshUserStatusEvent) {
        // getOrNull returns null when a refresh has shrunk the list below the stored position, and
        // then nothing happens; otherwise likeItem runs on the first preview, or on a new
        // PostPreview when the item has none.
        val clickItem = followDataList.getOrNull(currentClickDetailPosition)
        if (clickItem is Item) {
            likeItem(
                clickItem,
                if (clickItem.previews.isNotEmpty()) clickItem.previews[0] else PostPreview()
            )
        }
    }

    /**
     * "Wait" only closes the dialog; "withdraw" deletes the status on the server. context!! throws
     * if the fragment is detached when this is called.
     */
    fun deleteStatus(statusId: String) {
        FLAlertDialog.Builder(context!!)
            .setTitle(activity?.resources?.getString(R.string.publishing_status_dialog_title_circle))
            .setPositiveButton(
                activity?.resources?.getString(R.string.publishing_status_dialog_wait)
            ) { dialog, _ -> dialog?.dismiss() }
            .setNegativeButton(
                activity?.resources?.getString(R.string.publishing_status_dialog_withdraw_status)
            ) { dialog, _ ->
                dialog?.dismiss()
                // On success the list is reloaded from the top so the removed status disappears; a
                // failed response and a network error both show the failure toast.
                FlapClient.deleteUserStatus2(statusId)
                    .subscribe({
                        if (it.success) {
                            FLToast.showSuccessToast(
                                activity as FlipboardActivity,
                                activity?.resources?.getString(R.string.delete_success)
                            )
                            loadFollowData(userId, System.currentTimeMillis(), "", true)
                        } else {
                            FLToast.showFailureToast(
                                activity as FlipboardActivity,
                                activity?.resources?.getString(R.string.delete_failure)
                            )
                        }
                    }, {
                        FLToast.showFailureToast(
                            activity as FlipboardActivity,
                            activity?.resources?.getString(R.string.delete_failure)
                        )
                    })
            }.apply {
                (activity as FlipboardActivity).showAlertDialog(this)
            }
    }

    /**
     * Information only: its single button just closes the dialog.
     */
    fun showVideoPostProcessingDialog() {
        FLAlertDialog.Builder(activity as FlipboardActivity)
            .setTitle(activity?.resources?.getString(R.string.publishing_status_dialog_video_processing))
            .setPositiveButton(
                activity?.resources?.getString(R.string.button_confirm)
            ) { dialog, _ -> dialog?.dismiss() }
            .apply {
                (activity as FlipboardActivity).showAlertDialog(this)
            }
    }

    /**
     * Same withdraw flow as deleteStatus, with a title for failed video uploads and a confirm
     * button that only closes the dialog.
     */
    fun showVideoPostFailedDialog(statusId: String) {
        FLAlertDialog.Builder(activity as FlipboardActivity)
            .setTitle(activity?.resources?.getString(R.string.publishing_status_dialog_video_failed))
            .setPositiveButton(
                activity?.resources?.getString(R.string.button_confirm)
            ) { dialog, _ -> dialog?.dismiss() }
            .setNegativeButton(
                activity?.resources?.getString(R.string.publishing_status_dialog_withdraw_status)
            ) { dialog, _ ->
                dialog?.dismiss()
                FlapClient.deleteUserStatus2(statusId)
                    .subscribe({
                        if (it.success) {
                            FLToast.showSuccessToast(
                                activity as FlipboardActivity,
                                activity?.resources?.getString(R.string.delete_success)
                            )
                            loadFollowData(userId, System.currentTimeMillis(), "", true)
                        } else {
                            FLToast.showFailureToast(
                                activity as FlipboardActivity,
                                activity?.resources?.getString(R.string.delete_failure)
                            )
                        }
                    }, {
                        FLToast.showFailureToast(
                            activity as FlipboardActivity,
                            activity?.resources?.getString(R.string.delete_failure)
                        )
                    })
            }.apply {
                (activity as FlipboardActivity).showAlertDialog(this)
            }
    }

    /**
     * Loads the next page once scrolling stops at the bottom and reports whether the first row has
     * scrolled away.
     */
    private val myScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // Checking only when idle avoids repeated requests during a fling.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) { //判断滚动停止了
                val layoutManager = rv_follow.layoutManager!!
                var lastVisibleItemPosition = 0
                lastVisibleItemPosition =
                    if (layoutManager is GridLayoutManager) {
                        layoutManager.findLastVisibleItemPosition()
                    } else if (layoutManager is LinearLayoutManager) {
                        layoutManager.findLastVisibleItemPosition()
                    } else {
                        0
                    }
                // Paging needs laid-out children, the final position visible, more items than fit
                // on screen, a non-empty list and no TailData last; e.g. itemCount 12, childCount
                // 5, last visible 11 loads the next page, while 4 items that all fit do not.
                if (layoutManager.childCount > 0 && lastVisibleItemPosition >= layoutManager.itemCount - 1
                    && layoutManager.itemCount > layoutManager.childCount && followDataList.hasItems() && followDataList.last() !is TailData
                ) {
                    // The stored cursor from the last response becomes the before timestamp and
                    // page key, and the page is appended.
                    loadFollowData(userId, latestReadTimestamp, pageKey, false)
                }
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val firstVisibleItemPosition =
                (rv_follow.layoutManager as LinearLayoutManager?)!!.findFirstVisibleItemPosition()
            // Sent on every scroll callback, true whenever the first visible position is past 0.
            if (firstVisibleItemPosition > 0) {
                EventBus.getDefault().post(ChangeHomeTabIconEvent(true))
            } else {
                EventBus.getDefault().post(ChangeHomeTabIconEvent(false))
            }
        }
    }

}
