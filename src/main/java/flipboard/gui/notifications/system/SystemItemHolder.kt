/*
 * Renders one system notification row: content text, a short time-ago label, and an icon. The icon
 * is loaded from the item's avatar or is the bundled drawable. SystemAdapter inflates layoutId in
 * onCreateViewHolder and calls bind for each item. On click, the row opens the item's action URL
 * through DeepLinkRouter, passing id, text, inline image and excerpt as extras.
 */
package flipboard.gui.notifications.system

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import flipboard.app.DeepLinkRouter
import flipboard.cn.R
import flipboard.model.NotificationCommentSupportResponse
import flipboard.util.LetterSpacingUtils
import flipboard.util.Load
import flipboard.util.TimeUtil

class SystemItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {
        const val layoutId = R.layout.notification_system_item_holder
    }

    fun bind(
        item: NotificationCommentSupportResponse.Item,
        onItemClick: ((NotificationCommentSupportResponse.Item) -> Unit)? = null
    ) {
        // The views are looked up on every bind rather than held in fields.
        val tvContent: TextView = itemView.findViewById(R.id.tv_content)
        val tvTime: TextView = itemView.findViewById(R.id.tv_time)
        val systemIcon: ImageView = itemView.findViewById(R.id.iv_system_icon)
        LetterSpacingUtils.applyLetterSpacing(tvContent)
        tvContent.text = item.text
        tvTime.text =
            TimeUtil.formatShortTimeAgo(itemView.context, item.createdDate)
        // A null or blank avatar uses the bundled system icon instead of a network load.
        if (item.avatar.isNullOrBlank()) {
            systemIcon.setImageResource(R.drawable.system_push_icon)
        } else {
            Load.with(itemView.context).load(item.avatar).into(systemIcon)
        }
        itemView.setOnClickListener { view ->
            Tracker.onClick(view)
            // actionURL is passed to the router as is, even when null; the title extra carries
            // item.text and the excerpt extra carries excerptText.
            val url = item.actionURL
            val args = Bundle()
            args.putString("extra.id", item.itemid)
            args.putString("extra.title", item.text)
            args.putParcelable("extra.inline.image", item.inlineImage)
            args.putString("extra.excerpt", item.excerptText)
            DeepLinkRouter.openActionURL(url, "notification", args)
        }
    }
}
