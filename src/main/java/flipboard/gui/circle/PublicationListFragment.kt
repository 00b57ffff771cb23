/*
 * Shows a circle's publications in a paged list, loaded ten per request, with at most one
 * publication expanded into big style at a time. Arguments written by newInstance are read in
 * onCreateView. onViewCreated wires the list, pull-to-refresh and a scroll listener, then does the
 * first load once followed data has been fetched. The scroll listener asks for the next page using
 * pageKey and shows or hides the toolbar. The loading flag stops overlapping requests and is
 * cleared on completion, error or onDestroyView. Sharing goes through a result screen with request
 * code 1 and ends in shareCurrentPublication.
 */
package flipboard.gui.circle

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import flipboard.activities.FlipboardActivity
import flipboard.activities.FlipboardPageFragment
import flipboard.activities.JsWebViewActivity
import flipboard.activities.ShareArticlePostActivity
import flipboard.app.R
import flipboard.gui.FLTextView
import flipboard.gui.TopLayoutManager
import flipboard.model.PublicationBaseData
import flipboard.model.PublicationItem
import flipboard.model.PublicationListResponse
import flipboard.model.ShareInfo
import flipboard.model.TailData
import flipboard.service.FlapClient
import flipboard.toolbox.AndroidUtil
import flipboard.toolbox.rx.ObserverAdapter
import flipboard.util.ActivityUtil
import flipboard.util.FollowManager
import flipboard.util.hasItems
import flipboard.util.logger
import flipboard.util.share.SocialSharePostStatusHelper
import rx.Subscription

/**
 * 期刊列表fragment
 */
class PublicationListFragment : FlipboardPageFragment() {

    //data
    var loading =false
    /**
     * Holds the latest request so onDestroyView can cancel it; each load overwrites it.
     */
    private var subscription: Subscription? = null
    private var circleId: String = ""
    /**
     * Publication to expand on a refreshing load; blank means the first item is expanded.
     */
    var publicationId: String = ""
    private var navFrom: String = ""
    /**
     * Paging key from the latest response; blank means there is no next page, so scrolling stops
     * loading and a tail marker can be added.
     */
    var pageKey = ""
    /**
     * Set by the adapter's share callback and read again in onActivityResult once the share screen
     * returns.
     */
    var shareInfo: ShareInfo? = null
    var toolbarVisibilityListener: ((visible: Boolean) -> Unit)? = null
    //view
    val items = ArrayList<PublicationBaseData>()
    /**
     * First callback gets the clicked position: it clears big style on every PublicationItem and
     * marks the clicked one, which is cast to PublicationItem, so one row stays expanded.
     */
    val adapter: PublicationListAdapter = PublicationListAdapter(items, { position ->
        items.forEach {
            if (it is PublicationItem) {
                it.isBigStyle = false
                (items[position] as PublicationItem).isBigStyle = true
            }
        }

        notifyAndScroll(position)
    }) {
        // Request code 1 here must match the check in onActivityResult.
        shareInfo= it
        ActivityUtil.startShareManufactureFromFragment(this, 1,it,"","feed")

    }

    /**
     * A full notify is used because the expanded row may have moved between two positions; view!!
     * requires the view to exist.
     */
    private fun notifyAndScroll(position: Int) {
        adapter.notifyDataSetChanged()
        view!!.findViewById<RecyclerView>(R.id.rv_publication).smoothScrollToPosition(position)
    }

    companion object {
        /**
         * These argument keys must match the ones read back in onCreateView.
         */
        fun newInstance(circleId: String, nav_from: String, displayName: String,publicationId: String): PublicationListFragment {
            val fragment = PublicationListFragment()
            val args =  Bundle()
            args.putString("intent_circle_id", circleId)
            args.putString("intent_nav_from", nav_from)
            args.putString("intent_display_name", displayName)
            args.putString("intent_publication_id", publicationId)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Missing arguments fall back to empty strings.
        circleId = arguments?.getString("intent_circle_id")?: ""
        publicationId = arguments?.getString("intent_publication_id")?: ""
        navFrom = arguments?.getString("intent_nav_from")?: ""
        val displayName = arguments?.getString("intent_display_name")?: ""
        adapter.setCircleName(displayName)
        return inflater.inflate(flipboard.cn.R.layout.publication_list_fragment_layout, null)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layoutManager = TopLayoutManager(context, RecyclerView.VERTICAL, false)

        view.findViewById<RecyclerView>(R.id.rv_publication).layoutManager = layoutManager
        //set adapter
        view.findViewById<RecyclerView>(R.id.rv_publication).adapter = adapter
        view.findViewById<RecyclerView>(R.id.rv_publication).addOnScrollListener(myScrollListener)

        //下拉刷新
        val refreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.publication_swipe_refresh)
        refreshLayout.isNestedScrollingEnabled = false
        // Refresh restarts from the first page with an empty key; refresh=true replaces the list.
        view.findViewById<SwipeRefreshLayout>(R.id.publication_swipe_refresh).setOnRefreshListener {
            loadPublicationsFor("",true)

        }

        // items belongs to the fragment and outlives its view, so a recreated view keeps the old
        // list and skips reloading; the first load waits for the FollowManager callback.
        if (items.isEmpty()){
            FollowManager.getFollowedFromServer {
                loadPublicationsFor("",true)
            }
        }
    }


