/*
 * Binds the follow list's header: two shortcut rows, a tip icon, and a filter label that opens a
 * dropdown menu. Choosing an entry passes its FollowDataType value, or an empty string for all, to
 * the caller's onFilterSelected. It also rewrites the label and dismisses the popup, and every
 * entry except all logs the choice. The popup is kept in a field so dismissPopup can close it from
 * the menu or from outside. The check mark is placed from UserInfoManager.region, not from the
 * label text.
 */
package flipboard.gui.home.holder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import flipboard.app.UserInfoManager
import flipboard.cn.R
import flipboard.model.HashtagStatusesResponse
import flipboard.model.userstatus.HeadData
import flipboard.util.ActivityUtil
import flipboard.util.UsageEventUtils

class FollowHeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Holds the most recently created filter popup. Each showFilterMenu replaces it, so
     * dismissPopup reaches only the latest one.
     */
    private var popupWindow: PopupWindow? = null
    /**
     * onFilterSelected may be null; menu choices then only change the label, log, and close the
     * popup.
     */
    fun bindData(onFilterSelected: ((String) -> Unit)?, data: HeadData) {
        val lytSubscriptionAll = itemView.findViewById<LinearLayout>(R.id.lyt_subscription_all)
        val lytSubscriptionSub = itemView.findViewById<LinearLayout>(R.id.lyt_subscription_sub)
        val tvFilterType = itemView.findViewById<TextView>(R.id.tv_filter_type)
        val ivAddSectionTip = itemView.findViewById<ImageView>(R.id.iv_add_section_tip)

        // The same isShowTip flag sets FollowEmptyHolder's row height.
        ivAddSectionTip.visibility = if (data.isShowTip) View.VISIBLE else View.GONE

        lytSubscriptionAll.setOnClickListener { v ->
            ActivityUtil.openCategory(itemView.context, "go_to_follow")
        }
        lytSubscriptionSub.setOnClickListener { v ->
            ActivityUtil.openMyFollow(itemView.context)
        }
        tvFilterType.setOnClickListener { v ->
            showFilterMenu(tvFilterType, onFilterSelected)
        }
    }

    /**
     * Does nothing when no popup exists yet or it is already closed.
     */
    fun dismissPopup() {
        if (popupWindow?.isShowing == true) {
            popupWindow?.dismiss()
        }
    }

    /**
     * Inflates a fresh menu view and popup on every tap, so listeners and check marks are rebuilt
     * each time and start from the layout's defaults.
     */
    private fun showFilterMenu(tv_type: TextView, onFilterSelected: ((String) -> Unit)?) {
        val contentView =
            View.inflate(itemView.context, R.layout.layout_filter_type_view, null)
        val rytAll = contentView.findViewById<RelativeLayout>(R.id.ryt_all)
        val rytSection = contentView.findViewById<RelativeLayout>(R.id.ryt_section)
        val rytHashtags = contentView.findViewById<RelativeLayout>(R.id.ryt_hashtags)
        val rytPeople = contentView.findViewById<RelativeLayout>(R.id.ryt_people)

        val ivAllIcon = contentView.findViewById<ImageView>(R.id.iv_all_select_icon)
        val ivSectionIcon = contentView.findViewById<ImageView>(R.id.iv_section_select_icon)
        val ivHashtagsIcon = contentView.findViewById<ImageView>(R.id.iv_hashtags_select_icon)
        val ivPeopleIcon = contentView.findViewById<ImageView>(R.id.iv_people_select_icon)
        popupWindow = PopupWindow(
            contentView,
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )

        popupWindow?.let {
            // Focusable together with outside-touchable lets a tap outside the popup or the back
            // key close it without choosing an entry.
            it.isFocusable = true
            it.isOutsideTouchable = true
            it.update()
            // Anchored directly below the filter label with no offset.
            it.showAsDropDown(tv_type, 0, 0)
        }

        // The caller is told first and then the popup is dismissed, so the callback runs while the
        // menu is still showing.
        rytAll.setOnClickListener {
            onFilterSelected?.invoke("")
            tv_type.text = "全部"
            dismissPopup()
        }
        rytSection.setOnClickListener {
            onFilterSelected?.invoke(HashtagStatusesResponse.FollowDataType.TYPE_SECTION_POSTS.type)
            tv_type.text = "媒体"
            dismissPopup()
            UsageEventUtils.logFilterSubscribe("media")
        }
        rytHashtags.setOnClickListener {
            onFilterSelected?.invoke(HashtagStatusesResponse.FollowDataType.TYPE_HASHTAG_STATUSES.type)
            tv_type.text = "小馆"
            dismissPopup()
            UsageEventUtils.logFilterSubscribe("circle")
        }
        rytPeople.setOnClickListener {
            onFilterSelected?.invoke(HashtagStatusesResponse.FollowDataType.TYPE_STATUS.type)
            tv_type.text = "用户"
            UsageEventUtils.logFilterSubscribe("user")
            dismissPopup()
        }

        // Mark the currently selected filter
        when (UserInfoManager.region) {
            "" -> ivAllIcon.visibility = View.VISIBLE
            // At most one icon is made visible. A region matching none of the four values leaves
            // every check mark as the layout defines it.
            HashtagStatusesResponse.FollowDataType.TYPE_SECTION_POSTS.type -> ivSectionIcon.visibility = View.VISIBLE
            HashtagStatusesResponse.FollowDataType.TYPE_HASHTAG_STATUSES.type -> ivHashtagsIcon.visibility = View.VISIBLE
            HashtagStatusesResponse.FollowDataType.TYPE_STATUS.type -> ivPeopleIcon.visibility = View.VISIBLE
        }
    }

    companion object
}
