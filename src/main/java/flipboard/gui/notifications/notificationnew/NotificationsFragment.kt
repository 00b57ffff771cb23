/*
 * Shows the notification list with a pull-to-refresh and scroll-triggered paging.
 * NotificationDataManager observables are observed on the main thread and handed to updateItems,
 * which drops invalid items and then either replaces or appends to the adapter's backing list,
 * grouped under time headers. The adapter's mutable list is the shared state that every path edits
 * in place before notifying. onCreateView must assign the lateinit views and call setupList before
 * loadInitialData, because the load callbacks use emptyView and the adapter.
 */
package flipboard.gui.notifications.notificationnew

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import flipboard.activities.FlipboardPageFragment
import flipboard.activities.NotificationActivity2 as NotificationActivity
import flipboard.cn.R
import flipboard.event.ClearNotificationDataEvent
import flipboard.gui.dialog.FLAlertDialogFragment
import flipboard.gui.dialog.FLDialogAdapter
import flipboard.gui.view.LoadMoreRecyclerView
import flipboard.model.NotificationHeaderItem
import flipboard.model.NotificationItem
import flipboard.model.NotificationItemWrapper
import flipboard.service.NotificationDataManager
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.FlipboardUtil
import flipboard.util.Log
import flipboard.util.toHeaderTime

import org.greenrobot.eventbus.EventBus

import rx.android.schedulers.AndroidSchedulers

class NotificationsFragment : FlipboardPageFragment() {
    /**
     * Paging starts once the last visible position plus this distance exceeds the item count; for
     * example, with 30 rows and position 21 visible, 31 > 30 triggers a fetch.
     */
    private val prefetchDistance = 10
    private lateinit var emptyView: TextView
    private lateinit var list: LoadMoreRecyclerView
    private lateinit var refreshView: SwipeRefreshLayout
    /**
     * Keeps scroll callbacks from starting overlapping fetchMore calls; it is cleared when no
     * observable is returned or when a response arrives.
     */
    private var isFetchingMore = false
    private val log = Log.getLog("NotificationsFragment", FlipboardUtil.isDebug())