    private val myScrollListener = object : RecyclerView.OnScrollListener() {
        // Scroll distance since the last idle state; it is reset on idle so the toolbar thresholds
        // measure one gesture.
        var totalDy =0
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                totalDy = 0
                val layoutManager: RecyclerView.LayoutManager = view!!.findViewById<RecyclerView>(R.id.rv_publication).layoutManager!!
                var lastVisibleItem = 0
                if (layoutManager is GridLayoutManager) {
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition()

                } else if (layoutManager is LinearLayoutManager) {
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                }
                //有可见元素
                if (layoutManager.childCount > 0) {
                    //检测是否到达底部
                    if (lastVisibleItem >= layoutManager.itemCount - 1) {
                        //检测是否需要加载
                        if (layoutManager.itemCount > layoutManager.childCount) {
                            //检测是否到尾部
                            if (hasItems(items) && items.last() !is TailData) {
                                if (pageKey.isNotBlank()) {
                                    loadPublicationsFor(pageKey,false)
                                }
                            }
                            // Logged whenever the bottom is reached with overflow, even if no
                            // request was made.
                            logger.debug("进行加载更多操作")
                        }
                    }
                }
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            totalDy += dy
            if(dy<0) {
                // Upward scrolling gives negative dy, so the toolbar shows after more than 80dp up
                // and hides after 50dp down; at density 1, two 30px downward events give totalDy
                // 60, which is over 50, so it hides.
                if (totalDy < AndroidUtil.dpToPx(activity, -80f)) {
                    toolbarVisibilityListener?.invoke(true)
                }
            }else if(dy>0) {
                if (totalDy > AndroidUtil.dpToPx(activity, 50f)) {
                    toolbarVisibilityListener?.invoke(false)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels the pending response so it cannot touch a destroyed view, and clears loading so
        // the next view can load.
        subscription?.unsubscribe()
        subscription = null
        loading = false

    }

    /**
     * An empty nextKey fetches the first page; refresh=true clears the items before adding the
     * response.
     */
    private fun loadPublicationsFor(nextKey:String, refresh: Boolean) {
        // Calls made while a request is in flight are dropped, pull-to-refresh included.
        if(loading){
            return
        }
        loading = true
        subscription = FlapClient.getHashtagPublications(circleId, nextKey,10)
            .subscribe(object : ObserverAdapter<PublicationListResponse>() {
                override fun onNext(response: PublicationListResponse) {
                    logger.debug("PublicationListFragment:加载数据成功了$response")
                    pageKey = response.pageKey?:""
                    if(refresh) {
                        // The list is cleared only after a successful response, so a failed
                        // refresh leaves the old items on screen.
                        items.clear()
                        view?.findViewById<FLTextView>(R.id.tv_publication_error)?.visibility = View.GONE
                    }
                    if(hasItems(response.items)) {
                        if (refresh){
                            // With item ids A, B, C and publicationId B, index 1 becomes big
                            // style; if the id is missing, the first item is expanded and a web
                            // page for that publication is opened instead.
                            if (publicationId.isNotBlank()){
                                var index = -1
                                response.items.forEach {
                                    if (it._id == publicationId){
                                        index = response.items.indexOf(it)
                                    }
                                }
                                if (index>=0){
                                    response.items[index].isBigStyle = true
                                }else{
                                    response.items[0].isBigStyle = true
                                    (activity as? FlipboardActivity)?.let { it.startActivity(JsWebViewActivity.createIntent(it,"https://www.share.example/pub/" + publicationId)) }
                                }
                            }else{
                                response.items[0].isBigStyle = true
                            }
                        }
                        items.addAll(response.items)
                        // The tail is only added to lists with at least two items, so a
                        // single-item result gets none.
                        if(pageKey.isBlank() && items.size>=2) {//无分页
                            items.add(TailData())
                        }
                    }else{
                        // An empty page also ends the list, but after a refresh the list is empty,
                        // so no tail is added.
                        if (items.size>=2){
                            items.add(TailData())
                        }
                    }
                    adapter.notifyDataSetChanged()
                }

                // loading is cleared here rather than in onNext.
                override fun onCompleted() {
                    super.onCompleted()
                    loading = false
                    view?.findViewById<SwipeRefreshLayout>(R.id.publication_swipe_refresh)?.isRefreshing = false
                }

                // Only refresh failures show the error text; a paging failure keeps pageKey, so
                // the next idle scroll at the bottom retries.
                override fun onError(e: Throwable?) {
                    e?.printStackTrace()
                    loading = false
                    if(refresh) {
                        view?.findViewById<SwipeRefreshLayout>(R.id.publication_swipe_refresh)?.isRefreshing = false
                        view?.findViewById<FLTextView>(R.id.tv_publication_error)?.visibility = View.VISIBLE
                    }
                }
            })
    }

    private fun shareCurrentPublication(){
        // Each slide adds one line: its title, or displayText when the title is empty, cut to 10
        // characters plus "..." when longer; "abcdefghijkl" becomes "abcdefghij...".
        var displayText = ""
        shareInfo?.data?.slides?.forEach {
            if (!TextUtils.isEmpty(it.title)){
                if (it.title.length>10){
                    displayText = displayText + it.title.subSequence(0,10) + "...\n"
                }else{
                    displayText += it.title+"\n"
                }
            }else{
                if (it.displayText.length>10){
                    displayText = displayText + it.displayText.subSequence(0,10) + "...\n"
                }else{
                    displayText += it.displayText+"\n"
                }
            }
        }
        // Missing share values fall back to empty strings; the host activity must be a
        // FlipboardActivity.
        SocialSharePostStatusHelper.shareLink(activity as FlipboardActivity,"app_link",shareInfo?.title?:"","$displayText","https://www.share.example/pub/"+shareInfo?.data?._id,shareInfo?.data?.cover?:"")

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Continues only for request code 1 when the share screen returned INTENT_BACK_FOR_POST.
        if (requestCode == 1 && resultCode == ShareArticlePostActivity.INTENT_BACK_FOR_POST) {
            if (shareInfo!=null){
                shareCurrentPublication()
            }
        }
    }
}
