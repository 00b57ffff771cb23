/*
 * Binds one partner section from the search results into a row with an icon, title, description,
 * tap handler and follow button. Rows are made through create, which inflates the row layout, and
 * then bind runs for each result. Bind looks up its views on every call instead of caching them.
 * It also builds a new section link each time, so the follow button acts on this result's remoteid
 * and title.
 */
package flipboard.gui.discovery.search.adapter.search.holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import flipboard.cn.R
import flipboard.gui.TextFollowButtonNew
import flipboard.model.FeedSectionLink
import flipboard.model.SearchResponse
import flipboard.util.LetterSpacingUtils
import flipboard.util.Load

class PartnerItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(partnerItem: SearchResponse.Section, listener: ((SearchResponse.Section) -> Unit)?) {
        val iconIv = itemView.findViewById<ImageView>(R.id.iv_icon)
        val titleTv = itemView.findViewById<TextView>(R.id.tv_title)
        val subTitleTv = itemView.findViewById<TextView>(R.id.tv_subtitle)
        val followButton = itemView.findViewById<TextFollowButtonNew>(R.id.followButton)

        LetterSpacingUtils.applyLetterSpacing(subTitleTv)

        Load.with(itemView.context).load(partnerItem.imageURL).applyDefaultOptions().into(iconIv)
        titleTv.text = partnerItem.title
        subTitleTv.text = partnerItem.description
        // The listener is replaced on every bind, so a recycled row reports the section it now
        // shows; with a null listener a tap only reaches Tracker.
        itemView.setOnClickListener {
            Tracker.onClick(it)
            listener?.invoke(partnerItem)
        }
        val sectionLink = FeedSectionLink()
        sectionLink.remoteid = partnerItem.remoteid
        sectionLink.title = partnerItem.title
        followButton.sectionLink = sectionLink
        followButton.from = "search"
    }


    companion object {
        fun create(context: Context): RecyclerView.ViewHolder {
            val itemView = View.inflate(context, R.layout.holder_search_partner, null)
            return PartnerItemHolder(itemView)
        }
    }
}
