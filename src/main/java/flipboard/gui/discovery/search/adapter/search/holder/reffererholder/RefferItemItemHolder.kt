/*
 * Binds one referrer in the horizontal strip: an avatar with a default placeholder, a badge shown
 * only for VIP referrers, the nickname, and a tap handler that records the click and passes the
 * referrer to the listener.
 */
package flipboard.gui.discovery.search.adapter.search.holder.reffererholder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import flipboard.cn.R
import flipboard.model.SearchResponse
import flipboard.toolbox.AndroidUtil
import flipboard.util.gone
import flipboard.util.visible
import flipboard.util.Load
import flipboard.util.setMarginStart

class RefferItemItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(referrer: SearchResponse.Referrer, listener: ((SearchResponse.Referrer) -> Unit)?, position: Int) {
        val avatarIv = itemView.findViewById<ImageView>(R.id.iv_head)
        val vipLogoIv = itemView.findViewById<View>(R.id.fl_authentication_icon)
        val nickNameTv = itemView.findViewById<TextView>(R.id.tv_name)
        val mRoot = itemView.findViewById<View>(R.id.ll_root)
        // The first item gets a 16dp start margin and every later item 12dp. Both branches set the
        // margin because a recycled view keeps the value from its previous position.
        if (position == 0) {
            mRoot.setMarginStart(
                AndroidUtil.dpToPx(itemView.context, 16f)
            )
        } else mRoot.setMarginStart(AndroidUtil.dpToPx(itemView.context, 12f))
        Load.with(itemView.context).load(referrer.avatar).placeholder(R.drawable.avatar_default_rectangle)
            .into(avatarIv)

        // Both branches are needed for the same reason: a recycled view may still show the badge
        // from an earlier VIP referrer.
        if (referrer.isVip) {
            vipLogoIv.visible()
        } else {
            vipLogoIv.gone()
        }
        nickNameTv.text = referrer.nickname
        itemView.setOnClickListener {
            Tracker.onClick(it)
            listener?.invoke(referrer)
        }
    }

    companion object {
        fun create(context: Context): RecyclerView.ViewHolder {
            val itemView = View.inflate(context, R.layout.holder_search_referrer_item, null)
            return RefferItemItemHolder(itemView)
        }
    }
}
