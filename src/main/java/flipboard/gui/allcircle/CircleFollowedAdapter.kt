/*
 * Binds a list of hashtags to rows inflated from fragment_circle_followed_item, giving each row
 * its hashtag, its position and the two optional click callbacks, so taps are reported back to
 * whoever built the adapter.
 */
package flipboard.gui.allcircle

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import flipboard.cn.R
import flipboard.gui.allcircle.holder.CircleFollowedHolder
import flipboard.model.ListAllHashtagsResponse

class CircleFollowedAdapter(val circleDataList: List<ListAllHashtagsResponse.Hashtag>, val onItemClick: ((ListAllHashtagsResponse.Hashtag) -> Unit)?, val onFollowClick: ((ListAllHashtagsResponse.Hashtag, Int) -> Unit)?) : RecyclerView.Adapter<CircleFollowedHolder>() {
    override fun getItemCount(): Int {
        // The count is read live from circleDataList, so a caller that changes that list must
        // notify the adapter before the next layout pass.
        return circleDataList.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, p1: Int): CircleFollowedHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.fragment_circle_followed_item,viewGroup,false)
        return CircleFollowedHolder(view)
    }

    override fun onBindViewHolder(holder: CircleFollowedHolder, p1: Int) {
        // p1 is passed on so onFollowClick receives the row's position along with its hashtag.
        holder.bindFollowedHashtag(circleDataList[p1],onItemClick,onFollowClick,p1)
    }
}
