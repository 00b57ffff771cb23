/*
 * Fills one notification row with avatar, name, relative time, an optional badge icon and the item
 * text, where URLs become tappable links. The adapter calls onBindViewHolder on each bind. It
 * looks up the views and sets fresh click listeners every time, so a recycled row keeps nothing
 * from its previous item. setTextWithLinks turns links into HTML anchors and renders the result
 * through buildRichText.
 */
package flipboard.gui.notifications.like

import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import flipboard.cn.R
import flipboard.model.NotificationCommentSupportResponse
import flipboard.util.LetterSpacingUtils
import flipboard.util.Load
import flipboard.util.TimeUtil
import flipboard.util.buildRichText
import flipboard.util.extractLinks
import flipboard.util.replaceLinks
import flipboard.util.hideView
import flipboard.util.showView
import flipboard.widget.LinkMovementMethodOverride

class LikeItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {
        const val layoutId = R.layout.notification_comment_like_item_holder
    }

    fun onBindViewHolder(
        item: NotificationCommentSupportResponse.Item,
        onItemClick: ((NotificationCommentSupportResponse.Item) -> Unit)?,
        onUserClick: ((String) -> Unit)?
    ) {
        val avatarIv = itemView.findViewById<ImageView>(R.id.iv_head)
        val authIv = itemView.findViewById<ImageView>(R.id.v_authentication)
        val titleTv = itemView.findViewById<TextView>(R.id.tv_title)
        val contentTv = itemView.findViewById<TextView>(R.id.tv_my_comment)
        val timeTv = itemView.findViewById<TextView>(R.id.tv_time)
        LetterSpacingUtils.applyLetterSpacing(contentTv)
        // The badge is hidden first so a recycled row drops the previous item's icon. The VIP
        // check and the badge loop may then show it. A badge with id fpublisher and show set wins
        // over the VIP icon because it is applied later.
        authIv.hideView()
        if (item.isVip()) {
            authIv.showView()
            authIv.setImageResource(R.drawable.bigv_icon)
        }
        if(item.badges!=null){
            for(badge in item.badges!!){
                if(badge.id.equals("fpublisher") && badge.show){
                    authIv.showView()
                    authIv.setImageResource(R.drawable.publisher_icon)
                }
            }
        }
        titleTv.text = item.name
        Load.with(itemView.context).load(item.avatar).placeholder(R.drawable.avatar_default_rectangle)
            .into(avatarIv)
        setTextWithLinks(item.text, contentTv)
        timeTv.text = TimeUtil.formatShortTimeAgo(itemView.context, item.createdDate)
        // The avatar passes only the sender uid, while a tap elsewhere on the row passes the whole
        // item. A null callback makes that tap do nothing.
        avatarIv.setOnClickListener {
            onUserClick?.invoke(item.fromUid)
        }
        itemView.setOnClickListener {
            onItemClick?.invoke(item)
        }
    }

    fun setTextWithLinks(s: String, view: TextView) {
        var text = s
        // every URL in the text becomes a clickable link with a fixed label
        val links = extractLinks(text)
        // All URLs are replaced in one pass, longest first, so a URL that appears twice
        // becomes two anchors and no anchor is rewritten.
        text = replaceLinks(text, links) { "<a href='$it'>网页链接</a>" }
        view.text = buildRichText(itemView.context, text, 62f, 15.8f)
        view.movementMethod = LinkMovementMethod.getInstance()
        view.setOnTouchListener(LinkMovementMethodOverride())

    }
}
