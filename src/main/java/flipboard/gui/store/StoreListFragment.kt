/*
 * Shows a paged, pull-to-refresh list of store entries for one feed. Rows are fetched through
 * FlapClient and drawn by StoreAdapter from the shared items list. onCreateView reads the tab,
 * feed id, name and filters from the arguments. onViewCreated then wires up the RecyclerView, the
 * refresh gesture and the event bus, and starts the first fetch. Every load goes through
 * fetchPage: a refresh rebuilds items from scratch, while load-more, started by the scroll
 * listener, appends rows using the stored pageKey. isLoading blocks overlapping requests and is
 * cleared only in onCompleted or onError.
 */
package flipboard.gui.store

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import flipboard.activities.FlipboardPageFragment
import flipboard.app.R
import flipboard.event.StoreBackToTopEvent
import flipboard.gui.FLTextView
import flipboard.gui.MyLinearLayoutManager
import flipboard.model.StoreBaseData
import flipboard.model.StoreListResponse
import flipboard.model.StoreTabFilter
import flipboard.model.userstatus.LoadMoreData
import flipboard.model.userstatus.TailData
import flipboard.service.FlapClient
import flipboard.toolbox.rx.ObserverAdapter
import flipboard.util.isNotEmpty
import flipboard.util.logger
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList

class StoreListFragment : FlipboardPageFragment(){

    /**
     * While true, fetchPage returns at once, so refreshes, filter taps and load-more requests made
     * during a request are dropped.
     */
    var isLoading = false
    /**
     * Counts the response items received since the last refresh and is sent as the offset for
     * load-more. For example, after two pages of 9 items, the third request sends 18.
     */
    var loadedCount = 0
    var tabFilterAdded = false // 是否已经添加过筛选栏
    var tab = ""
    var feedId = ""
    var feedName = ""
    var filters: List<StoreTabFilter> = ArrayList()
    /**
     * Continuation key from the last response. A blank key means there is no further page, and the
     * scroll listener then stops loading more.
     */
    var pageKey = ""
    var requestKey = ""
    /**
     * Shared with storeAdapter. It is changed in place in onNext and onCompleted, and then the
     * whole adapter is notified.
     */
    val items = ArrayList<StoreBaseData>()
    /**
     * Filter value of the most recent fetchPage call. Refresh and load-more send it again so they
     * stay on the same filter.
     */
    var currentPage = ""

    /**
     * StoreAdapter calls this with a String, which becomes currentPage for a refresh. It shows the
     * spinner and jumps to the top before fetching, and does nothing while a request is in flight.
     */
    private val storeAdapter = StoreAdapter(items) {
        if (!isLoading) {
            view?.findViewById<SwipeRefreshLayout>(R.id.refresh_layout)?.isRefreshing = true
            val rv = view!!.findViewById<RecyclerView>(R.id.rv_store)
            rv.scrollToPosition(0)
            fetchPage("", true, it)
        }
    }



