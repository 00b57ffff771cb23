/*
 * Shows a paginated list for one circle: a header built from the response's meta, followed by
 * influencer items fetched 20 at a time from the influencerCircle API. The adapter gets five
 * callbacks for opening commentary, toggling a like, opening a profile, following or unfollowing,
 * and recording a display. The like and follow callbacks change local state first, refresh the
 * list, then send a request whose failure path restores the old state. onViewCreated registers
 * with EventBus and starts the first load, and onDestroyView undoes both. Two scroll listeners
 * load further pages and toggle the toolbar title, while EventBus subscribers pick up like and
 * follow changes posted from elsewhere.
 */
package flipboard.gui.circle

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import flipboard.activities.FlipboardActivity
import flipboard.activities.FlipboardPageFragment
import flipboard.cn.R
import flipboard.event.FollowInterface
import flipboard.event.FollowUserEvent
import flipboard.event.LikeCommentaryEvent
import flipboard.event.LikeCommentaryFrom
import flipboard.gui.FLToast
import flipboard.gui.dialog.FLAlertDialogFragment
import flipboard.gui.dialog.FLDialogAdapter
import flipboard.model.CircleBaseData
import flipboard.model.InfluencerCircleResponse
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.toolbox.AndroidUtil
import flipboard.toolbox.rx.ObserverAdapter
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActivityUtil
import flipboard.util.FollowManager
import flipboard.util.getLog

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

class CircleFragment : FlipboardPageFragment(), FollowInterface {
    /**
     * Read from the fragment arguments in onCreateView and sent with every page request.
     */
    private var circleId = ""
    var navFrom = ""
        private set

    /**
     * Paging cursor taken from the most recent response; only next-page loads pass it back, while
     * first-page loads send an empty key.
     */
    var pageKey = ""
    var loading = false
    /**
     * Holds only the latest load request, so onDestroyView can cancel it.
     */
    private var circleSubscription: Subscription? = null

    /**
     * Stays true for the fragment's lifetime, so pull-to-refresh reloads of the first page do not
     * submit the enter event again.
     */
    var entered = false
    /**
     * Keyed by comentId, so each comment's display event is submitted at most once per fragment
     * instance.
     */
    val displayed = HashMap<String, Boolean>()

    /**
     * The header item and all loaded pages, in display order; it is handed to the adapter, and
     * every change here is followed by a notify call on the adapter.
     */
    val items = arrayListOf<CircleBaseData>()

    /**
     * The callbacks, in order, handle a tap on an item, a like toggle, a tap on a commenter, the
     * follow button, and a comment being displayed.
     */
    val adapter = CircleAdapter(items, { item ->
        if (item.influencerComments.isNotEmpty()) {
            // Only the first influencer comment is opened; items with no comments ignore the tap.
            ActivityUtil.showCommentary(context, item.fl_url, item.influencerComments[0].fl_commentId, false, "vcomment_circle")
        }
    }, { item, comment ->
        val user = FlipboardManager.instance.user
        // Anonymous users get a prompt and the login screen, and the like state is left untouched.
        if (user.isAnonymous()) {
            FLToast.makeText(context, getString(R.string.please_login_register_account), Toast.LENGTH_SHORT).show()
            ActivityUtil.showLogin(context, "vcomment_circle", false)
        } else {
            // Like state and count change locally before the request; likeCommentary rolls them
            // back when that request fails.
            comment.isLiked = !comment.isLiked
            // For example, 5 likes and not liked becomes liked with 6 likes; if the request fails,
            // revertLike brings it back to 5.
            if (comment.isLiked) {
                comment.likes += 1
            } else {
                comment.likes -= 1
            }
            refreshAdapter()
            likeCommentary(comment.fl_commentId, item.fl_url, comment.isLiked)
        }
    }, { comment ->
        ActivityUtil.showUserProfile(context, comment.fl_uid, "vcomment_circle")
    }, { comment ->
        val user = FlipboardManager.instance.user
        if (user.isAnonymous()) {
            FLToast.makeText(context, getString(R.string.please_login_register_account), Toast.LENGTH_SHORT).show()
            ActivityUtil.showLogin(context, "vcomment_circle", false)
        } else {
            // Following is marked before the request so the button updates at once;
            // showFollowResult sets it back to false if the request fails or errors.
            if (!FollowManager.isFollowing(comment.fl_uid)) {
                FollowManager.setFollowing(comment.fl_uid, true)
                refreshAdapter()

                FlapClient.followUser(comment.fl_uid).subscribe({ response ->
                    showFollowResult(response.success, comment)
                }, {
                    showFollowResult(false, comment)
                })
            } else {
                // Unfollowing needs confirmation; state changes only in onPositiveClicked, so
                // cancelling the dialog leaves everything as it was.
                val dialog = FLAlertDialogFragment()
                dialog.setMessage(context?.getString(R.string.are_you_sure_cancel_follow))
                dialog.setPositiveButton(context?.getString(R.string.button_ok))
                dialog.setNegativeButton(context?.getString(R.string.button_cancel))
                dialog.setDialogResponse(object : FLDialogAdapter() {
                    override fun onPositiveClicked(fragment: DialogFragment) {
                        FollowManager.setFollowing(comment.fl_uid, false)
                        refreshAdapter()
                        FlapClient.unfollowUser(comment.fl_uid).subscribe({ response ->
                            showCancelFollowResult(response.success, comment)
                        }, {
                            showCancelFollowResult(false, comment)
                        })
                    }
                })
                // The !! throws if the fragment has no fragment manager when the button is
                // pressed.
                dialog.show(fragmentManager!!, "cancel_follow")
            }
        }
    }, { item, comment ->
        if (displayed[comment.comentId] != true) {
            displayed[comment.comentId] = true
            val event = UsageEvent.create(UsageEvent.EventAction.display, UsageEvent.EventCategory.vcomment)
            event.set(UsageEvent.CommonEventData.nav_from, "vcomment_circle")
            event.set(UsageEvent.CommonEventData.url, item.fl_url)
            event.submit()
        }
    })

