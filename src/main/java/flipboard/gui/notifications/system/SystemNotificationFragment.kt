/*
 * Shows the paged list of system notifications with pull-to-refresh and lets the user delete all
 * of them after a confirm dialog. loadComments fetches a page by key. An empty key with refresh
 * set replaces the list, while the scroll listener passes the stored itemKey to append the next
 * page when the last row is reached. items is the same list the adapter reads, so each change to
 * it is followed by notifyDataSetChanged. The empty view is updated after each load or delete.
 */
package flipboard.gui.notifications.system

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bytedance.applog.tracker.Tracker
import flipboard.activities.FlipboardPageFragment
import flipboard.activities.NotificationActivity2 as NotificationActivity
import flipboard.app.R as AppR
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

class SystemNotificationFragment : FlipboardPageFragment() {

    var isLoading = false

    val items = ArrayList<NotificationCommentSupportResponse.Item>()
    /**
     * Built without a click callback, so rows rely only on their own click handling.
     */
    var adapter: SystemAdapter = SystemAdapter(items)
    /**
     * Paging key from the last successful response; while it is empty, scrolling to the end
     * requests nothing.
     */
    var itemKey = ""

    private val myScrollListenner = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // The list is looked up again on each idle event; the !! relies on onViewCreated
                // having set a layout manager.
                val layoutManager = requireView().findViewById<RecyclerView>(AppR.id.rv_system_list).layoutManager!!
                var lastVisibleItem = 0
                // GridLayoutManager extends LinearLayoutManager, so both branches call the same
                // method; any other manager leaves lastVisibleItem at 0.
                when (layoutManager) {
                    is GridLayoutManager -> {
                        lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                    }
                    is LinearLayoutManager -> {
                        lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                    }
                }
                if (layoutManager.childCount <= 0) return
                // Loads more only when the final item is visible and the list is longer than the
                // rows on screen. Example: 20 items, 8 on screen and last visible 19 triggers a
                // load, while 5 items all on screen do not.
                if (lastVisibleItem >= layoutManager.itemCount - 1 && layoutManager.itemCount > layoutManager.childCount) {
                    val shouldRefresh = itemKey.isNotEmpty()
                    if (shouldRefresh) {
                        loadComments(itemKey, false)
                    }
                    // The debug line is written whenever the end is reached, even when no request
                    // is made.
                    logger.debug("进行加载更多操作")
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.notifications_system_layout, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The manager is set before the listener is added, because the listener dereferences it
        // with !!.
        requireView().findViewById<RecyclerView>(AppR.id.rv_system_list).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(AppR.id.rv_system_list).adapter = adapter
        requireView().findViewById<RecyclerView>(AppR.id.rv_system_list).addOnScrollListener(myScrollListenner)
        requireView().findViewById<SwipeRefreshLayout>(AppR.id.refresh_layout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                loadComments("", true)
            }
        })
        // The first load uses an empty key with refresh, the same call the pull-to-refresh
        // listener makes.
        loadComments("", true)

        requireView().findViewById<TextView>(AppR.id.tv_feedback).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Tracker.onClick(v)
                // The feedback label opens a web page through ActivityUtil.
                ActivityUtil.openTucaoWebView(context, "https://support.qq.com/product/PRODUCT_ID")
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<RecyclerView>(AppR.id.rv_system_list).removeOnScrollListener(myScrollListenner)
    }

    //加载评论
    private fun loadComments(key: String, refresh: Boolean) {
        // The flag drops overlapping requests, such as a pull-to-refresh during a page load; it is
        // reset in onCompleted or onError.
        if (isLoading) return
        isLoading = true
        // The request runs on the io scheduler and its callbacks run on the main thread, where
        // views and items are touched.
        FlapClient.network.notificationsComment(key, "system")
            .subscribeOn(rx.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ObserverAdapter<NotificationCommentSupportResponse>() {
                override fun onNext(response: NotificationCommentSupportResponse) {
                    // An unsuccessful response changes nothing, and itemKey keeps its old value.
                    // On refresh, items is cleared only once new data has arrived, so a refresh
                    // that fails keeps the old rows.
                    if (response.success) {
                        itemKey = response.itemKey
                        if (refresh) {
                            items.clear()
                        }
                        items.addAll(response.result)
                        adapter.notifyDataSetChanged()
                    }
                }

                override fun onCompleted() {
                    isLoading = false
                    // The host's loading page is hidden only when the host is
                    // NotificationActivity2 and it is not finishing.
                    if (activity is NotificationActivity && (activity?.isFinishing == false)) {
                        (activity as NotificationActivity).hideLoadingPage()
                    }

                    // After each completed load, the empty view follows whether items is empty.
                    if (items.isEmpty()) {
                        showEmptyView()
                    } else {
                        view?.findViewById<FLTextView>(AppR.id.empty_view)?.visibility = View.GONE
                    }

                    view?.findViewById<SwipeRefreshLayout>(AppR.id.refresh_layout)?.isRefreshing = false
                    adapter.notifyDataSetChanged()
                }

                // On error, only the flag and the refresh spinner are reset; the loading page and
                // empty view stay as they were.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    isLoading = false
                    view?.findViewById<SwipeRefreshLayout>(AppR.id.refresh_layout)?.isRefreshing = false
                }
            })
    }

    fun showEmptyView() {
        view?.findViewById<FLTextView>(AppR.id.empty_view)?.text =
            context?.resources?.getString(R.string.no_message_text)
        view?.findViewById<FLTextView>(AppR.id.empty_view)?.visibility = View.VISIBLE
    }

    /**
     * Used after a delete when items is not empty.
     */
    fun hideEmptyView() {
        view?.findViewById<FLTextView>(AppR.id.empty_view)?.visibility = View.GONE
    }

    /**
     * Asks for confirmation and then deletes all system notifications on the server, clearing the
     * local list only if the server reports success.
     */
    fun showDeleteConfirmDialog() {
        FLAlertDialogFragment().apply {
            title = "删除确认"
            message = "删除后，列表中的通知信息将不可恢复。"
            positiveText = "删除"
            negativeText = "取消"
            setResponse(object : FLDialogAdapter() {
                override fun onPositiveClicked(dialog: DialogFragment) {
                    // The delete request starts when the positive button, 删除, is pressed.
                    FlapClient.network.deleteNotificationsComment("system")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : ObserverAdapter<NotificationCommentSupportResponse>() {
                            // Set from the response's success flag; onCompleted acts only when it
                            // is true.
                            private var deleted = false

                            override fun onCompleted() {
                                super.onCompleted()
                                if (!deleted) return
                                // The local list is cleared and ClearNotificationDataEvent is
                                // posted on completion, only when the response reported success.
                                this@SystemNotificationFragment.items.clear()
                                this@SystemNotificationFragment.adapter.notifyDataSetChanged()
                                EventBus.getDefault().post(ClearNotificationDataEvent())
                                // items was cleared just above, so this always takes the
                                // showEmptyView branch.
                                if (items.isEmpty()) {
                                    showEmptyView()
                                } else {
                                    hideEmptyView()
                                }
                            }

                            override fun onNext(response: NotificationCommentSupportResponse) {
                                deleted = response.success
                            }
                        })
                }
            })
            // fragmentManager!! throws if the fragment is not attached when the dialog is shown.
            show(this@SystemNotificationFragment.fragmentManager!!, "delete_confirm")
        }
    }
}
