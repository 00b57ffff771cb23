/*
 * Shows a paged list of follow notifications, fetched from FlapClient on an IO thread and handled
 * on the main thread. The fragment owns the items list that FollowAdapter also reads, and
 * loadNotifications fills it. A first load or pull-to-refresh passes an empty key and resets the
 * list, while the scroll listener passes the stored itemKey to append the next page. The loading
 * flag lets one request run at a time and is cleared on completion or error. A confirm dialog can
 * delete the follow notifications on the server, then empties the list and posts
 * ClearNotificationDataEvent.
 */
package flipboard.gui.notifications.follow

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import flipboard.activities.FlipboardPageFragment
import flipboard.activities.NotificationActivity2 as NotificationActivity
import flipboard.cn.R
import flipboard.event.ClearNotificationDataEvent
import flipboard.gui.FLTextView
import flipboard.gui.dialog.FLAlertDialogFragment
import flipboard.gui.dialog.FLDialogAdapter
import flipboard.model.NotificationCommentSupportResponse
import flipboard.service.FlapClient
import flipboard.toolbox.rx.ObserverAdapter
import flipboard.util.ActivityUtil
import flipboard.util.logger

import org.greenrobot.eventbus.EventBus

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class FollowNotificationFragment : FlipboardPageFragment() {

    var loading = false
    val items = ArrayList<NotificationCommentSupportResponse.Item>()
    /**
     * The adapter reads this fragment's items list. Tapping an avatar opens that user's profile
     * with the source "notification".
     */
    val followAdapter = FollowAdapter(items) { userId ->
        ActivityUtil.openBigVProfile(context, userId, "notification")
    }
    /**
     * Holds the paging key from the last successful response. While it is empty, the scroll
     * listener requests no further pages.
     */
    var itemKey = ""

    val myScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // The check runs once scrolling has stopped, not on every scroll step.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                val recyclerView = requireView().findViewById<RecyclerView>(R.id.rv_follow_list)
                val layoutManager = recyclerView.layoutManager!!
                var lastItem = 0
                // GridLayoutManager extends LinearLayoutManager, so both branches read the same
                // position. Any other layout manager leaves lastItem at 0.
                when (layoutManager) {
                    is GridLayoutManager -> {
                        lastItem = layoutManager.findLastVisibleItemPosition()
                    }

                    is LinearLayoutManager -> {
                        lastItem = layoutManager.findLastVisibleItemPosition()
                    }
                }
                if (layoutManager.childCount > 0) {
                    // Loads more only when the last row is visible and the list is longer than
                    // what is on screen. For example, with 20 items and 8 rows shown, lastItem 19
                    // passes because 19 >= 19 and 20 > 8. A 6-item list that fits on screen never
                    // pages.
                    if (lastItem >= layoutManager.itemCount - 1 && layoutManager.itemCount > layoutManager.childCount) {
                        if (itemKey.length > 0) {
                            loadNotifications(itemKey, false)
                        }
                        logger.log("进行加载更多操作")

                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the scroll listener so it is not left on the list after the view is torn down.
        requireView().findViewById<RecyclerView>(R.id.rv_follow_list).apply {
            removeOnScrollListener(myScrollListener)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Sets up the list and its adapter before the first load, so the results have somewhere to
        // appear.
        requireView().findViewById<RecyclerView>(R.id.rv_follow_list).apply {
            layoutManager = LinearLayoutManager(this@FollowNotificationFragment.context)
            adapter = followAdapter
            addOnScrollListener(myScrollListener)
        }
        // Pull-to-refresh reloads from the first page and replaces the list.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                loadNotifications("", true)
            }
        })
        // Initial load, with the same empty key and reset as a refresh.
        loadNotifications("", true)
    }

    /**
     * key is the paging key and is empty for the first page. With reset true the list is cleared
     * before the new page is added; with false the page is appended, as the scroll listener does.
     */
    fun loadNotifications(key: String, reset: Boolean) {
        if (loading) {
            return
        }
        loading = true
        FlapClient.getClient().notificationsComment(key, "follow")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ObserverAdapter<NotificationCommentSupportResponse>() {
                override fun onNext(response: NotificationCommentSupportResponse) {
                    // A failed response leaves the list and itemKey as they were.
                    if (response.success) {
                        itemKey = response.itemKey
                        if (reset) {
                            items.clear()
                        }
                        items.addAll(response.result)
                        followAdapter.notifyDataSetChanged()
                    }
                }

                // Clears the flag so a later refresh or scroll can retry, and stops the refresh
                // spinner. The null-safe lookup is needed because view is null once the fragment's
                // view is gone.
                override fun onError(e: Throwable) {
                    loading = false
                    view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing = false
                }

                override fun onCompleted() {
                    // Clears the flag on completion; onError clears it when the stream fails.
                    loading = false
                    // Hides the host's loading page only when the host is a NotificationActivity
                    // that is not finishing.
                    if (activity is NotificationActivity) {
                        if (activity != null && !activity!!.isFinishing) {
                            (activity as NotificationActivity).hideLoadingPage()
                        }
                    }
                    // Sets the empty message from the list's state after this request, including
                    // when the response was unsuccessful.
                    if (items.isEmpty()) {
                        // 列表为空
                        showEmptyView()
                    } else {
                        view?.findViewById<FLTextView>(R.id.tv_empty)?.visibility = View.GONE
                    }
                    view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing = false
                    followAdapter.notifyDataSetChanged()
                }
            })
    }

    /**
     * Inflates without a parent. The layout must contain rv_follow_list, swipe_refresh_layout and
     * tv_empty, which the other methods look up.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.notifications_follow_fragment_layout, null)
    }

    /**
     * Builds a confirm dialog with 删除 and 取消 buttons. Only the positive button has a handler here.
     */
    fun showDeleteConfirmDialog() {
        FLAlertDialogFragment().apply {
            title = "删除确认"
            message = "删除后，列表中的通知信息将不可恢复。"
            positiveText = "删除"
            negativeText = "取消"
            response = object : FLDialogAdapter() {
                override fun onPositiveClicked(dialog: DialogFragment) {
                    // The delete request goes out when the positive button, 删除, is pressed.
                    FlapClient.getClient().deleteNotificationsComment("follow")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : ObserverAdapter<NotificationCommentSupportResponse>() {
                            // Records whether the delete succeeded, so onCompleted can read it
                            // later.
                            var deleted = false

                            override fun onNext(response: NotificationCommentSupportResponse) {
                                deleted = response.success
                            }

                            // The local list is cleared only when the stream completes, not in
                            // onNext, and only when the response reported success.
                            override fun onCompleted() {
                                super.onCompleted()
                                if (!deleted) return
                                this@FollowNotificationFragment.items.clear()
                                followAdapter.notifyDataSetChanged()
                                // Tells other subscribers that the notification data was cleared.
                                EventBus.getDefault().post(ClearNotificationDataEvent())
                                if (items.isEmpty()) {
                                    // 列表为空
                                    showEmptyView()
                                } else {
                                    hideEmptyView()
                                }
                            }
                        })
                }
            }
            // Shows the dialog with the tag delete_confirm. fragmentManager must be non-null, so
            // the fragment has to be attached.
            show(this@FollowNotificationFragment.fragmentManager!!, "delete_confirm")
        }
    }

    /**
     * Sets tv_empty's text from no_message_text and makes it visible. Does nothing when the
     * fragment has no view.
     */
    fun showEmptyView() {
        val currentEmptyView = view?.findViewById<FLTextView>(R.id.tv_empty)
        currentEmptyView?.let {
            it.text = context?.resources?.getString(R.string.no_message_text)
        }
        val emptyTextView = view?.findViewById<FLTextView>(R.id.tv_empty)
        emptyTextView?.apply { visibility = View.VISIBLE }
    }

    fun hideEmptyView() {
        view?.findViewById<FLTextView>(R.id.tv_empty)?.apply {
            visibility = View.GONE
        }
    }
}
