/*
 * Loads circle posts page by page through FlapClient into circleDataList, which the adapter
 * renders. newInstance stores the arguments, onCreateView copies them into the properties, and
 * onViewCreated wires the list, the pull-to-refresh and the EventBus subscription, then loads the
 * first page. loadPage and the scroll listener share pageKey, loading and circleDataList: a
 * LoadMoreData row stands in for a page being fetched and a TailData row marks the end. Like
 * events from any screen update matching rows, and clap taps change a like at once and take it
 * back if the request fails.
 */
package flipboard.gui.circle

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.model.GuidePage
import flipboard.activities.FlipboardActivity
import flipboard.activities.FlipboardPageFragment
import flipboard.app.R as AppR
import flipboard.cn.R
import flipboard.event.LikeCommentaryFrom
import flipboard.event.LikeStatusEvent
import flipboard.gui.MyLinearLayoutManager
import flipboard.gui.recyclerutil.CircleItemDecoration
import flipboard.model.CircleBaseData
import flipboard.model.HashtagStatusesResponse
import flipboard.model.PostPreview
import flipboard.model.userstatus.LoadMoreData
import flipboard.model.userstatus.TailData
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.toolbox.AndroidUtil
import flipboard.toolbox.rx.ObserverAdapter
import flipboard.util.ActivityUtil
import flipboard.util.SharePreferencesUtils
import flipboard.util.share.SocialSharePostStatusHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import kotlin.jvm.internal.Ref

/**
 * One page of circle posts. What it lists depends on [from]: the followed circles' posts
 * ("myFollowCircleFragment"), the followed users' posts ("followFragment"), the fresh posts
 * ("newFragment"), a server feed tab ("otherFragment"), one circle ("hashtagFragment") or a user's
 * posts ("participatedStatusFragment"). Pull to refresh reloads; scrolling to the end loads the
 * next page.
 */
class MyCircleListFragment : FlipboardPageFragment() {

    /**
     * These properties are set only from the arguments in onCreateView; a missing key leaves an
     * empty string.
     */
    var uid: String = ""
        private set
    /**
     * Chooses the request in request(); any value not listed there loads the posts of uid.
     */
    var from: String = ""
        private set
    /**
     * The circle id for "hashtagFragment" and the tab id passed to getOtherStatuses for
     * "otherFragment".
     */
    var hashTagId: String = ""
        private set
    var hashTagName: String = ""
        private set
    var title: String = ""
        private set

    /**
     * The adapter renders this same list, so every change must be followed by a notify call; it
     * holds posts plus at most one trailing LoadMoreData or TailData row.
     */
    val circleDataList = arrayListOf<CircleBaseData>()

    /** The list position of the post last opened; the like guide opens that post again. */
    var currentClickDetailPosition = 0

    /**
     * Key of the next page as given by the last response; blank means no further page.
     */
    private var pageKey = ""
    /**
     * True while a request runs; loadPage drops any call made in that time, a refresh included.
     */
    private var loading = false
    /**
     * Receives true when the list scrolls up and false when it scrolls down.
     */
    private var scrollCallback: ((Boolean) -> Unit)? = null
    private var refreshCallback: (() -> Unit)? = null

    /**
     * Used in the "postfeed_" source strings: a circle named X gives "postfeed_X", otherwise the
     * from value, e.g. "postfeed_newFragment".
     */
    private val feedName: String
        get() = if (hashTagName.isNotEmpty()) hashTagName else from

