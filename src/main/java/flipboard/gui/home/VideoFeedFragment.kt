/*
 * Shows a feed of video statuses under a tab bar, fetching pages of nine items and appending them
 * to the shared items list that the adapter renders. onViewCreated builds the tabs, wires the
 * adapter, scroll listener and swipe refresh, then calls loadFeed for the first page. loadFeed
 * serves the first load, every refresh (empty key) and next pages (stored pageKey), with loading,
 * pageKey and pageOffset linking one request to the next. A TailData marker ends the list when no
 * further page exists, and the scroll listener stops paging once it sees it.
 */
package flipboard.gui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import flipboard.activities.FlipboardPageFragment
import flipboard.app.HomeTabLayoutManager
import flipboard.app.R
import flipboard.event.ChangeHomeTabIconEvent
import flipboard.gui.MyLinearLayoutManager
import flipboard.gui.tabs.FLTabLayout
import flipboard.model.CircleBaseData
import flipboard.model.HashtagStatusesResponse
import flipboard.model.userstatus.TailData
import flipboard.service.FlapClient
import flipboard.toolbox.rx.ObserverAdapter
import flipboard.util.UsageEventUtils
import flipboard.util.isNotNullOrEmpty

import org.greenrobot.eventbus.EventBus

class VideoFeedFragment:FlipboardPageFragment() {
    private var pageOffset = 0
    private var loading = false
    private var pageKey: String = ""
    private var previousPageKey: String = ""
    private var feedName = ""
    /**
     * Keyed by item id and never cleared, so an item already logged before a refresh is not logged
     * again after it.
     */
    private var reportedItems = HashMap<String, Boolean>()
    val items = ArrayList<CircleBaseData>()
    /**
     * The name argument is built while feedName is still empty, so onViewCreated calls setFeedName
     * once arguments are read; the lambda reads feedName at each call and so logs the current
     * value.
     */
    private var videoFeedAdapter = VideoFeedAdapter(items,"dyn_$feedName") {item, displayType ->
        // Each item is reported only once
        if (reportedItems[item.id] != true) {
            reportedItems[item.id] = true
            UsageEventUtils.logSectionItemDisplay("", "dyn_$feedName", displayType?.type, displayType?.type, displayType?.url, item.id)
        }
    }

    private val myScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // GridLayoutManager extends LinearLayoutManager, so both branches make the same
                // call; any other manager yields 0, and with childCount > 0 the end check below
                // then fails, so no page loads.
                val layoutManager = requireView().findViewById<RecyclerView>(R.id.F4).layoutManager!!
                val lastVisibleItem = when (layoutManager) {
                    is GridLayoutManager -> layoutManager.findLastVisibleItemPosition()
                    is LinearLayoutManager -> layoutManager.findLastVisibleItemPosition()
                    else -> 0
                }

