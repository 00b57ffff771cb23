/*
 * Inflates the share-sheet hashtag cell and fills it in one of two ways. As a topic cell it shows
 * the name, loads the logo through Load, and passes the Hashtag on click. As the "more" cell it
 * shows a fixed label and bundled icon and uses a no-argument callback. Both bind paths look the
 * views up again on each call. Both give only position 0 a 16 dp left inset.
 */
package flipboard.gui.view.sharesheethashtagview.hashtagadapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bytedance.applog.tracker.Tracker

import flipboard.cn.R
import flipboard.model.Hashtag
import flipboard.toolbox.AndroidUtil
import flipboard.util.Load
import flipboard.util.setLeftMargin

/**
 * 分享页-小馆ViewHolder
 *
 */

class ShareHashTagHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {
        fun createViewHolder(context: Context): RecyclerView.ViewHolder {
            // With no parent passed, layout attributes on the XML root are dropped, and
            // RecyclerView gives the view default layout params when it attaches it.
            val view = View.inflate(context, R.layout.holder_share_hashtag, null)
            return ShareHashTagHolder(view)
        }
    }

    fun onBindViewHolder(position: Int, shareHashTagItem: Hashtag, onClick: ((Hashtag) -> Unit)?) {
        val tvHashtagName = itemView.findViewById<TextView>(R.id.tv_hashtag_name)
        val ivHashtagIcon = itemView.findViewById<ImageView>(R.id.iv_hashtag_icon)
        val llHashtagRoot = itemView.findViewById<View>(R.id.ll_root)
        tvHashtagName.text = shareHashTagItem.displayName
        Load.with(itemView.context).load(shareHashTagItem.logoImage).into(ivHashtagIcon)
        // The listener is replaced on every bind so a recycled view never fires for its old item.
        // Tracker.onClick logs the click before the callback runs.
        itemView.setOnClickListener {
            Tracker.onClick(it)
            onClick?.invoke(shareHashTagItem)
        }
        // The margin is set in both branches because holders are reused: a view first bound at
        // position 0 would otherwise keep its 16 dp inset when rebound further along.
        if (position == 0) {
            llHashtagRoot.setLeftMargin(AndroidUtil.dpToPx(itemView.context, 16f))
        } else {
            llHashtagRoot.setLeftMargin(0)
        }
    }

    fun showMoreHolder(position: Int, onClick: (() -> Unit)?) {
        val tvHashtagName = itemView.findViewById<TextView>(R.id.tv_hashtag_name)
        val ivHashtagIcon = itemView.findViewById<ImageView>(R.id.iv_hashtag_icon)
        val llHashtagRoot = itemView.findViewById<View>(R.id.ll_root)
        // The label and icon are fixed and no entry data is passed in, so every "more" cell looks
        // the same.
        tvHashtagName.text = "更多小馆"
        ivHashtagIcon.setImageResource(R.drawable.more_hash_tag)
        itemView.setOnClickListener {
            Tracker.onClick(it)
            onClick?.invoke()
        }
        if (position == 0) {
            llHashtagRoot.setLeftMargin(AndroidUtil.dpToPx(itemView.context, 16f))
        } else {
            llHashtagRoot.setLeftMargin(0)
        }
    }

}
