/*
 * Shows a list of video feed entries, using a tail holder for each TailData entry and
 * VideoFeedHolder for everything else. Only VideoFeedHolder rows holding an Item are bound, and
 * each gets the current feedName, its position and onItemClick.
 */
package flipboard.gui.home

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import flipboard.cn.R
import flipboard.gui.home.holder.VideoFeedHolder
import flipboard.gui.home.holder.VideoTailHolder
import flipboard.model.CircleBaseData
import flipboard.model.HashtagStatusesResponse
import flipboard.model.PostPreview
import flipboard.model.userstatus.TailData

class VideoFeedAdapter(private val dataList: List<CircleBaseData>,
                       private var feedName: String,
                       private val onItemClick: ((HashtagStatusesResponse.Item, PostPreview?) -> Unit)?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Tail rows get no bind call, and a non-Item entry in a data row leaves that VideoFeedHolder
     * unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = dataList[position]
        if (holder is VideoFeedHolder && data is HashtagStatusesResponse.Item) {
            holder.bind(feedName, data, position, onItemClick)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = viewGroup.context
        // Any view type other than VIEW_TYPE_FOOTER, including unexpected ones, builds a
        // VideoFeedHolder.
        return if (viewType == VIEW_TYPE_FOOTER) {
            VideoTailHolder(LayoutInflater.from(context).inflate(R.layout.holder_video_feed_tail, viewGroup, false))
        } else {
            VideoFeedHolder(LayoutInflater.from(context).inflate(R.layout.item_video_feed, viewGroup, false))
        }
    }

    override fun getItemCount(): Int = dataList.size

    override fun getItemViewType(position: Int): Int {
        return if (dataList[position] is TailData) VIEW_TYPE_FOOTER else VIEW_TYPE_DATA
    }

    /**
     * Only the field changes here; rows already bound keep the old name until they are bound
     * again, for example after a notify call.
     */
    fun setFeedName(feed_name: String) {
        this.feedName = feed_name
    }

    /**
     * The two values are view-type keys and must differ.
     */
    companion object {
        const val VIEW_TYPE_DATA = 0
        const val VIEW_TYPE_FOOTER = 1
    }
}