    /**
     * Built when the fragment is created, on circleDataList itself; the first lambda handles a tap
     * on a post.
     */
    val adapter: CircleAdapter = CircleAdapter(TAG, "", circleDataList,
        { item, _, preview, position ->
            currentClickDetailPosition = position
            openItemPost(item, preview)
        },
        onPhotoClick = { item, preview, _ ->
            if (FlipboardManager.instance.user.hasNoFlipboardAccount()) {
                // Without a Flipboard account nothing is liked; the user is sent to log in.
                Toast.makeText(context, getString(R.string.please_login_register_account), Toast.LENGTH_SHORT).show()
                ActivityUtil.startLoginActivity(context, "vcomment_circle", false)
            } else {
                // As in CircleDetailListFragment: the preview's like changes at once; an article is liked through
                // its comment thread, another post as a status (its row follows the LikeStatusEvent).
                preview.flMetadata.is_liked = !preview.flMetadata.is_liked
                // Example: like_count 5 and not liked becomes liked with 6.
                preview.flMetadata.like_count += if (preview.flMetadata.is_liked) 1 else -1
                adapter.notifyDataSetChanged()
                // Read before the request, so the failure handler can restore the status to the
                // state it had before the tap.
                val statusWasLiked = item.statusInteractiveData.is_liked
                when {
                    // An article is liked or unliked to match the new preview state; a status is
                    // toggled according to its own statusInteractiveData, not the preview.
                    preview.type == "article" -> FlapClient.likeCommentaryAndNotify(preview.url, preview.commentId, "", "",
                        preview.flMetadata.is_liked, item.id, LikeCommentaryFrom.NAV_FROM_COMMUNITY_TAB)
                    item.statusInteractiveData.is_liked -> FlapClient.unlikeStatus(item.id)
                    else -> FlapClient.likeStatus(item.id)
                }.observeOn(AndroidSchedulers.mainThread()).subscribe({}, {
                    it.printStackTrace()
                    // The preview change is reversed on failure: liked with 6 goes back to not
                    // liked with 5.
                    preview.flMetadata.is_liked = !preview.flMetadata.is_liked
                    preview.flMetadata.like_count += if (preview.flMetadata.is_liked) 1 else -1
                    // A status row shows statusInteractiveData, which the request's LikeStatusEvent changed: it is taken back too.
                    if (preview.type != "article") EventBus.getDefault().post(LikeStatusEvent(item.id, statusWasLiked))
                    adapter.notifyDataSetChanged()
                })
            }
        },
        onPreviewLongClick = { item, preview -> share(item, preview) },
        onMoreClick = { activity?.showOriginalDialog(it.id) })

    fun setScrollCallback(callback: (Boolean) -> Unit) {
        scrollCallback = callback
    }

