/*
 * Shows a header with three tappable areas. Each logs the click through Tracker, then opens the
 * category screen, the themes-and-media screen or the often-used media screen through
 * ActivityUtil. The listeners are attached once in init because none of the actions depend on
 * bound data, so the holder needs no bind method.
 */
package flipboard.gui.followings.viewHolder

import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import butterknife.bindView

import com.bytedance.applog.tracker.Tracker

import flipboard.cn.R
import flipboard.util.ActivityUtil

/**
 * 订阅模块头
 */
class SubscriptionHeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val lytSubscriptionAll: LinearLayout by bindView(R.id.lyt_subscription_all)
    private val lytSubscriptionSub: LinearLayout by bindView(R.id.lyt_subscription_sub)
    private val lytSubscriptionOften: LinearLayout by bindView(R.id.lyt_subscription_often)

    init {
        lytSubscriptionAll.setOnClickListener {
            Tracker.onClick(it)
            ActivityUtil.openCategory(itemView.context, "go_to_follow")
        }
        lytSubscriptionSub.setOnClickListener {
            Tracker.onClick(it)
            ActivityUtil.openThemesAndMedia(itemView.context)
        }
        lytSubscriptionOften.setOnClickListener {
            Tracker.onClick(it)
            ActivityUtil.openOftenMedia(itemView.context)
        }
    }
}
