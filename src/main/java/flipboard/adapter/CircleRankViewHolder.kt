/*
 * Fills one row of the rank list from a user and that user's zero-based position in the list. The
 * row shows the avatar, name, rank number, score, a badge for the "vip" type and an optional
 * decoration image. The rank text gets a colour that moves steadily from black towards a second
 * colour as the position grows. Tapping the row opens that user's profile.
 */
package flipboard.adapter

import android.graphics.Typeface
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bytedance.applog.tracker.Tracker

import flipboard.cn.R
import flipboard.model.User
import flipboard.toolbox.AndroidUtil
import flipboard.util.ActivityUtil
import flipboard.util.Load
import flipboard.util.appContext

class CircleRankViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val avatar = itemView.findViewById<ImageView>(R.id.iv_head)
    private val nameView = itemView.findViewById<TextView>(R.id.tv_name)
    private val rankView = itemView.findViewById<TextView>(R.id.tv_rank)
    private val fvalueView = itemView.findViewById<TextView>(R.id.tv_fvalue)
    private val decorationsView = itemView.findViewById<ImageView>(R.id.iv_decorations)
    private val itemLayout = itemView.findViewById<RelativeLayout>(R.id.ryt_item)
    private val vipIconLayout = itemView.findViewById<FrameLayout>(R.id.fyt_vip_icon)

    /**
     * The position is zero-based, so the first user shows rank "1." and the fifth shows "5.".
     */
    fun bind(item:User,position:Int){
        //头像
        Load.with(itemView.context).load(item.imageUrl).placeholder(R.drawable.avatar_default_rectangle).into(avatar)
        //姓名
        nameView.text = item.displayName
        //排名
        rankView.text = (position+1).toString()+"."
        // The style is applied on top of the view's current typeface each time the row is bound,
        // so reused rows keep the same bold italic look.
        rankView.setTypeface(rankView.typeface, Typeface.BOLD_ITALIC)
        fvalueView.setTypeface(fvalueView.typeface, Typeface.BOLD_ITALIC)
        //rank颜色渐变
        val color =  AndroidUtil.blendColors(
            appContext().resources.getColor(R.color.black),
            appContext().resources.getColor(R.color.color_1A0A0A0A),
                position / 9.0f
            )
        // The blend ratio is position / 9, so it is 0 for the first row, 0.5 at position 4.5 and
        // 1.0 at position 9; positions past 9 give ratios above 1.
        rankView.setTextColor(color)
        //分数
        fvalueView.text = appContext().resources.getString(R.string.space_placeholder,item.fscore)
        //大V标志
        vipIconLayout.visibility = if(item.verifiedType == "vip") View.VISIBLE else View.GONE
        //装饰
        if(item.decorations != null && item.decorations.isNotEmpty()){
            // Only the first decoration is loaded, and the view is hidden when the list is null or
            // empty, so a reused row never shows an old image.
            decorationsView.visibility = View.VISIBLE
            Load.with(itemView.context).load(item.decorations[0].image_text).into(decorationsView)
        }else{
            decorationsView.visibility = View.GONE
        }
        itemLayout.setOnClickListener{
            // The listener is set again on every bind, so it always uses the user bound most
            // recently.
            Tracker.onClick(it)
            // A null user id is replaced with an empty string instead of skipping the call.
            ActivityUtil.openBigVProfile(appContext(),item.userid?:"","vcomment_rank_list")
        }
    }
}
