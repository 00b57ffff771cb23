/*
 * Shows one followed hashtag as a header row plus a nested vertical list of its statuses, loading
 * further pages on demand. bind resets the paging state and builds a fresh HashtagStatusesAdapter
 * each time. It seeds the adapter with the item's first page and a trailing LoadMoreData
 * placeholder. The adapter's load-more callback calls loadStatuses, which fetches the next page
 * through FlapClient and splices it in where the placeholder was. loading, pageKey and remaining
 * are shared between bind and the asynchronous response.
 */
package flipboard.gui.home.holder

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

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

class FollowHashtagStatusesHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Replaced on every bind; loadStatuses compares against it by identity to discard responses
     * meant for an earlier bind.
     */
    lateinit var hashtagStatusesAdapter: HashtagStatusesAdapter
    var loading = false
    var remaining = 0
    var pageKey: String = ""
    /**
     * Ids already logged as displayed. Never cleared on rebind, so an id logged once is not logged
     * again by this holder.
     */
    val subscribed = HashMap<String, Boolean>()
    fun bind(data: HashtagStatusesResponse.Item) {
        val recyclerView = itemView.findViewById<RecyclerView>(R.id.rv_hashtag_statuses)
        val layoutHashtag = itemView.findViewById<RelativeLayout>(R.id.ryt_hashtag)
        val image = itemView.findViewById<ImageView>(R.id.iv_head)
        val tvTitle = itemView.findViewById<TextView>(R.id.tv_name)
        val tvTime = itemView.findViewById<TextView>(R.id.tv_time)
        layoutHashtag.setOnClickListener {
            ActivityUtil.openCircleById(itemView.context, data.hashtag.hashtagId, "subscribe")
        }
        val hashtag = data.hashtag
        Load.with(itemView.context)
            .load(hashtag.logoImage)
            .into(image)
        tvTitle.text = hashtag.displayName
        tvTime.text = TimeUtil.formatIsoRelative(data.lastUpdateTime)
        val layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.VERTICAL, false)
        // Reset paging state so a recycled holder starts fresh for the new item.
        loading = false
        pageKey = ""
        remaining = 0
        hashtagStatusesAdapter = HashtagStatusesAdapter({
            // data.pageKey is used only until a response supplies its own. A response with a null
            // key resets pageKey to empty, so the next request falls back to data.pageKey again.
            if (pageKey.isEmpty()) pageKey = data.pageKey
            // No new request is sent while one is marked in progress.
            if (!loading) loadStatuses(data.sectionID, data.groupId, pageKey)
        }, { hashtagItem, preview ->
            // Log each item's display only once
            val value = subscribed[hashtagItem.id]
            if (value == null || !value) {
                subscribed[hashtagItem.id] = true
                UsageEventUtils.logSectionItemDisplay("", "subscribe", preview.type, preview.type, preview.url, hashtagItem.id)
            }
        })
        hashtagStatusesAdapter.items.addAll(data.items)
        // Statuses not yet loaded, shown by the adapter; for example, count 12 with 5 items in
        // hand gives 7.
        remaining = data.count - data.items.size
        hashtagStatusesAdapter.remainingCount = remaining
        // The placeholder must stay last, because loadStatuses checks and removes only the last
        // item before appending.
        if (!data.neverLoadMore) hashtagStatusesAdapter.items.add(LoadMoreData())
        recyclerView.adapter = hashtagStatusesAdapter
        recyclerView.layoutManager = layoutManager
        hashtagStatusesAdapter.notifyDataSetChanged()
    }

    /**
     * Captures the current adapter so the callbacks can tell whether the holder was rebound in the
     * meantime. If it was, onNext ignores the response and onError leaves loading alone, since
     * bind already reset it.
     */
    private fun loadStatuses(sectionId: String, groupId: String, pageKey: String?) {
        loading = true
        val adapter = hashtagStatusesAdapter
        FlapClient.getSubFeedCard(sectionId, groupId, pageKey).subscribe(object : ObserverAdapter<HashtagStatusesResponse>() {
            override fun onNext(response: HashtagStatusesResponse) {
                if (adapter !== hashtagStatusesAdapter) return
                this@FollowHashtagStatusesHolder.loading = false
                this@FollowHashtagStatusesHolder.pageKey = response.pageKey ?: ""
                // For example, remaining 7 followed by a page of 4 leaves 3.
                remaining -= response.items.size
                hashtagStatusesAdapter.remainingCount = remaining
                if (response.items.isNotNullOrEmpty()) {
                    if (hashtagStatusesAdapter.items.last() is LoadMoreData) hashtagStatusesAdapter.items.remove(hashtagStatusesAdapter.items.last())
                    hashtagStatusesAdapter.items.addAll(response.items)
                    // A null neverLoadMore fails this comparison, so no placeholder is added back
                    // and paging stops.
                    if (response.neverLoadMore == false) {
                        hashtagStatusesAdapter.items.add(LoadMoreData())
                    }
                } else {
                    // An empty page ends paging: the placeholder is removed and none is added
                    // back.
                    if (hashtagStatusesAdapter.items.last() is LoadMoreData) hashtagStatusesAdapter.items.remove(hashtagStatusesAdapter.items.last())
                }
                hashtagStatusesAdapter.notifyDataSetChanged()
            }

            override fun onError(e: Throwable) {
                // pageKey is left unchanged on error, so clearing loading lets a later load-more
                // retry the same page.
                if (adapter === hashtagStatusesAdapter) this@FollowHashtagStatusesHolder.loading = false
            }
        })
    }

    companion object
}