    private val myScrollListener = object : RecyclerView.OnScrollListener() {

        var lastState = 0

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                lastState = 0
                val rv = view!!.findViewById<RecyclerView>(R.id.rv_store)
                val layoutManager = rv.layoutManager!!
                // Any other layout manager gives 0, so the bottom check below passes only when the
                // list has at most one row.
                val lastVisibleItemPosition: Int = when (layoutManager) {
                    is GridLayoutManager -> layoutManager.findLastVisibleItemPosition()
                    is LinearLayoutManager -> layoutManager.findLastVisibleItemPosition()
                    else -> 0
                }
                // The bottom is reached when the last adapter position is visible; for example,
                // with 12 rows, position 11 gives 11 >= 11. More is fetched only if the list does
                // not end in TailData and pageKey is non-blank.
                if (layoutManager.childCount > 0 && lastVisibleItemPosition >= layoutManager.itemCount - 1) {
                    if (layoutManager.itemCount >= layoutManager.childCount) {
                        if (items.isNotEmpty() && items.last() !is TailData) {
                            if (pageKey.isNotBlank()) {
                                fetchPage(pageKey, false, currentPage)
                            }
                        }
                        logger.debug("进行加载更多操作")
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Arguments are stored under the keys that onCreateView reads back. Filters are put in
         * only when non-empty, so an absent key there becomes an empty list.
         */
        fun newInstance(
            tab: String,
            feedId: String?,
            feedName: String?,
            filters: ArrayList<StoreTabFilter>?
        ): StoreListFragment {
            val instance = StoreListFragment()
            val bundle = Bundle()
            bundle.putString("intent_tab", tab)
            bundle.putString("intent_feed_id", feedId)
            bundle.putString("intent_feed_name", feedName)
            if(filters?.isNotEmpty() == true){
                bundle.putParcelableArrayList("intent_feed_filter", filters)
            }
            instance.arguments = bundle
            return instance
        }
    }

    /**
     * The arguments are read every time the view is created, and missing strings become "".
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        tab = arguments?.getString("intent_tab") ?: ""
        feedId = arguments?.getString("intent_feed_id") ?: ""
        feedName = arguments?.getString("intent_feed_name")  ?: ""
        filters = arguments?.getParcelableArrayList<StoreTabFilter>("intent_feed_filter") ?: ArrayList()
        return inflater.inflate(flipboard.cn.R.layout.store_list_fragment_layout, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call in onViewCreated. EventBus throws if the same subscriber is
        // registered twice, so each created view must unregister.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoreBackToTopEvent(event: StoreBackToTopEvent) {
        // Stopping the fling first keeps an ongoing scroll from moving the list away after the
        // jump to the top.
        view?.findViewById<RecyclerView>(R.id.rv_store)?.stopScroll()
        view?.findViewById<RecyclerView>(R.id.rv_store)?.scrollToPosition(0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        val layoutManager = MyLinearLayoutManager(context)
        val recyclerView = view.findViewById<RecyclerView>(R.id.rv_store)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = storeAdapter
        recyclerView.addOnScrollListener(myScrollListener)
        view?.findViewById<SwipeRefreshLayout>(R.id.refresh_layout)?.setOnRefreshListener {
            fetchPage("", true, currentPage)
        }
        // The first load is a refresh with currentPage, which is "" on first creation.
        fetchPage("", true, currentPage)
    }

    fun fetchPage(pageKey: String, refresh: Boolean, currentPage: String){
        // currentPage is stored before the isLoading check, so it changes even when this call is
        // dropped.
        this.currentPage = currentPage
        if(isLoading){
            return
        }
        isLoading = true
        // Asks for 9 items. The offset is 0 on refresh and loadedCount otherwise.
        FlapClient.getStoreFeedList(feedId, currentPage, pageKey, 9, refresh, if(refresh) { 0 } else loadedCount)
                .subscribe(object : ObserverAdapter<StoreListResponse>() {
            override fun onNext(response: StoreListResponse) {
                // A null key becomes "", which ends paging.
                this@StoreListFragment.pageKey = response.pageKey ?: ""
                if(refresh){
                    items.clear()
                    requestKey = this@StoreListFragment.pageKey
                    loadedCount = 0
                } else {
                    // When appending, the LoadMoreData footer added by onCompleted is removed
                    // before new rows go in.
                    if(items.isNotEmpty()){
                        val last = items.last()
                        if(last is LoadMoreData){
                            items.remove(last)
                        }
                    }
                }
                var hasData = false
                // The filter bar is put at the top on every refresh, so it appears once, as the
                // first row, and stays when a filter returns no items.
                if(filters.isNotEmpty() && refresh){
                    items.add(StoreListResponse.StoreTabFilterData(filters, currentPage))
                    tabFilterAdded = true
                }
                // Banners are appended as soon as they are met, and products are collected and
                // appended afterwards, so a page's banners come before its products; other fltypes
                // are dropped. loadedCount still counts every response item. For example, 1 banner
                // and 8 products add 9 rows and raise loadedCount by 9.
                if(response.items.isNotEmpty()){
                    hasData = true
                    response.items.apply {
                        val list = ArrayList<StoreBaseData>()
                        this.forEach { item ->
                            when {
                                item.fltype == StoreListResponse.FlType.TYPE_NEW_CAROUSEL_BANNER.type -> {
                                    items.add(StoreListResponse.StoreNewCarouseBanner(item.data.items))
                                }
                                item.fltype == StoreListResponse.FlType.TYPE_PRODUCT.type -> {
                                    list.add(item)
                                }
                            }
                        }
                        items.addAll(list)
                        loadedCount += response.items.size
                    }
                    // On the last page, TailData is added only when the list already has at least
                    // 3 rows, so short lists get no tail.
                    if(this@StoreListFragment.pageKey.isBlank()){
                        if(items.size >= 3){
                            items.add(TailData())
                        }
                    }
                }
                // An empty page still gets a tail when there are 3 or more rows. Only a refresh
                // shows the empty message.
                if(!hasData){
                    if(items.size >= 3){
                        items.add(TailData())
                    }
                    if(refresh){
                        view?.findViewById<FLTextView>(R.id.tv_empty)?.let {
                            it.visibility = View.VISIBLE
                            it.text = "暂无内容～"
                        }
                    }
                } else {
                    view?.findViewById<FLTextView>(R.id.tv_empty)?.let {
                        it.visibility = View.GONE
                    }
                }
                notifyDataChanged()
            }

            // Runs after onNext. If the last row is a product item, a LoadMoreData footer is
            // appended. When TailData was added, the last row is not an item, so no footer
            // appears.
            override fun onCompleted() {
                super.onCompleted()
                isLoading = false
                view?.findViewById<SwipeRefreshLayout>(R.id.refresh_layout)?.isRefreshing = false
                if(items.isNotEmpty()) {
                    val last = items.last()
                    if (last is StoreListResponse.Item) {
                        items.add(LoadMoreData())
                        notifyDataChanged()
                    }
                }
            }

            // Only a failed refresh stops the spinner and shows tv_empty, keeping its current
            // text. A failed load-more leaves the list unchanged.
            override fun onError(e: Throwable?) {
                e?.printStackTrace()
                isLoading = false
                if(refresh){
                    view?.findViewById<SwipeRefreshLayout>(R.id.refresh_layout)?.isRefreshing = false
                    view?.findViewById<FLTextView>(R.id.tv_empty)?.let {
                        it.visibility = View.VISIBLE
                    }
                }
            }
        })
    }

    fun notifyDataChanged(){
        storeAdapter.notifyDataSetChanged()
    }

}
