/*
 * Binds a horizontally scrolling strip of active hashtags inside a profile row, and turns off the
 * host activity's swipe gesture while the user drags that strip. Each bindData call builds a fresh
 * ActiveHashtagsAdapter from the data's items and attaches it with a horizontal
 * LinearLayoutManager. It then swaps in a new scroll listener and refreshes the list.
 */
package flipboard.gui.bigvprofile.holder

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import flipboard.activities.FlipboardActivity
import flipboard.cn.R
import flipboard.model.userstatus.ActiveHashtagsData

/**
 * The row view is passed in by whoever creates the holder; bindData looks its views up in it.
 */
class ActiveHashtagsItemHolder protected constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Replaced by a new adapter on every bind; since it is lateinit, reading it before the first
     * bindData throws.
     */
    lateinit var activeHashtagsAdapter: ActiveHashtagsAdapter
    private var hashtagScrollListener: RecyclerView.OnScrollListener? = null


    companion object {
    }

    /**
     * 绑定页面数据
     */
    fun bindData(activeHashtagData: ActiveHashtagsData) {
        val userHotHashTagList = itemView.findViewById<RecyclerView>(R.id.rv_active_hashtags)
        val context = itemView.context

        val hashtagLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        activeHashtagsAdapter = ActiveHashtagsAdapter()
        activeHashtagsAdapter.hashtags.addAll(activeHashtagData.items)
        userHotHashTagList.adapter = activeHashtagsAdapter
        userHotHashTagList.layoutManager = hashtagLayoutManager
        // Each bind replaces the scroll listener that the previous bind added to the same
        // RecyclerView.
        hashtagScrollListener?.let { userHotHashTagList.removeOnScrollListener(it) }
        hashtagScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Any state other than dragging, including settling after a fling, turns swipe
                // back on; the cast assumes the row's context is a FlipboardActivity.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    (itemView.context as FlipboardActivity).setSwipeEnabled(false)
                } else {
                    (itemView.context as FlipboardActivity).setSwipeEnabled(true)
                }
            }
        }
        userHotHashTagList.addOnScrollListener(hashtagScrollListener!!)
        activeHashtagsAdapter.notifyDataSetChanged()
    }

}
