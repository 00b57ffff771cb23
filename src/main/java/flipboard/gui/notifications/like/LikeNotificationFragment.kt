/*
 * Shows the paged list of like notifications and lets the user delete them all. fetchNotifications
 * is the single loading path. The first page is requested with an empty key, replacing the list,
 * on view creation and on swipe-to-refresh. Later pages are requested with the stored lastItemKey
 * when scrolling stops at the end of the list. Each page is appended to items, the same list the
 * adapter reads, and the loading flag allows one request at a time. showDeleteConfirmDialog asks
 * the server to delete all like notifications and empties the list once the response reports
 * success.
 */
package flipboard.gui.notifications.like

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
import flipboard.app.DeepLinkRouter
import flipboard.app.R
import flipboard.event.ClearNotificationDataEvent
import flipboard.gui.FLTextView
import flipboard.gui.dialog.FLAlertDialogFragment
import flipboard.gui.dialog.FLDialogAdapter
import flipboard.model.NotificationCommentSupportResponse
import flipboard.service.FlapClient
import flipboard.toolbox.rx.ObserverAdapter
import flipboard.util.ActivityUtil
import flipboard.util.toaster
import org.greenrobot.eventbus.EventBus
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class LikeNotificationFragment : FlipboardPageFragment() {

    /**
     * Shared by reference with likeAdapter, so every change here must be followed by a notify call
     * on likeAdapter.
     */
    val items = arrayListOf<NotificationCommentSupportResponse.Item>()

    /**
     * A row tap goes to itemClick. An avatar tap opens the sender's profile with the uid the
     * holder passes.
     */
    val likeAdapter = LikeAdapter(items, {
        itemClick(it)
    }, {
        ActivityUtil.openBigVProfile(context, it, "notification")
    })

    /**
     * Paging cursor from the last successful response. While it is empty, the scroll listener
     * requests no further page.
     */
    var lastItemKey = ""

    /**
     * Set from the start of a request until onCompleted or onError. fetchNotifications returns
     * early while it is set, so overlapping scroll and refresh calls are dropped, not queued.
     */
    var loading = false

    private val myScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                val rvCards = requireView().findViewById<RecyclerView>(R.id.rv_like_list)
                val layoutManager = rvCards.layoutManager
                var lastVisibleItemPosition = 0
                // GridLayoutManager extends LinearLayoutManager, so both branches call the same
                // method. Any other manager leaves the position at 0.
                if (layoutManager is GridLayoutManager) {
                    lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                } else if (layoutManager is LinearLayoutManager) {
                    lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                }

                // Example: with 20 items and 8 attached children, last visible position 19 ≥ 19
                // and 20 > 8, so the next page is requested. If all 20 rows fit on screen,
                // itemCount is not greater than childCount and nothing is fetched.
                if (layoutManager!!.childCount > 0 && lastVisibleItemPosition >= layoutManager.itemCount - 1 && layoutManager.itemCount > layoutManager.childCount) {
                    if (lastItemKey.isNotEmpty() && !loading) {
                        fetchNotifications(lastItemKey, false)
                        // The toast is shown only when a page request is sent.
                        toaster().apply { setText("进行加载更多操作") }.show()
                    }
                }
            }
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rv_like_list).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.rv_like_list).adapter = likeAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_like_list).addOnScrollListener(myScrollListener)
        // Refresh and first load both start from an empty key with isClearData true, so old rows
        // are replaced, not appended to.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener {
            fetchNotifications("", true)
        }
        fetchNotifications("", true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<RecyclerView>(R.id.rv_like_list).removeOnScrollListener(myScrollListener)
    }

    private fun fetchNotifications(lastItemKey: String, isClearData: Boolean) {
        if (loading) return
        loading = true

        // The request runs on an IO thread and results arrive on the main thread, where items and
        // the views may be touched.
        FlapClient.getNetwork().notificationsComment(lastItemKey, "like")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ObserverAdapter<NotificationCommentSupportResponse>() {
                override fun onNext(response: NotificationCommentSupportResponse) {
                    // An unsuccessful response changes neither the key nor the list, but
                    // onCompleted still runs and clears loading.
                    if (response.success) {
                        // Qualified with this@ because the parameter lastItemKey shadows the
                        // field.
                        this@LikeNotificationFragment.lastItemKey = response.itemKey

                        if (isClearData) {
                            items.clear()
                        }
                        items.addAll(response.result)
                        likeAdapter.notifyDataSetChanged()
                    }
                }

                override fun onError(e: Throwable) {
                    loading = false
                    // On error the list, cursor and empty view stay unchanged; only the flag and
                    // the refresh spinner are reset.
                    view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing = false
                }

                override fun onCompleted() {
                    // Cleared here and in onError, so later fetches can run.
                    loading = false
                    // The as? cast yields null when there is no activity or it is another type,
                    // and the comparison with false then skips the call.
                    if ((activity as? NotificationActivity)?.isFinishing == false) {
                        (activity as NotificationActivity).hideLoadingPage()
                    }
                    // The empty view is decided from the whole list after each completed request,
                    // so an empty first page shows the no-message text.
                    if (items.isEmpty()) {
                        showEmptyView()
                    } else {
                        hideEmptyView()
                    }
                    view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing = false

                    likeAdapter.notifyDataSetChanged()
                }
            })
    }

    private fun itemClick(item: NotificationCommentSupportResponse.Item) {
        // The checkComment result supplies disableReply, which goes into the bundle with the item
        // id and text. Errors are only printed, so a failed check opens nothing.
        FlapClient.checkComment(item.rootId, item.id, item.statusId)
            .subscribe({
                val actionUrl = item.actionURL
                val bundle = Bundle()
                bundle.putString("extra.id", item.id)
                bundle.putString("extra.title", item.text)
                bundle.putBoolean("extra.disable.reply", it.disableReply)
                DeepLinkRouter
                    .openActionURL(actionUrl, "notification", bundle)
            }) { t ->
                t.printStackTrace()
            }
    }

    fun showDeleteConfirmDialog() {
        val fragment = FLAlertDialogFragment()
        fragment.setTitle("删除确认")
        fragment.setMessage("删除后，列表中的通知信息将不可恢复。")
        fragment.setPositiveText("删除")
        fragment.setNegativeText("取消")

        fragment.setResponse(object : FLDialogAdapter() {
            // The delete request starts on the positive button, 删除.
            override fun onPositiveClicked(dialog: DialogFragment) {
                FlapClient.getNetwork().deleteNotificationsComment("like")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : ObserverAdapter<NotificationCommentSupportResponse>() {
                        // Set in onNext and read in onCompleted. A failed request ends in onError
                        // instead, so deleted stays false and nothing is cleared.
                        var deleted = false

                        override fun onNext(response: NotificationCommentSupportResponse) {
                            deleted = response.success
                        }

                        override fun onCompleted() {
                            super.onCompleted()
                            if (!deleted) return
                            // The local list is cleared on completion when the response reports success,
                            // and other screens are told through ClearNotificationDataEvent.
                            items.clear()
                            likeAdapter.notifyDataSetChanged()
                            EventBus.getDefault().post(ClearNotificationDataEvent())
                            if (items.isEmpty()) {
                                showEmptyView()
                            } else {
                                hideEmptyView()
                            }
                        }
                    })
            }
        })

        fragment.show(
            fragmentManager!!,
            "delete_confirm"
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without a parent, so layout params on the layout file's root are not applied
        // against the container.
        return inflater.inflate(flipboard.cn.R.layout.notifications_like_fragment_layout, null)
    }

    fun showEmptyView() {
        val noMsgTv = view?.findViewById<FLTextView>(R.id.tv_no_message)
        // Each call is null-chained, so nothing happens once the fragment has lost its view or
        // context.
        noMsgTv?.text = context?.resources?.getString(flipboard.cn.R.string.no_message_text)
        noMsgTv?.visibility = View.VISIBLE
    }

    fun hideEmptyView() {
        view?.findViewById<FLTextView>(R.id.tv_no_message)?.visibility = View.GONE
    }
}