    companion object {
        // The argument keys written here must match the ones onCreateView reads back.
        fun newInstance(circleId: String, nav_from: String): CircleFragment {
            val fragment = CircleFragment()
            val bundle = Bundle()
            bundle.putString("intent_circle_id", circleId)
            bundle.putString("intent_nav_from", nav_from)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * On success it posts a FollowUserEvent with this fragment as the source, so its own
     * followUser subscriber skips it. On failure it restores the not-following state that the
     * follow callback replaced.
     */
    private fun showFollowResult(success: Boolean, comment: InfluencerCircleResponse.CircleItem.InfluencerComment) {
        if (success) {
            val activity = activity
            if (activity is FlipboardActivity) {
                // The toast is shown only when the host activity is a FlipboardActivity; the state
                // handling runs either way.
                FLToast.showSuccess(activity, context?.getString(R.string.follow_success))
            }
            EventBus.getDefault().post(FollowUserEvent(comment.fl_uid, true, this))
        } else {
            val activity = activity
            if (activity is FlipboardActivity) {
                FLToast.showFailure(activity, context?.getString(R.string.follow_fail))
            }
            FollowManager.setFollowing(comment.fl_uid, false)
            refreshAdapter()
        }
    }

    /**
     * Mirrors showFollowResult for unfollowing: success posts the event, and failure marks the
     * user as followed again.
     */
    private fun showCancelFollowResult(success: Boolean, comment: InfluencerCircleResponse.CircleItem.InfluencerComment) {
        if (success) {
            val activity = activity
            if (activity is FlipboardActivity) {
                FLToast.showSuccess(activity, context?.getString(R.string.cancel_follow_success))
            }
            EventBus.getDefault().post(FollowUserEvent(comment.fl_uid, false, this))
        } else {
            val activity = activity
            if (activity is FlipboardActivity) {
                FLToast.showFailure(activity, context?.getString(R.string.cancel_follow_fail))
            }
            FollowManager.setFollowing(comment.fl_uid, true)
            refreshAdapter()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Missing arguments fall back to empty strings, so the request still goes out with an
        // empty circle id.
        this.circleId = arguments?.getString("intent_circle_id") ?: ""
        this.navFrom = arguments?.getString("intent_nav_from") ?: ""
        return inflater.inflate(R.layout.circle_fragment_layout, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        view.findViewById<FrameLayout>(flipboard.app.R.id.btn_back_click_wrapper).setOnClickListener {
            activity?.finish()
        }
        // The title starts hidden; toolScrollListener shows it once the list scrolls down.
        view.findViewById<TextView>(flipboard.app.R.id.tv_tool_name).visibility = View.GONE
        val layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(flipboard.app.R.id.rv_circle).layoutManager = layoutManager
        view.findViewById<RecyclerView>(flipboard.app.R.id.rv_circle).adapter = adapter
        view.findViewById<RecyclerView>(flipboard.app.R.id.rv_circle).addOnScrollListener(scrollListener)
        view.findViewById<RecyclerView>(flipboard.app.R.id.rv_circle).addOnScrollListener(toolScrollListener)
        // A refresh while a load is running is dropped, and its spinner is cleared when that
        // earlier load ends.
        view.findViewById<SwipeRefreshLayout>(flipboard.app.R.id.circle_swipe_refresh).setOnRefreshListener {
            loadCircle("", true)
        }

        // The full-page loading view shown here is hidden by onCompleted or onError.
        loadCircle("", true)
        val loadingPage = view.findViewById<View>(flipboard.app.R.id.loadingPage)
        loadingPage?.visibility = View.VISIBLE
    }

    fun loadCircle(pageKey: String, firstPage: Boolean) {
        // One request at a time; the flag is cleared only when the request ends, so a refresh or scroll
        // during a fetch is dropped rather than queued.
        if (loading) {
            return
        }

        loading = true
        // The network call runs on the io scheduler, and results arrive on the main thread, so
        // items and views are changed only there.
        circleSubscription = FlapClient.getApi().influencerCircle(pageKey, 20, circleId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : ObserverAdapter<InfluencerCircleResponse>() {
            override fun onNext(circle: InfluencerCircleResponse) {
                getLog().debug("CircleFragment:加载数据成功了" + circle)
                // The cursor is replaced on every response, first page included, so a refresh
                // restarts paging from the new key.
                this@CircleFragment.pageKey = circle.pageKey
                // A first-page response replaces the whole list and puts the meta header at index
                // 0, ahead of the items.
                if (firstPage) {
                    items.clear()
                    items.add(circle.meta)
                    // This needs the view to still exist; onDestroyView cancels this request when
                    // the view goes away.
                    view!!.findViewById<TextView>(flipboard.app.R.id.tv_tool_name).text = circle.meta.name
                    if (!entered) {
                        val event = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.vcomment_circle)
                        event.set(UsageEvent.CommonEventData.circle_id, circle.meta.id)
                        event.set(UsageEvent.CommonEventData.circle_name, circle.meta.name)
                        event.set(UsageEvent.CommonEventData.nav_from, navFrom)
                        event.submit()

                        entered = true
                    }
                }
                // Later pages are appended after what is already loaded, with no check for
                // duplicates.
                items.addAll(circle.items)
                adapter.notifyDataSetChanged()
            }

            override fun onCompleted() {
                super.onCompleted()
                // Loading is released and both spinners are hidden when the request ends, whether
                // it completes or fails.
                loading = false
                view?.findViewById<SwipeRefreshLayout>(flipboard.app.R.id.circle_swipe_refresh)?.setRefreshing(false)
                view?.findViewById<View>(flipboard.app.R.id.loadingPage)?.visibility = View.GONE
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                loading = false
                view?.findViewById<SwipeRefreshLayout>(flipboard.app.R.id.circle_swipe_refresh)?.setRefreshing(false)
                view?.findViewById<View>(flipboard.app.R.id.loadingPage)?.visibility = View.GONE
            }
        })
    }

    /**
     * A successful response is only logged. On error, revertLike gets the like value that was
     * sent.
     */
    private fun likeCommentary(commentId: String, url: String, like: Boolean) {
        FlapClient.likeCommentary(url, commentId, like, LikeCommentaryFrom.DA_V_CIRCLE).subscribe(Action1 { response ->
            getLog().debug("likeCommentary =" + response)
        }, Action1 { throwable ->
            throwable.printStackTrace()
            revertLike(commentId, like)
        })
    }

    /**
     * A comment is reverted only while its state still equals the value sent. If like=true failed
     * but the user has already unliked again, isLiked is false, so nothing changes and the count
     * is not adjusted twice. Every comment of every item is checked, not just the first.
     */
    private fun revertLike(commentId: String, like: Boolean) {
        for (element in items) {
            if (element is InfluencerCircleResponse.CircleItem) {
                for (comment in element.influencerComments) {
                    if (comment.fl_commentId == commentId && comment.isLiked == like) {
                        comment.isLiked = !like
                        comment.likes += if (like) -1 else 1
                    }
                }
            }
        }
        refreshAdapter()
    }

    /**
     * Rebinds the whole list; none of the changes here report single-item positions.
     */
    fun refreshAdapter() {
        adapter.notifyDataSetChanged()
    }

    // Loads the next page once the list has come to rest at its last item
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Uses the fragment's own view rather than the callback's parameter; both refer to
                // rv_circle.
                val recyclerView = view!!.findViewById<RecyclerView>(flipboard.app.R.id.rv_circle)
                val layoutManager = recyclerView.layoutManager
                var lastVisibleItem = 0

                if (layoutManager is GridLayoutManager) {
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                } else if (layoutManager is LinearLayoutManager) {
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                }
                if (layoutManager != null && layoutManager.childCount > 0) {
                    // Example: 21 items, 6 rows on screen, last visible position 20 gives 20 >= 20
                    // and 21 > 6, so the next page loads. When every item fits on screen,
                    // itemCount > childCount fails and no load happens.
                    if (lastVisibleItem >= layoutManager.itemCount - 1 && layoutManager.itemCount > layoutManager.childCount) {
                        // Repeated idle events at the bottom are harmless because loadCircle
                        // ignores calls while a load is running.
                        loadCircle(pageKey, false)
                        getLog().debug("进行加载更多操作")
                    }
                }
            }
        }
    }

