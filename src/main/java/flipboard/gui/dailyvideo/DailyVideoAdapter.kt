/*
 * Feeds a RecyclerView with one row per VideoContent plus a single trailing "more" row. setItems
 * replaces the whole list and forces a full rebind. getItemCount reserves the extra slot, and
 * getItemViewType gives that slot the more type. The more row's refresh button looks up the host
 * activity's DailyVideoViewModel and calls startLoading, the same view model VideoVH uses to
 * record ids and play counts.
 */
package flipboard.gui.dailyvideo

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import flipboard.cn.R
import flipboard.model.VideoContent
import flipboard.viewmodel.DailyVideoViewModel

/**
 * 每日视频 adapter
 *
 * */
class DailyVideoAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val viewTypeVideo = 1
    private val viewTypeMore = 2

    val items: MutableList<VideoContent> = mutableListOf()

    fun setItems(videos: List<VideoContent>) {
        if (items.isNotEmpty()) {
            items.clear()
        }
        // 向 items 中存入新的 videocontent 数据
        items += videos
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // The position just past the last video is the more row; with 3 videos the count is 4 and
        // position 3 gets viewTypeMore.
        return if (position == items.size) {
            viewTypeMore
        } else {
            viewTypeVideo
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The more holder is skipped here, so items is never indexed at items.size.
        if (holder is VideoVH) {
            holder.bind(items[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == viewTypeVideo) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_daily_video, parent, false)
            VideoVH(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_video_more, parent, false)
            view.findViewById<View>(R.id.refresh).setOnClickListener {
                val activity: Context = it.context
                // If the view's context is not a FragmentActivity, the click does nothing.
                if (activity is FragmentActivity) {
                    activity.run {
                        ViewModelProviders.of(this).get(DailyVideoViewModel::class.java).startLoading()
                    }
                }
            }
            MoreVH(view)
        }
    }

    override fun getItemCount(): Int {
        // An empty list shows nothing, not even the more row.
        return if (items.isEmpty()) {
            0
        } else {
            items.size + 1
        }
    }
}
