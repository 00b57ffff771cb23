/*
 * Shows a list of hashtags in a RecyclerView, one row per entry, inflated from the circle item
 * layout. The holder fills each row from the hashtag, the optional tap and follow callbacks and
 * the row position. The adapter reads the caller's list directly, so whoever changes that list
 * must call a notify method afterwards.
 */
package flipboard.gui.allcircle

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import flipboard.cn.R
import flipboard.gui.allcircle.holder.AllCircleHolder
import flipboard.model.ListAllHashtagsResponse

class AllCircleAdapter(
    private val circleDataList: List<ListAllHashtagsResponse.Hashtag>,
    private val circleClickListener: ((hashtag: ListAllHashtagsResponse.Hashtag) -> Unit)?,
    private val circleFollowListener: ((hashtag: ListAllHashtagsResponse.Hashtag, position: Int) -> Unit)?
) : RecyclerView.Adapter<AllCircleHolder>() {
    override fun onBindViewHolder(holder: AllCircleHolder, position: Int) {
        // The position is the one at bind time. The holder gets it so that a follow callback can
        // say which row to refresh.
        holder.bindHashtag(
            circleDataList[position],
            circleClickListener,
            circleFollowListener, position
        )
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): AllCircleHolder {
        // attachToRoot is false because RecyclerView adds the row itself, while the parent still
        // supplies the layout params.
        val itemView: View = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.fragment_circle_all_category_circle_item, viewGroup, false)
        return AllCircleHolder(itemView)
    }

    override fun getItemCount(): Int {
        return circleDataList.size
    }
}
