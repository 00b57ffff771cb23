/*
 * Shows a non-null list of share channels, binds each row with SocialShareHolder, and passes the
 * tapped channel's shareTarget string to onItemClick.
 */
package flipboard.gui.view.sharesheethashtagview.socialshareadapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import flipboard.gui.view.sharesheethashtagview.data.ShareData.SocialShareItem

/**
 * 分享的话题页-分享的渠道的适配器
 *
 */

class SocialShareAdapter(
    val items: List<SocialShareItem>,
    val onItemClick: ((String) -> Unit)?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SocialShareHolder.createViewHolder(parent.context)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // getItemViewType is not overridden, so every row has the default type, every holder is a
        // SocialShareHolder, and the check below always matches.
        val item = items[position]
        when (holder) {
            is SocialShareHolder -> {
                holder.onBindViewHolder(position, item, onItemClick)
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
