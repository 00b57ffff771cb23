/*
 * Fills in the empty-state row of a follow list. The row's height depends on whether a tip is
 * shown, and its message and optional action button depend on UserInfoManager.region. The region
 * is compared against the same FollowDataType values that FollowHeaderHolder's filter menu uses.
 * Each branch that shows the button also sets a new click listener, so a recycled holder does not
 * keep an earlier action.
 */
package flipboard.gui.home.holder

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import flipboard.app.UserInfoManager
import flipboard.cn.R
import flipboard.model.HashtagStatusesResponse
import flipboard.model.userstatus.FollowEmptyData
import flipboard.toolbox.AndroidUtil
import flipboard.util.ActivityUtil
import flipboard.util.setViewHeight

class FollowEmptyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bindData(data: FollowEmptyData) {
        val tvEmptyDes = itemView.findViewById<TextView>(R.id.tv_empty_des)
        val tvGo = itemView.findViewById<TextView>(R.id.tv_go)
        val rytGo = itemView.findViewById<RelativeLayout>(R.id.ryt_go)
        val lytFollowNoData = itemView.findViewById<LinearLayout>(R.id.lyt_follow_no_data)
        // Height is 240dp with the tip and 90dp without, converted to pixels for the current
        // screen density.
        if (data.isShowTip) {
            lytFollowNoData.setViewHeight(AndroidUtil.dpToPx(itemView.context, 240f))
        } else {
            lytFollowNoData.setViewHeight(AndroidUtil.dpToPx(itemView.context, 90f))
        }
        val region = UserInfoManager.region
        // An empty region and the section-posts region get the same text with the button hidden. A
        // region matching none of the branches leaves the text, label and button visibility from
        // the previous bind unchanged.
        if (region == "") {
            tvEmptyDes.text = "更多精彩内容等你挖掘~"
            rytGo.visibility = View.GONE
        } else if (region == HashtagStatusesResponse.FollowDataType.TYPE_SECTION_POSTS.type) {
            tvEmptyDes.text = "更多精彩内容等你挖掘~"
            rytGo.visibility = View.GONE
        } else if (region == HashtagStatusesResponse.FollowDataType.TYPE_HASHTAG_STATUSES.type) {
            tvEmptyDes.text = "那，找找感兴趣的社区吧~"
            tvGo.text = "全部小馆"
            rytGo.visibility = View.VISIBLE
            rytGo.setOnClickListener { v ->
                ActivityUtil.openAllCircles(itemView.context, "follow_list_empty_tip")
            }
        } else if (region == HashtagStatusesResponse.FollowDataType.TYPE_STATUS.type) {
            tvEmptyDes.text = "快去社区发现好玩的人吧~"
            tvGo.text = "去社区喽"
            rytGo.visibility = View.VISIBLE
            rytGo.setOnClickListener {
                val context = itemView.context
                val intent = ActivityUtil.createMainIntent(itemView.context, 1)
                // Starting an activity from a non-Activity context needs a new task
                if (context !is Activity) {
                    // Without this flag, starting an activity from a non-Activity context fails,
                    // so the flag is set only in that case.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                context.startActivity(intent)
            }
        }
    }

    companion object
}
