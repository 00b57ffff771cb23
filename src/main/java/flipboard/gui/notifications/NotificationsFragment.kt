/*
 * Shows the user's notifications in a RecyclerView, grouped under one header per calendar day,
 * with the data coming from NotificationDataManager. Selecting the page loads the stored list,
 * swipe-to-refresh fetches it again, and a drag near the end of the list pulls the next page; each
 * result reaches updateItems on the main thread. updateItems either replaces the adapter contents
 * or appends only items not yet shown. groupByDate reads the adapter's current headers so that a
 * day already on screen gets no second header. After the user confirms, the delete button clears
 * the persisted copy and the adapter.
 */
package flipboard.gui.notifications

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import flipboard.activities.FlipboardPageFragment
import flipboard.cn.R
import flipboard.gui.dialog.FLAlertDialogFragment
import flipboard.gui.dialog.FLDialogAdapter
import flipboard.model.NotificationHeaderItem
import flipboard.model.NotificationItem
import flipboard.model.NotificationItemWrapper
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.service.NotificationDataManager
import flipboard.toolbox.Observer
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.startOfDay
import flipboard.util.FlipboardUtil
import flipboard.util.Log

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class NotificationsFragment : FlipboardPageFragment() {

    companion object {
        private const val unreadIndicatorPrefKey = "pref_key_show_notifications_unread_indicator_once"
    }

    internal lateinit var list: RecyclerView
    /**
     * Set while a load-more request is in flight so that repeated drags do not start a second one;
     * cleared when the response arrives or when there are no more pages.
     */
    internal var fetchingMore = false
    private lateinit var emptyView: TextView
    private lateinit var refreshView: SwipeRefreshLayout
    /**
     * Number of rows from the end at which a drag starts loading more; this counts header rows
     * too, since itemCount includes them.
     */
    internal val prefetchDistance = 10
    private val sectionsObserver = SectionsAndAccountObserver()
    private var loadSubscription: Subscription? = null

    internal val log = Log.getLog("NotificationsFragment", FlipboardUtil.isDebug())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and removed in onDestroy, so the manager's observer list does not keep
        // this fragment after it is destroyed.
        FlipboardManager.instance.addObserver(sectionsObserver)
    }

    override fun onDestroy() {
        FlipboardManager.instance.removeObserver(sectionsObserver)
        // Drops the pending initial load so its callback does not touch the views of a destroyed
        // fragment.
        loadSubscription?.unsubscribe()
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.notifications_fragment_layout, null)
        v ?: return null

        val headerTextView = v.findViewById<TextView>(R.id.title)
        headerTextView.typeface = FlipboardManager.instance.serifFont
        val btnDelete = v.findViewById<ImageView>(R.id.delete)
        btnDelete.setOnClickListener {
            val fragment = FLAlertDialogFragment()
            fragment.setTitle("删除确认")
            fragment.setMessage("删除后，列表中的通知信息将不可恢复。")
            fragment.setPositiveButton("删除")
            fragment.setNegativeButton("取消")
            fragment.setResponse(object : FLDialogAdapter() {
                override fun onPositiveClicked(fragment: DialogFragment) {
                    // Removes the cached copy on disk, asks FlapClient to clear notifications,
                    // then empties the adapter in place; the cast is checked, so any other adapter
                    // type is simply skipped.
                    NotificationDataManager.diskPersister.remove(NotificationDataManager.persistKey)
                    FlapClient.getInstance().clearNotifications()

                    val adapter = list.adapter
                    val notificationAdapter = adapter as? NotificationAdapter
                    if (notificationAdapter != null) {
                        notificationAdapter.items.clear()
                        notificationAdapter.notifyDataSetChanged()
                    }

                    showEmptyView()
                }
            })
            fragment.show(fragmentManager!!, "delete_confirm")
        }
        val btnBack = v.findViewById<View>(R.id.btn_back_click_wrapper)
        btnBack.setOnClickListener {
            activity?.finish()
        }

        refreshView = v.findViewById(R.id.swipe_refresh)
        refreshView.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // The response is delivered on the main thread because it hides the spinner and
                // rewrites the adapter; a null response or null result leaves the list unchanged
                // but still stops the spinner.
                NotificationDataManager.refreshNotifications().observeOn(AndroidSchedulers.mainThread()).subscribe {
                    refreshView.isRefreshing = false
                    val response = it
                    response?.result?.let {
                        loadItems(it)
                    }
                }
            }
        })

        emptyView = v.findViewById(R.id.empty_text)
        list = v.findViewById(R.id.container)
        list.adapter = NotificationAdapter()

        val manager = LinearLayoutManager(context)
        list.layoutManager = manager
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                log.debug("onScrollStateChanged newState=$newState")
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // Example: with 30 rows and row 21 as the last visible one, 21 + 10 = 31 > 30,
                    // so a fetch starts; with row 19 the sum is 29 and nothing happens. Only the
                    // start of a drag is checked, not every scroll step.
                    if (manager.findLastVisibleItemPosition() + prefetchDistance > list.adapter!!.itemCount
                            && !fetchingMore) {
                        log.debug("tryFetchMore really starts")
                        fetchingMore = true
                        val observable = NotificationDataManager.loadMoreNotifications()
                        // A null observable means there is nothing further to load, so the flag is
                        // released at once.
                        if (observable == null) {
                            fetchingMore = false
                            log.debug("tryFetchMore finishes reaching the end")
                        } else {
                            observable.observeOn(AndroidSchedulers.mainThread())?.subscribe { response ->
                                fetchingMore = false
                                log.debug("tryFetchMore finishes")
                                response?.let {
                                    it.result?.let {
                                        updateItems(it, false)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        })

        return v
    }

    fun showEmptyView() {
        emptyView.text = "没有消息"
        emptyView.visibility = View.VISIBLE
    }

    override fun setUserVisibleHint(isPageSelected: Boolean) {
        super.setUserVisibleHint(isPageSelected)
        if (!isPageSelected) return

        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.general)
                .set(UsageEvent.CommonEventData.type, "notification_list")
                .submit()

        // Runs each time the page becomes selected, not just once, and the result replaces the
        // whole list.
        loadSubscription = NotificationDataManager.loadNotifications().observeOn(AndroidSchedulers.mainThread()).subscribe {
            var hasStuff = false
            it?.let {
                it.result?.let {
                    emptyView.visibility = View.INVISIBLE
                    hasStuff = !it.isEmpty()
                    loadItems(it)
                }
            }

            // Both a missing result and an empty list fall through to the empty message.
            if (!hasStuff) {
                showEmptyView()
            }
        }
    }

    private fun loadItems(list: List<NotificationItem>) {
        updateItems(list, true)
    }

    /**
     * Items whose isValid() is false are dropped before any grouping or de-duplication.
     */
    fun updateItems(data: List<NotificationItem>, firstLoad: Boolean) {
        val validData = data.filter { it.isValid() }

        val adapter = (list.adapter as NotificationAdapter).items

        if (firstLoad) {
            // Clearing first matters: groupByDate reads the adapter's headers, so after the clear
            // every day in the data gets a fresh header.
            adapter.clear()
            adapter.addAll(groupByDate(validData))
        } else {
            val itemHashSet = adapter.map { it.item }

            // Duplicates are found by NotificationItem equality against the items already wrapped
            // in the adapter; header rows carry a null item and never match.
            val incrementalNotifications = validData.filter { itemHashSet.contains(it) == false }
            // 由于可能与第一屏内容重叠，过滤掉已有的item，之后逐个分类到每个header下
            adapter.addAll(groupByDate(incrementalNotifications))
        }

        list.adapter?.notifyDataSetChanged()
    }

    private fun groupByDate(list: List<NotificationItem>): List<NotificationItemWrapper> {
        // Keys are start-of-day timestamps stored as strings. The linked map keeps days in the
        // order their first item appears in the input, and items keep their input order within a
        // day.
        val map = linkedMapOf<String, List<NotificationItem>>()
        list.forEach {
            val key = startOfDay(it.createdDate).toString()
            val notificationItems = (map[key] ?: listOf()).toMutableList()
            notificationItems.add(it)
            map.put(key, notificationItems)
        }

        val items = arrayListOf<NotificationItemWrapper>()
        val adapter = this.list.adapter as? NotificationAdapter
        var loadedHeaderKeys: List<Long?> = listOf()
        if (adapter != null) {
            loadedHeaderKeys = adapter.items.filter { it.headerItem != null }
                    .map { it.headerItem?.time }
        }

        map.keys.forEach {
            val headerItem: NotificationHeaderItem
            val wrappers = map[it]?.map { NotificationItemWrapper(null, it) }
            if (wrappers != null) {
                // Example: the adapter already has a header for day D, and the new page has two
                // items from D and one from another day. The output is then the two D items with
                // no header, followed by a new header for the other day and its item.
                if (loadedHeaderKeys.contains(it.toLong()) == false) {
                    headerItem = NotificationHeaderItem(it.toLong())
                    items.add(NotificationItemWrapper(headerItem, null)) // 添加新的header item
                }
                items.addAll(wrappers)
            }
        }

        return items
    }

    inner class SectionsAndAccountObserver : Observer<FlipboardManager, FlipboardManager.SectionsAndAccountMessage, Any> {

        override fun onChanged(o: FlipboardManager, arg: FlipboardManager.SectionsAndAccountMessage, param: Any?) {
            when (arg) {
                FlipboardManager.SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_CREATED -> {
                }
                else -> {}
            }
        }
    }
}
