package flipboard.gui.section.cover

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import flipboard.app.DeepLinkRouter
import flipboard.cn.R
import flipboard.model.FlipboardAd
import flipboard.model.Recommendation
import flipboard.service.flipboardManager
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActivityUtil
import flipboard.util.Load
import flipboard.util.hideView
import flipboard.util.showView

/**
 * Adapter for the cover recommendation strip: one row per recommendation plus a trailing "more"
 * row.
 */
class RecommendationAdapter(recommendations: List<Recommendation>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A null list is treated as empty, so the adapter then shows only the "more" row.
     */
    var recommendations: List<Recommendation> = recommendations ?: arrayListOf()

    private val source: String = "home_recs"
    private val viewTypeItem = 1
    private val viewTypeMore = 2

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is RecommendationViewHolder) {
            // Safe only for item rows: the "more" row is the last position, so position stays
            // below recommendations.size.
            val item = recommendations[position]
            // The ad is null when the extra is missing or holds something other than a
            // FlipboardAd.
            val ad: FlipboardAd? = item.extra?.getSerializable("extra.ad") as? FlipboardAd
            item.imageURL?.let {
                Load.with(holder.itemBackgroundView.context).load(it).into(holder.itemBackgroundView)
            }
            holder.itemTextView.text = item.title
            holder.itemView.setOnClickListener {
                ad?.submitClickUsage(flipboardManager.accountUserId)
                // A present but invalid action URL falls back to routing by remote id.
                if (item.actionURL != null && item.actionURL!!.isValid()) {
                    DeepLinkRouter.DeepLinkCaller.routeActionUrl(item.actionURL!!, source)
                } else {
                    DeepLinkRouter.DeepLinkCaller.routeRemoteId(item.remoteid, source)
                }
            }

            // An impression is submitted on every bind, so re-binding a scrolled-back row submits
            // it again.
            ad?.submitImpressionUsage(flipboardManager.accountUserId)

            // Rows are recycled, so the ad icon must be hidden explicitly whenever this item has
            // no ad or an unknown style.
            if (item.extra != null && item.extra!!.containsKey("extra.ad")) {
                when (ad?.ad_icon_style) {
                    "light" -> {
                        showView(holder.itemAdIcon)
                        holder.itemAdIcon.setImageResource(R.drawable.ad_icon_light)
                    }
                    "dark" -> {
                        showView(holder.itemAdIcon)
                        holder.itemAdIcon.setImageResource(R.drawable.ad_icon)
                    }
                    else -> hideView(holder.itemAdIcon)
                }
            } else {
                hideView(holder.itemAdIcon)
            }


        } else if (holder is RecommendationMoreViewHolder) {
            holder.itemView.setOnClickListener {
                val context = it.context
                UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.content_guide)
                        .set("nav_from", "home_rcmd")
                        .submit()
                val intent = ActivityUtil.getIntentForSubsectionList(context, 2)
                // Starting an activity from a non-Activity context needs a new task.
                if (context !is Activity) {
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                context.startActivity(intent)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        // Any view type other than viewTypeItem builds the "more" holder.
        if (viewType == viewTypeItem) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.cover_page_recommendation_item, parent, false)
            holder = RecommendationViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.cover_page_recommendation_item_more, parent, false)
            holder = RecommendationMoreViewHolder(view)
        }
        return holder
    }

    override fun getItemCount(): Int {
        // One extra slot for the "more" entry, so an empty list still gives a count of 1.
        return recommendations.size + 1
    }

    // The last position holds the "more" entry
    override fun getItemViewType(position: Int): Int {
        return if (position == itemCount - 1) viewTypeMore else viewTypeItem
    }
}