    fun setRefreshCallback(callback: () -> Unit) {
        refreshCallback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        arguments?.apply {
            // Keys absent from the arguments give empty strings.
            uid = getString(INTENT_UID, "")
            from = getString(INTENT_FROM, "")
            hashTagId = getString(INTENT_HASHTAG_ID, "")
            hashTagName = getString(INTENT_HASHTAG_NAME, "")
            title = getString(INTENT_TITLE, "")
        }
        return inflater.inflate(R.layout.circle_detail_list_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with unregister in onDestroyView, so each created view registers once.
        EventBus.getDefault().register(this)
        val recyclerView: RecyclerView = view.findViewById(AppR.id.rv_circle)
        recyclerView.layoutManager = MyLinearLayoutManager(context)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(CircleItemDecoration(recyclerView.context))
        recyclerView.addOnScrollListener(scrollListener)
        // The swipe layout is looked up as nullable, so a layout without it has no
        // pull-to-refresh.
        view.findViewById<SwipeRefreshLayout?>(AppR.id.circle_swipe_refresh)?.setOnRefreshListener {
            // A pull made while a load runs is dropped by the loading guard; the running load's
            // end stops the spinner.
            loadPage("", true)
            refreshCallback?.invoke()
        }
        // A list kept across view recreation is not reloaded.
        if (circleDataList.isEmpty()) {
            // The first page is fetched only when no items are held.
            loadPage("", true)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /** A status liked or unliked, here or on another screen, shows on its row. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun likeStatusEvent(event: LikeStatusEvent) {
        // Only rows that are posts with the event's id are matched; the first match is updated.
        val item = circleDataList.firstOrNull { it is HashtagStatusesResponse.Item && it.id == event.statusId } as HashtagStatusesResponse.Item?
        if (item != null && item.statusInteractiveData.is_liked != event.liked) {
            item.statusInteractiveData.is_liked = event.liked
            // Example: not liked with 10 and an event saying liked gives 11.
            item.statusInteractiveData.like_count += if (event.liked) 1 else -1
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Only the "newFragment" request sets its threads here; the others are used as FlapClient
     * returns them.
     */
    private fun request(pageKey: String, refresh: Boolean): Observable<HashtagStatusesResponse> = when (from) {
        "hashtagFragment" -> FlapClient.getHashtagStatuses(pageKey, PAGE_SIZE, hashTagId)
        "otherFragment" -> FlapClient.getOtherStatuses(hashTagId, "", pageKey, PAGE_SIZE, refresh, circleDataList.size)
        "newFragment" -> FlapClient.getNetwork().hotStatuses(pageKey, PAGE_SIZE, refresh, circleDataList.size)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        "myFollowCircleFragment" -> FlapClient.getSubFeedList(HashtagStatusesResponse.FollowDataType.TYPE_HASHTAG_STATUSES.type, System.currentTimeMillis(), pageKey, PAGE_SIZE)
        "followFragment" -> FlapClient.getSubFeedList(HashtagStatusesResponse.FollowDataType.TYPE_STATUS.type, System.currentTimeMillis(), pageKey, PAGE_SIZE)
        else -> FlapClient.getSubFeedList(uid, System.currentTimeMillis(), pageKey, PAGE_SIZE)
    }

    /**
     * A refresh replaces the list; a next page replaces the load-more row with its items. An empty
     * page key means the end, which is marked with a tail row.
     */
    private fun loadPage(key: String, refresh: Boolean) {
        // The flag is cleared only in onCompleted or onError.
        if (loading) return
        loading = true
        request(key, refresh).subscribe(object : ObserverAdapter<HashtagStatusesResponse>() {
            override fun onNext(response: HashtagStatusesResponse) {
                // A null key is stored as empty, which counts as the last page.
                pageKey = response.pageKey ?: ""
                if (refresh) {
                    circleDataList.clear()
                } else if (circleDataList.lastOrNull() is LoadMoreData) {
                    circleDataList.removeAt(circleDataList.size - 1)
                }
                circleDataList.addAll(response.items)
                // An empty result leaves the list empty with no tail row, so the scroll listener
                // never sees an end marker for it.
                if (pageKey.isBlank() && circleDataList.isNotEmpty()) {
                    circleDataList.add(TailData())
                }
                adapter.notifyDataSetChanged()
            }

            // Both end paths clear the flag and the spinner; the view may be gone by then, hence
            // the null-safe lookup.
            override fun onCompleted() {
                loading = false
                view?.findViewById<SwipeRefreshLayout?>(AppR.id.circle_swipe_refresh)?.isRefreshing = false
            }

            override fun onError(e: Throwable) {
                loading = false
                view?.findViewById<SwipeRefreshLayout?>(AppR.id.circle_swipe_refresh)?.isRefreshing = false
            }
        })
    }

    /**
     * Opens the post's detail. Each opening counts towards the like guide, which the circle tab
     * shows once the count reaches 3.
     */
    fun openItemPost(item: HashtagStatusesResponse.Item, preview: PostPreview) {
        // The first hashtag's name goes along as the circle name, or null when the post has none.
        val hashtag = item.hashtags?.firstOrNull()
        ActivityUtil.openPostDetail(context, preview.url, "postfeed", item.id, "", "", hashtag?.displayName,
            item.isPublished(), "postfeed_$feedName", "postfeed_$feedName")
        // Example: a stored count of 2 becomes 3.
        val count = SharePreferencesUtils.getInt2(activity, "key_is_show_like_guide", 0)
        SharePreferencesUtils.putInt(activity, "key_is_show_like_guide", count + 1)
    }

    /**
     * Opens the share sheet with the title, text and picture that CircleDetailListFragment.share gives each type
     * of post (without its poster entry).
     */
    private fun share(item: HashtagStatusesResponse.Item, preview: PostPreview) {
        // A null or blank title counts as untitled.
        val untitled = item.title.isNullOrBlank()
        // Each type takes its picture from a different preview field; an unknown type shares empty
        // text and no picture.
        val (title, message, picUrl) = when (preview.type) {
            "article" -> Triple(preview.title, getString(R.string.article_share_mind_excerpt, item.user.displayName, item.displayText), preview.image)
            "image" -> Triple(if (untitled) item.displayText else item.title, if (untitled) getString(R.string.share_status_excerpt,
                item.user.displayName, item.hashtags?.firstOrNull()?.displayName ?: "") else item.displayText, preview.imageDetails.image)
            "video" -> Triple("视频|" + (if (item.title == "") item.displayText else item.title), if (item.title == "")
                item.user.displayName + "在「" + (item.hashtags?.firstOrNull()?.displayName ?: "") + "」的想法" else item.displayText, preview.coverImage)
            "vote" -> Triple(if (untitled) "" else item.title, if (untitled) "" else item.displayText, preview.imageDetails.image)
            else -> Triple("", "", null)
        }
        // The cast expects the host activity to be a FlipboardActivity.
        SocialSharePostStatusHelper.sharePostStatus(activity as FlipboardActivity, "postfeed_$feedName", title, message, picUrl,
            item.id, preview.type, false, null)
    }

    /**
     * Shows the guide over the clap of the first fully visible post, with the hint below
     * the button in the top half of the screen and above it in the bottom half. Shown once.
     */
    fun showLikeGuide() {
        // Without an activity, view or linear layout manager the guide is not shown.
        val activity = activity ?: return
        val layoutManager = view?.findViewById<RecyclerView>(AppR.id.rv_circle)?.layoutManager as? LinearLayoutManager ?: return
        val position = layoutManager.findFirstCompletelyVisibleItemPosition()
        // Returns when no row is fully visible or that row is a load-more or tail row rather than
        // a post.
        if (position < 0 || circleDataList.getOrNull(position) !is HashtagStatusesResponse.Item) return
        // The guide acts on this post, so it becomes the one a detail opening refers to.
        currentClickDetailPosition = position
        // These hold the clap button's screen position for the guide layout; they stay 0 when the
        // row or its clap view is not found.
        val likeButtonOffset = Ref.IntRef()
        val hintOffset = Ref.IntRef()
        layoutManager.findViewByPosition(position)?.findViewById<View>(R.id.lyt_clap)?.let {
            val location = IntArray(2)
            it.getLocationOnScreen(location)
            likeButtonOffset.element = location[0]
            hintOffset.element = location[1]
        }
        // Example: on a 2000 px tall screen a clap at y 1200 is past 1000, so showTopHint is true.
        val showTopHint = hintOffset.element > AndroidUtil.getScreenHeight() / 2
        // The "shown once" rule rests on the key_is_showed_like_guide preference written below,
        // not on the library's label record, since alwaysShow(true) is set.
        NewbieGuide.with(activity).setLabel("circle_like_guide").alwaysShow(true)
            .setOnGuideChangedListener(GuideChangedListener())
            .addGuidePage(GuidePage.newInstance().setLayoutRes(R.layout.layout_circle_like_guide)
                .setOnLayoutInflatedListener(GuideLayoutInflatedListener(this, likeButtonOffset, hintOffset, showTopHint)))
            .show()
        SharePreferencesUtils.putBoolean(activity, "key_is_showed_like_guide", true)
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        // Movement of 0 is skipped so the button state only changes on real scrolling.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Scrolling up shows the publish button, scrolling down hides it.
            if (dy != 0) scrollCallback?.invoke(dy < 0)
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
            // A next page is fetched only when scrolling has stopped, a page key exists, the last
            // row is in view and no tail row ends the list.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && pageKey.isNotBlank()
                && layoutManager.findLastVisibleItemPosition() >= layoutManager.itemCount - 1
                && circleDataList.lastOrNull() !is TailData) {
                // A LoadMoreData row already at the end means a load is pending; no second one is
                // added, and loadPage drops the repeat call.
                if (circleDataList.lastOrNull() !is LoadMoreData) {
                    circleDataList.add(LoadMoreData())
                    adapter.notifyItemInserted(circleDataList.size - 1)
                }
                loadPage(pageKey, false)
            }
        }
    }

    companion object {
        const val TAG = "MyCircleListFragment"
        /**
         * Number of posts asked for in each request.
         */
        private const val PAGE_SIZE = 20
        private const val INTENT_UID = "intent_uid"
        private const val INTENT_FROM = "intent_from"
        private const val INTENT_HASHTAG_ID = "intent_hashtag_id"
        private const val INTENT_HASHTAG_NAME = "intent_hashtag_name"
        private const val INTENT_TITLE = "intent_title"

        /**
         * Optional values default to empty strings, as onCreateView also uses for missing keys.
         */
        fun newInstance(uid: String, from: String, hashTagId: String = "", hashTagName: String = "", title: String = ""): MyCircleListFragment {
            return MyCircleListFragment().apply {
                arguments = Bundle().apply {
                    putString(INTENT_UID, uid)
                    putString(INTENT_FROM, from)
                    putString(INTENT_HASHTAG_ID, hashTagId)
                    putString(INTENT_HASHTAG_NAME, hashTagName)
                    putString(INTENT_TITLE, title)
                }
            }
        }
    }
}