    // Shows the circle name in the toolbar once the list has scrolled past 62dp
    private val toolScrollListener = object : RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

            // The offset is in pixels, so the 62dp threshold is converted before comparing.
            if (getScrollOffset() > AndroidUtil.dpToPx(context, 62f)) {
                view!!.findViewById<TextView>(flipboard.app.R.id.tv_tool_name).visibility = View.VISIBLE
            } else {
                view!!.findViewById<TextView>(flipboard.app.R.id.tv_tool_name).visibility = View.GONE
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        view!!.findViewById<RecyclerView>(flipboard.app.R.id.rv_circle).removeOnScrollListener(scrollListener)
        view!!.findViewById<RecyclerView>(flipboard.app.R.id.rv_circle).removeOnScrollListener(toolScrollListener)
        EventBus.getDefault().unregister(this)
        circleSubscription?.unsubscribe()
        // The cancelled request will never reach onCompleted or onError, so the flag is cleared
        // here; otherwise a recreated view could never load.
        loading = false
    }

    /**
     * Estimates the scrolled distance by assuming every row above is as tall as the first visible
     * row. Example: position 3, row height 200 and top -50 give 3 * 200 - (-50) = 650.
     */
    fun getScrollOffset(): Int {
        val recyclerView = view!!.findViewById<RecyclerView>(flipboard.app.R.id.rv_circle)
        val lm = recyclerView.layoutManager as LinearLayoutManager
        val position = lm.findFirstVisibleItemPosition()
        val itemView = lm.findViewByPosition(position)
        val itemHeight = itemView.height
        return position * itemHeight - itemView.top
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun likeCommentaryEvent(event: LikeCommentaryEvent) {
        // Events from this screen's source are skipped because its like callback already changed
        // the state locally.
        if (event.likeCommentaryFrom == LikeCommentaryFrom.DA_V_CIRCLE) {
            return
        }
        for (element in items) {
            // Only each item's first influencer comment is compared, and the first matching item
            // ends the search.
            if (element is InfluencerCircleResponse.CircleItem && element.influencerComments.isNotEmpty() && element.influencerComments[0].fl_commentId == event.commentaryId) {
                val item = element.influencerComments[0]
                // A change is applied only when the event's state differs from the local one, so a
                // repeated event does not count the like twice.
                if (event.liked && !item.isLiked) {
                    item.isLiked = true
                    item.likes += 1
                    refreshAdapter()
                    return
                } else if (!event.liked && item.isLiked) {
                    item.isLiked = false
                    item.likes -= 1
                    refreshAdapter()
                    return
                }
                return
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun followUser(event: FollowUserEvent) {
        // Events posted by this instance are skipped. Others only redraw the list; FollowManager
        // is not changed here.
        if (event.followUserInterface == this) {
            return
        }
        refreshAdapter()
    }
}