    override fun onResumeFlip(visible: Boolean) {
        super.onResumeFlip(visible)

        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.general)
            .set(UsageEvent.CommonEventData.type, "notification_list")
            .submit()
    }

    /**
     * The LinkedHashMap keeps header times in first-seen order, so groups follow the input order.
     * A header row is added only when the adapter does not already show that time, so a page that
     * continues the last shown group is appended without a second header. Keys are parsed back
     * with toLong, so toHeaderTime must produce the decimal text of a number.
     */
    private fun groupNotificationsByTime(list: List<NotificationItem>): MutableList<NotificationItemWrapper> {
        val itemMap = LinkedHashMap<String, MutableList<NotificationItem>>()
        list.forEach {
            val headerTime = it.createdDate.toHeaderTime().toString()
            itemMap[headerTime] = itemMap[headerTime].orEmpty().toMutableList().apply { add(it) }
        }
        val result = mutableListOf<NotificationItemWrapper>()
        // On a full reload, updateItems clears the adapter list before this call, so this is empty
        // and every group gets a header.
        val timesOfShownItems =
            (this.list.adapter as? NotificationsNewAdapter)?.getItems()?.filter { it.headerItem != null }
                ?.map { it.headerItem?.time } ?: emptyList()
        itemMap.keys.forEach {
            val items = itemMap[it]?.map { item -> NotificationItemWrapper(null, item) }
            if (items != null) {
                // 当前timestamp对应的headerItem不存在时再添加
                if (!timesOfShownItems.contains(it.toLong())) {
                    result.add(
                        NotificationItemWrapper(
                            NotificationHeaderItem(it.toLong()), null
                        )
                    )
                    // Only a group that opens with a new header marks its first row to show the
                    // icon.
                    if (items.isNotEmpty()) {
                        // 每个组的第一个item显示头像
                        items[0].isShowIcon = true
                    }
                }
                result.addAll(items)
            }
        }
        return result
    }

    /**
     * The load-more callback reuses this layout manager so that tryFetchMore reads the same
     * visible positions.
     */
    private fun setupList(view: LoadMoreRecyclerView) {
        view.adapter = NotificationsNewAdapter()
        val layoutManager = LinearLayoutManager(context)
        view.layoutManager = layoutManager
        view.setLoadMoreCallback {
            tryFetchMore(layoutManager)
        }
    }

    /**
     * On confirm, the stored data and the adapter list are cleared, other listeners are told
     * through the event bus, and the empty text is shown. fragmentManager!! throws if the fragment
     * is not attached.
     */
    fun showDeleteConfirmDialog() {
        FLAlertDialogFragment().apply {
            setTitle("删除确认")
            setMessage("删除后，列表中的通知信息将不可恢复。")
            setPositiveText("删除")
            setNegativeText("取消")
            setResponse(object : FLDialogAdapter() {
                override fun onPositiveClicked(fragment: DialogFragment) {
                    // The data is cleared when the positive button, 删除, is pressed.
                    NotificationDataManager.instance.clearAllNotifications()
                    (list.adapter as? NotificationsNewAdapter)?.apply {
                        getItems().clear()
                        notifyDataSetChanged()
                    }
                    EventBus.getDefault().post(ClearNotificationDataEvent())
                    showEmptyView()
                }
            })
        }.show(fragmentManager!!, "delete_confirm")
    }

    /**
     * Only shows the text; the load and refresh callbacks hide it again.
     */
    fun showEmptyView() {
        val emptyText = context?.resources?.getString(R.string.no_message_text)
        emptyView.text = emptyText
        emptyView.visibility = View.VISIBLE
    }

    private fun tryFetchMore(layoutManager: LinearLayoutManager) {
        if (layoutManager.findLastVisibleItemPosition() + prefetchDistance > list.adapter!!.itemCount && !isFetchingMore) {
            log.debug("tryFetchMore really starts")
            isFetchingMore = true
            val observable = NotificationDataManager.instance.fetchMore()
            // A null observable means there is nothing more to fetch, and the flag is reset so
            // that later scrolls can try again.
            if (observable == null) {
                isFetchingMore = false
                log.debug("tryFetchMore finishes reaching the end")
            } else {
                observable.observeOn(AndroidSchedulers.mainThread())?.subscribe { response ->
                    isFetchingMore = false
                    log.debug("tryFetchMore finishes")
                    response?.result?.let {
                        updateItems(it, false)
                    }
                }
            }
        }
    }

    /**
     * isNewData true replaces the whole list (refresh and initial load); false appends a page,
     * skipping items already shown. Invalid items are removed first in both cases.
     */
    private fun updateItems(list: List<NotificationItem>, isNewData: Boolean = true) {
        (activity as? NotificationActivity)?.let {
            if (!it.isFinishing) {
                it.hideLoadingPage()
            }
        }
        // Remove invalid items
        val updatedList = mutableListOf<NotificationItem>()
        list.forEach {
            if (it.isValid()) {
                updatedList.add(it)
            }
        }
        val currentItems = (this.list.adapter as NotificationsNewAdapter).getItems()
        if (isNewData) {
            currentItems.clear()
            currentItems.addAll(groupNotificationsByTime(updatedList))
        } else {
            // Only add the not-shown items
            val shownItemIDs = currentItems.map { it.item }
            val notShownItems = mutableListOf<NotificationItem>()
            updatedList.forEach {
                if (!shownItemIDs.contains(it)) {
                    notShownItems.add(it)
                }
            }
            currentItems.addAll(groupNotificationsByTime(notShownItems))
        }
        // A full rebind is needed because the adapter decides the wide-width flag from the next
        // row, so the row that was last before the append must be redrawn.
        this.list.adapter?.notifyDataSetChanged()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is inflated with no parent; lateinit fields are assigned below before any
        // callback can run.
        val view = inflater.inflate(R.layout.notifications_fragment_layout, null)
        view?.apply {
            refreshView = findViewById(R.id.swipe_refresh)
            refreshView.setOnRefreshListener {
                NotificationDataManager.instance.fetchNewFromNetwork().observeOn(AndroidSchedulers.mainThread()).subscribe {
                    refreshView.isRefreshing = false
                    it?.result?.let {
                        // The empty text is hidden only for a non-empty result; the list is
                        // replaced either way.
                        if (it.isNotEmpty()) emptyView.visibility = View.INVISIBLE
                        updateItems(it)
                    }
                }
            }
            emptyView = findViewById(R.id.empty_text)
            list = findViewById(R.id.container)
            setupList(list)
            loadInitialData()
        }
        return view
    }

    private fun loadInitialData() {
        // A null result or an empty list leaves success false and shows the empty text, even
        // though any non-null result hides it first.
        NotificationDataManager.instance.fetchNew().observeOn(AndroidSchedulers.mainThread()).subscribe {
            var success = false
            it?.result?.let { notificationItems ->
                emptyView.visibility = View.INVISIBLE
                success = notificationItems.isNotEmpty()
                updateItems(notificationItems)
            }
            if (!success) {
                showEmptyView()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

    }
}
