/*
 * Builds a single list screen: a history title, then either the most-viewed sections fetched from
 * the server or an empty row, then a recommended title with up to six recommended sections. The
 * adapter holds mediaItems by reference, so each change to that list is followed by
 * notifyDataSetChanged. loadHistoryMediaData runs first. Each of its endings (no record, error,
 * completion) calls fetchRecommendMedia, and that method hides the loading view when it ends.
 * Clearing history removes the history rows, puts an empty row back and resets the recorded view
 * counts.
 */
package flipboard.activities

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import flipboard.app.DeepLinkRouter
import flipboard.app.R
import flipboard.model.SectionInfo
import flipboard.service.FlapClient
import flipboard.service.SectionRecorder
import flipboard.service.getRecommendSections
import flipboard.util.ActivityUtil
import flipboard.util.hide
import flipboard.util.show
import flipboard.util.UsageEventUtils
import kotlin.math.min
import rx.android.schedulers.AndroidSchedulers

class OftenMediaActivity : FlipboardActivity() {

    private var adapter: OftenMediaAdapter? = null
    /**
     * Backing list shared with the adapter; each element's itemType picks its row: 1 empty, 2
     * history title, 3 recommend title, anything else a section row.
     */
    private val mediaItems = arrayListOf<SectionInfo>()
    /**
     * Sections returned for the most-viewed IDs, kept apart so the clear handler can remove
     * exactly these rows from mediaItems.
     */
    private val historyItems = arrayListOf<SectionInfo>()
    /**
     * Holds at most six sections; once non-empty it stops fetchRecommendMedia from fetching again.
     */
    private var recommendItems = emptyList<SectionInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(flipboard.cn.R.layout.activity_often_media)
        findViewById<TextView>(R.id.tv_tool_name).let {
            it.text = "我常去的"
        }
        UsageEventUtils.logFrequencyPageEnter()
        findViewById<FrameLayout>(R.id.fl_back).setOnClickListener { v ->
            Tracker.onClick(v)
            finish()
        }
        findViewById<ImageView>(R.id.iv_right_icon).let {
            show(it)
            it.setOnClickListener { v ->
                Tracker.onClick(v)
                ActivityUtil.openSearch(this, pageName)
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).let { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(this)
            // The clear handler inserts the empty row at index 1, just after the history title.
            // For example, [title, A, B, recTitle, R1] becomes [title, recTitle, R1] and then
            // [title, empty, recTitle, R1].
            adapter = OftenMediaAdapter(
                mediaItems,
                onItemClick = {
                    DeepLinkRouter.instance.openRemoteSection(it.remoteid, pageName)
                },
                onClearHistory = {
                    mediaItems.removeAll(historyItems)
                    historyItems.clear()
                    val emptyItem = SectionInfo(itemType = 1)
                    mediaItems.add(1, emptyItem)
                    adapter?.showHistory = false
                    adapter?.notifyDataSetChanged()
                    // 清除浏览记录
                    SectionRecorder.clearViewCounts()
                }
            )
            recyclerView.adapter = adapter
        }
        loadHistoryMediaData()
    }

    private fun loadHistoryMediaData() {
        // 先添加标题
        val historyTitle = SectionInfo(title = "经常访问", itemType = 2)
        // Added before any async work, so the title sits at index 0, which the clear handler's
        // insert at index 1 depends on.
        mediaItems.add(historyTitle)
        // Shown here and hidden only when fetchRecommendMedia finishes or fails.
        findViewById<View>(R.id.loadingPage).let { show(it) }
        val mostViewedSectionInfo = SectionRecorder.getMostViewedSectionInfo()
        // With nothing recorded, no request is made; the empty row is added and recommendations
        // are fetched straight away.
        if (mostViewedSectionInfo.isNullOrEmpty()) {
            // 设置为空
            val emptyItem = SectionInfo(itemType = 1)
            mediaItems.add(emptyItem)
            adapter?.showHistory = false
            adapter?.notifyDataSetChanged()
            fetchRecommendMedia()
            return
        }
        val sectionIds = mostViewedSectionInfo.map { it.sectionId }
        // Handlers run on the main thread because they change mediaItems and notify the adapter.
        FlapClient.getSectionInfo(sectionIds)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ sectionResponse ->
                if (sectionResponse.success) {
                    // An unsuccessful response adds nothing, so the completion handler then shows
                    // the empty row.
                    historyItems.addAll(sectionResponse.sections)
                }
            }, {
                // After an error RxJava skips the completion handler, so the empty row is added and
                // recommendations are fetched here.
                it.printStackTrace()
                mediaItems.add(SectionInfo(itemType = 1))
                adapter?.showHistory = false
                adapter?.notifyDataSetChanged()
                fetchRecommendMedia()
            }, {
                // History rows or the empty row are appended before the recommendations are
                // requested, so the recommend title always lands after them.
                if (historyItems.isEmpty()) {
                    val emptyItem = SectionInfo(itemType = 1)
                    mediaItems.add(emptyItem)
                    adapter?.showHistory = false
                } else {
                    adapter?.showHistory = true
                    mediaItems.addAll(historyItems)
                }
                adapter?.notifyDataSetChanged()
                fetchRecommendMedia()
            })
    }

    private fun fetchRecommendMedia() {
        // Skips a second request once recommendations have been added.
        if (recommendItems.isNotEmpty()) {
            return
        }
        getRecommendSections().observeOn(AndroidSchedulers.mainThread())
            .subscribe({ recommendResponse ->
                if (recommendResponse.success) {
                    addRecommendMedia(recommendResponse.sections.map { SectionInfo(it.remoteid, it.title, it.image, it.image, it.description) })
                }
            }, {
                it.printStackTrace()
                adapter?.notifyDataSetChanged()
                findViewById<View>(R.id.loadingPage).let { hide(it) }
            }, {
                // addRecommendMedia only changes the list; the adapter is notified here once the
                // stream completes.
                adapter?.notifyDataSetChanged()
                // The loading view is hidden here and in the error handler above.
                findViewById<View>(R.id.loadingPage).let { hide(it) }
            })
    }

    private fun addRecommendMedia(recommendItem: List<SectionInfo>) {
        // An empty response adds no title and leaves recommendItems empty.
        if (recommendItem.isNotEmpty()) {
            val titleItem = SectionInfo(title = "推荐媒体", itemType = 3)
            mediaItems.add(titleItem)
            // Keeps the first six: 10 sections give items 0–5, while 4 sections give all four.
            this.recommendItems = recommendItem.subList(0, min(6, recommendItem.size))
            mediaItems.addAll(recommendItems)
        }
    }

    override fun getPageName(): String {
        // Used as the page name for the search screen and for deep-link routing from this screen.
        return "often_media"
    }
}
