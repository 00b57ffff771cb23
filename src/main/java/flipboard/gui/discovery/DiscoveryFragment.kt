/*
 * Shows the content guide in a swipe-to-refresh list. Each time the page is flipped to,
 * onResumeFlip subscribes to the data source's guide, and showContentGuide hides the loading text
 * and rebinds the adapter. A pull to refresh asks the data source for a fresh guide and reports
 * the outcome with a toast. While the list scrolls, an impression for a promoted item is reported
 * through FLAdManager, and the throttled flag then blocks further reports for two seconds.
 * loadingText is set only in onCreateView, so that call must come before any guide or error
 * callback touches it.
 */
package flipboard.gui.discovery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import flipboard.activities.FlipboardActivity
import flipboard.activities.FlipboardPageFragment
import flipboard.cn.R
import flipboard.gui.contentguide.ContentGuideAdapter
import flipboard.model.ContentGuide
import flipboard.service.ContentGuideDataSource
import flipboard.service.FLAdManager
import flipboard.util.postDelayed
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class DiscoveryFragment : FlipboardPageFragment() {
    companion object

    /**
     * The adapter lives as long as the fragment and is attached again by each onCreateView, so a
     * guide already shown stays in it.
     */
    val adapter = ContentGuideAdapter()
    val layoutManager = LinearLayoutManager(context)

    private lateinit var recyclerView: RecyclerView
    lateinit var loadingText: TextView
    /**
     * True for two seconds after an impression report. While it is set, onScrolled sends nothing.
     */
    var throttled = false

    /**
     * Holds only the resume-time guide subscription, so that a later resume or view destruction
     * can cancel it. Refresh subscriptions are not kept here.
     */
    private var guideSubscription: Subscription? = null

    override fun onResumeFlip(updateNavTabs: Boolean) {
        super.onResumeFlip(updateNavTabs)
        // Cancels the earlier subscription first, so repeated resumes don't stack callbacks that
        // each rebind the adapter.
        guideSubscription?.unsubscribe()
        guideSubscription = ContentGuideDataSource.instance.getContentGuide()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                showContentGuide(it)
            }, {
                it.printStackTrace()
                // On failure the loading text is reused to show an error message, and the list
                // keeps whatever it showed before.
                loadingText.text = "出错了，请下拉刷新或稍后重试"
                loadingText.visibility = View.VISIBLE
            })
        // Carousel editing is switched on while the page is active and switched off again in
        // onPauseFlip.
        adapter.setCarouselEditing(true)
    }

    override fun onPauseFlip(updateNavTabs: Boolean) {
        super.onPauseFlip(updateNavTabs)
        adapter.setCarouselEditing(false)
    }

    override fun onDestroyView() {
        // Cancelling before the view goes away keeps a late guide from reaching loadingText of a
        // destroyed view.
        guideSubscription?.unsubscribe()
        guideSubscription = null
        super.onDestroyView()
    }

    /**
     * Sets the whole guide and calls notifyDataSetChanged, so every row is rebound with no item
     * diffing.
     */
    fun showContentGuide(contentGuide: ContentGuide) {
        loadingText.visibility = View.GONE
        adapter.contentGuide = contentGuide
        adapter.notifyDataSetChanged()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_discovery, container, false)
        recyclerView = root.findViewById(R.id.container)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(ContentGuideScrollListener(layoutManager))
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Impressions of promoted items are reported at most once every two seconds
                if (!throttled) {
                    // Example: the last visible item is at position 7 and the adapter marks 7 as
                    // promoted. Its group's tracking URLs are sent once, and any scroll in the
                    // next 2000 ms sends nothing, even if another promoted item comes into view.
                    val lastCompletelyVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                    if (lastCompletelyVisibleItemPosition != RecyclerView.NO_POSITION &&
                        adapter.isPromotedItem(lastCompletelyVisibleItemPosition)
                    ) {
                        throttled = true
                        // The flag is cleared by a delayed post, not by the scroll, so reports are
                        // spaced in time whatever the scroll speed.
                        postDelayed(2000) { throttled = false }
                        val collectionGroup = adapter.getCollectionGroup(lastCompletelyVisibleItemPosition)
                        val urls = collectionGroup?.impressionTrackingUrls
                        // The throttle is already set here, so a promoted item whose group or URL
                        // list is null still blocks reports for two seconds.
                        if (urls != null) {
                            FLAdManager.notifyTrackingUrls(urls)
                        }
                    }
                }
            }
        })
        loadingText = root.findViewById(R.id.loading_text)
        val swipeRefresh = root.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        swipeRefresh.setOnRefreshListener {
            ContentGuideDataSource.instance.refreshContentGuide()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val activity = activity as? FlipboardActivity
                    // A refresh counts as a success only when the guide is non-null and valid.
                    // Otherwise the old guide stays on screen and a failure toast is shown.
                    if (it != null && it.valid) {
                        showContentGuide(it)
                        activity?.getToast()?.showSuccess("刷新成功")
                    } else {
                        activity?.getToast()?.showFailure("刷新失败，请稍后重试")
                    }
                    // The spinner is stopped on success, on an invalid guide and on error, so it
                    // never stays spinning.
                    swipeRefresh.isRefreshing = false
                }, {
                    it.printStackTrace()
                    (activity as? FlipboardActivity)?.getToast()?.showFailure("刷新失败，请稍后重试")
                    swipeRefresh.isRefreshing = false
                })
        }
        return root
    }
}
