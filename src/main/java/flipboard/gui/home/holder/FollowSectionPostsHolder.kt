/*
 * Binds a card for one followed section: a header with avatar, name and relative update time that
 * opens the section, plus a nested vertical list of its posts held in a SectionPostsAdapter. Each
 * bind resets the paging state and builds a fresh adapter, seeded with the item's first posts and
 * a trailing LoadMoreData marker unless neverLoadMore is set. The adapter's load-more callback
 * calls fetchSectionPosts, which requests the next page from FlapClient and splices the results in
 * ahead of a new marker. Replies are applied only while the adapter that sent the request is still
 * current, so a late reply after rebinding cannot touch another section's list.
 */
package flipboard.gui.home.holder

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import flipboard.cn.R
import flipboard.model.HashtagStatusesResponse
import flipboard.model.userstatus.LoadMoreData
import flipboard.service.FlapClient
import flipboard.toolbox.rx.ObserverAdapter
import flipboard.util.ActivityUtil
import flipboard.util.Load
import flipboard.util.TimeUtil
import flipboard.util.UsageEventUtils
import flipboard.util.isNotNullOrEmpty
import java.util.HashMap

class FollowSectionPostsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Blocks overlapping requests: set true before a fetch and cleared when the current adapter's
     * request succeeds or fails.
     */
    private var loading = false
    /**
     * Posts not yet fetched: count minus seeded items, then reduced by each page, e.g. 20 - 5 =
     * 15, then 15 - 10 = 5 after a page of ten.
     */
    private var remainingCount = 0
    /**
     * Empty means no page fetched yet; the load-more callback then takes the bound item's own
     * pageKey as the first cursor.
     */
    private var pageKey = ""
    private lateinit var sectionPostsAdapter: SectionPostsAdapter
    /**
     * Keyed by itemId and, unlike the other fields, not reset in bind, so an itemId already marked
     * true is not logged again.
     */
    val subscribedItems = HashMap<String, Boolean>()

    private fun fetchSectionPosts(sectionId: String, groupId: String, pageKey: String) {
        // Captured so replies can be matched against the adapter in place when they arrive;
        // rebinding replaces sectionPostsAdapter.
        val requestAdapter = sectionPostsAdapter
        FlapClient.getSubFeedCard(sectionId, groupId, pageKey)
                .subscribe(object : ObserverAdapter<HashtagStatusesResponse>() {
                    override fun onError(e: Throwable) {
                        // A stale failure leaves loading alone, since bind already reset it for
                        // the new adapter.
                        if (requestAdapter === sectionPostsAdapter) {
                            loading = false
                        }
                    }

                    override fun onNext(response: HashtagStatusesResponse) {
                        if (requestAdapter !== sectionPostsAdapter) return
                        loading = false
                        // A null pageKey becomes empty, so the next load-more request starts again
                        // from the item's pageKey.
                        this@FollowSectionPostsHolder.pageKey = response.pageKey ?: ""
                        remainingCount -= response.items.size
                        sectionPostsAdapter.remainingCount = remainingCount
                        if (response.items.isNotNullOrEmpty()) {
                            // The old marker is removed first so that only one marker remains and
                            // it sits after the newly added posts.
                            if (sectionPostsAdapter.items.last() is LoadMoreData) {
                                sectionPostsAdapter.items.remove(sectionPostsAdapter.items.last())
                            }
                            sectionPostsAdapter.items.addAll(response.items)
                            // Compared with false so that a null flag adds no marker.
                            if (response.neverLoadMore == false) {
                                sectionPostsAdapter.items.add(LoadMoreData())
                            }
                        } else {
                            // An empty page only drops the marker, which ends paging for this
                            // list.
                            if (sectionPostsAdapter.items.last() is LoadMoreData) {
                                sectionPostsAdapter.items.remove(sectionPostsAdapter.items.last())
                            }
                        }
                        sectionPostsAdapter.notifyDataSetChanged()
                    }
                })
    }

    /**
     * Each call drops the previous adapter and paging state, so list contents never carry over
     * between recycled items.
     */
    fun bind(data: HashtagStatusesResponse.Item) {
        val rvSectionPosts = itemView.findViewById<RecyclerView>(R.id.rv_section_posts)
        val ivHead = itemView.findViewById<ImageView>(R.id.iv_head)
        val tvName = itemView.findViewById<TextView>(R.id.tv_name)
        val tvTime = itemView.findViewById<TextView>(R.id.tv_time)
        val rlSection = itemView.findViewById<RelativeLayout>(R.id.ryt_section)

        rlSection.setOnClickListener {
            Tracker.onClick(it)
            val activity = itemView.context
            val intent = ActivityUtil.createSectionIntent(itemView.context, data.sectionID, "subscribe")
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (activity !is Activity) intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(intent)
        }
        Load.with(itemView.context).loadUrl(data.authorImageURL).placeholder(R.color.lightgray_background).into(ivHead)
        tvName.text = data.sectionName
        tvTime.text = TimeUtil.formatIsoRelative(data.lastUpdateTime)
        val linearLayoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.VERTICAL, false)
        // Reset before the new adapter is created so paging from the previously bound item does
        // not leak in.
        loading = false
        pageKey = ""
        remainingCount = 0

        // The first lambda handles load-more requests; the second logs a display event the first
        // time it sees an itemId.
        sectionPostsAdapter = SectionPostsAdapter({

            if (pageKey.isEmpty()) {

                pageKey = data.pageKey

            }

            // Ignored while a request is in flight, so repeated taps send only one fetch.
            if (!loading) {
                loading = true
                fetchSectionPosts(data.sectionID, data.groupId, pageKey)
            }

        }, { hashtagItem ->

            if (subscribedItems[hashtagItem.itemId] != true) {
                subscribedItems[hashtagItem.itemId] = true
                UsageEventUtils.logSectionItemDisplay("subscribe", "subscribe",
                        "article", "article", hashtagItem.sourceURL,
                        hashtagItem.itemId, true)
            }
        })
        sectionPostsAdapter.items.addAll(data.items)
        // e.g. count 12 with 3 seeded items gives 9, which the marker row shows.
        remainingCount = data.count - data.items.size
        sectionPostsAdapter.remainingCount = remainingCount
        if (!data.neverLoadMore) {
            sectionPostsAdapter.items.add(LoadMoreData())
        }
        rvSectionPosts.adapter = sectionPostsAdapter
        rvSectionPosts.layoutManager = linearLayoutManager
        sectionPostsAdapter.notifyDataSetChanged()
    }

}