                // Example: 9 items with 4 on screen and the last visible at position 8 gives 8 >=
                // 8 and 9 > 4, so the next page loads.
                if (layoutManager.childCount > 0 && lastVisibleItem >= layoutManager.itemCount - 1 && layoutManager.itemCount > layoutManager.childCount) {
                    // 当屏幕里的item数量少于整个列表时，才需要下拉加载
                    if (items.isNotNullOrEmpty() && items.last() !is TailData) {
                        if (pageKey.isNotBlank()) {
                            loadFeed(pageKey, false)
                        }
                    }
                }
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Runs on every scroll callback, so the tab icon event is posted repeatedly; true
            // means the first item has scrolled off the top.
            val layoutManager = requireView().findViewById<RecyclerView>(R.id.F4).layoutManager as LinearLayoutManager
            val index = layoutManager.findFirstVisibleItemPosition()
            if (index > 0) {
                EventBus.getDefault().post(ChangeHomeTabIconEvent(true))
            } else {
                EventBus.getDefault().post(ChangeHomeTabIconEvent(false))
            }
        }
    }


    companion object {

        fun newInstance(feedName: String): VideoFeedFragment {
            val fragment = VideoFeedFragment()

            val bundle = Bundle()
            bundle.putString("intent_feed_name", feedName)
            fragment.arguments = bundle

            return fragment
        }
    }

    private fun loadFeed(key: String, refresh: Boolean = true, force: Boolean = false) {
        // Only one request at a time runs; loading is cleared in onCompleted and in onError, so a
        // failed request does not block later pages or a pull to refresh.
        if (loading) {
            return
        }
        loading = true

        // Page size is 9; a refresh starts at offset 0, a next page continues from the count
        // received so far.
        FlapClient.getOtherStatuses("VIDEO_STATUSES", "", key, 9, refresh, if (refresh) { 0 } else { pageOffset })
                .subscribe(object : ObserverAdapter<HashtagStatusesResponse>() {
                    override fun onNext(t: HashtagStatusesResponse) {
                        // Set before the refresh branch, so previousPageKey takes the key of the
                        // newly fetched first page.
                        pageKey = t.pageKey ?: ""

                        if (refresh) {
                            items.clear()
                            previousPageKey = pageKey
                            pageOffset = 0
                        }

                        if (t.items.isNotNullOrEmpty()) {
                            // Example: a refresh returning 9 items with key "abc" leaves
                            // pageOffset 9; a next page of 5 with a blank key makes it 14, adds 5
                            // items and appends TailData.
                            pageOffset += t.items.size
                            items.addAll(t.items)

                            // 无下一页时，加一个标签
                            if (pageKey.isBlank() && items.size >= 2) {
                                items.add(TailData())
                            }
                        } else if (items.size >= 2) {
                            items.add(TailData())
                        }

                        notifyDataChanged()
                    }

                    override fun onCompleted() {
                        super.onCompleted()
                        loading = false
                        val swipeRefreshLayout: SwipeRefreshLayout? = view?.findViewById(R.id.w8)
                        swipeRefreshLayout?.isRefreshing = false

                        // The s5 view is only ever made visible here, never hidden again.
                        if (items.isNotNullOrEmpty()) {
                            view?.findViewById<View>(R.id.s5)?.visibility = View.VISIBLE
                        }
                    }

                    override fun onError(e: Throwable?) {
                        e?.printStackTrace()
                        // A pull to refresh made while this request ran was dropped, so its
                        // spinner is cleared here too.
                        loading = false
                        val swipeRefreshLayout: SwipeRefreshLayout? = view?.findViewById(R.id.w8)
                        swipeRefreshLayout?.isRefreshing = false
                    }
                })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        arguments?.let {
            feedName = requireArguments().getString("intent_feed_name", "")
        }

        // Passing null as parent ignores the layout parameters declared on the root of the
        // inflated layout.
        return inflater.inflate(flipboard.cn.R.layout.video_feed_fragment, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The two fixed tabs are added before any feed tabs, so feed tab indexes are shifted by
        // two.
        requireView().findViewById<FLTabLayout>(R.id.U0).apply {
            addTab(newTab().setText("关注").setTag("SUBSCRIBE"))
            addTab(newTab().setText("推荐").setTag("HOME_FEED"))
        }

        HomeTabLayoutManager.tabFeeds?.let {
            if (!it.isEmpty()) {
                var selectedIndex = 0
                // Example: feeds [A, VIDEO_STATUSES, B] give selectedIndex 1 and select tab 3;
                // with no matching id it stays 0 and the first feed tab is chosen. A null or empty
                // tabFeeds selects nothing.
                it.forEachIndexed { index, feed ->
                    val tab = requireView().findViewById<FLTabLayout>(R.id.U0).newTab().setText(feed.title).setTag(feed.name)

                    requireView().findViewById<FLTabLayout>(R.id.U0).addTab(tab)

                    if (feed.id == "VIDEO_STATUSES") {
                        selectedIndex = index
                    }
                }
                // The two fixed tabs come first
                requireView().findViewById<FLTabLayout>(R.id.U0).selectTabAt(selectedIndex + 2)
            }
        }

        requireView().findViewById<FLTabLayout>(R.id.U0).apply {
            setTabTextColors(resources.getColor(flipboard.cn.R.color.color_BFFFFFFF), resources.getColor(flipboard.cn.R.color.color_FFFFFF))
        }

        requireView().findViewById<RecyclerView>(R.id.F4).apply {
            this.layoutManager = MyLinearLayoutManager(this@VideoFeedFragment.context)
            this.adapter = videoFeedAdapter
            videoFeedAdapter.setFeedName("dyn_$feedName")
        }

        requireView().findViewById<RecyclerView>(R.id.F4).addOnScrollListener(myScrollListener)

        requireView().findViewById<SwipeRefreshLayout>(R.id.w8).let {
            // The spinner is not scaled and moves from 200 to 300 pixels down.
            it.setProgressViewOffset(false, 200, 300)
            it.setOnRefreshListener {
                // An empty key makes this a refresh, which clears items and resets pageOffset when
                // the response arrives.
                loadFeed("", force = true)
            }
        }

        // Must run after the adapter and listeners are attached, since the response only notifies
        // the adapter.
        loadFeed("")
    }

    private fun notifyDataChanged() {
        videoFeedAdapter.notifyDataSetChanged()
    }

    fun scrollToTop() {
        // If the list can still move up, it jumps to the top without a reload; otherwise it is
        // already at the top and reloads the first page.
        if (requireView().findViewById<RecyclerView>(R.id.F4).canScrollVertically(-1)) {
            requireView().findViewById<RecyclerView>(R.id.F4)?.stopScroll()
            requireView().findViewById<RecyclerView>(R.id.F4)?.scrollToPosition(0)
        } else {
            if (requireView().findViewById<SwipeRefreshLayout>(R.id.w8) != null) {
                if (!requireView().findViewById<SwipeRefreshLayout>(R.id.w8).isRefreshing) {
                    // Posted so the spinner is set on the next pass of the view's message queue.
                    requireView().findViewById<SwipeRefreshLayout>(R.id.w8).post {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.w8).isRefreshing = true
                    }
                }
            }

            // If a request is already running, this call returns at once and the spinner shown
            // above is cleared when that request ends.
            loadFeed("", true, true)
        }
    }

    fun showTabBar() {
        requireView().findViewById<HorizontalScrollView>(R.id.U0).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.U1).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.S1).visibility = View.VISIBLE
    }

    fun hideTabBar() {
        // INVISIBLE keeps the tab bar's space in the layout, so content does not shift when it is
        // hidden or shown.
        requireView().findViewById<HorizontalScrollView>(R.id.U0).visibility = View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.U1).visibility = View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.S1).visibility = View.INVISIBLE
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
