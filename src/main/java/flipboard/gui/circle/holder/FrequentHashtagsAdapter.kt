/*
 * Binds hashtag items to rows showing an icon and a name, and a tapped row opens that hashtag's
 * circle screen. The caller fills items. Each bind sets left and right margins from the row's
 * position, so the first row is inset 16dp on its left and the last row 16dp on its right. Every
 * row is created as a FrequentHashtagItemHolder.
 */
package flipboard.gui.circle.holder

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import flipboard.cn.R
import flipboard.model.HashtagStatusesResponse
import flipboard.toolbox.AndroidUtil
import flipboard.util.ActivityUtil
import flipboard.util.Load
import flipboard.util.setLeftMargin
import flipboard.util.setRightMargin

/**
 * 话题偏好
 */
class FrequentHashtagsAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The adapter never notifies itself, so changes to this list show only after a notify call on
     * the adapter.
     */
    var items: MutableList<HashtagStatusesResponse.ItemX> = mutableListOf()

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // Only FrequentHashtagItemHolder is bound, the sole type onCreateViewHolder creates.
        when (holder) {
            is FrequentHashtagItemHolder -> {
                val listSize = items.size
                val container: LinearLayout = holder.itemView.findViewById(R.id.container)
                val iconImageView: ImageView = holder.itemView.findViewById(R.id.iv_hashtag_icon)
                val textView = holder.itemView.findViewById<TextView>(R.id.tv_hashtag_name)
                // Margins are reset on every bind because holders are reused across positions;
                // with five items, position 0 gets 16dp/0, positions 1 to 3 get 8dp/0, and
                // position 4 gets 8dp/16dp.
                if (listSize > 1) {
                    if (position == listSize - 1) {
                        // last item
                        container.setRightMargin(AndroidUtil.dpToPx(holder.itemView.context, 16f))
                        container.setLeftMargin(AndroidUtil.dpToPx(holder.itemView.context, 8f))
                    } else if (position == 0) {
                        container.setLeftMargin(AndroidUtil.dpToPx(holder.itemView.context, 16f))
                        container.setRightMargin(0)
                    } else {
                        container.setLeftMargin(AndroidUtil.dpToPx(holder.itemView.context, 8f))
                        container.setRightMargin(0)
                    }
                } else {
                    // only one item
                    container.setLeftMargin(AndroidUtil.dpToPx(holder.itemView.context, 16f))
                    container.setRightMargin(0)
                }
                // Loads the item's logoImage into the icon view.
                Load.CompleteLoader(Load.Loader(holder.itemView.context), item.logoImage)
                    .into(iconImageView)
                textView.text = item.displayName
                container.setPadding(0, 0, 0, 0)
                container.setOnClickListener {
                    Tracker.onClick(it)
                    with(holder.itemView.context) {
                        // "frequency" is passed as the source of the circle screen opening.
                        ActivityUtil.startCircleActivity(this, item.hashtagId, "frequency")
                    }
                }
            }
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): RecyclerView.ViewHolder {
        // Inflating with a null parent drops the layout root's XML layout params, which is why
        // InflateParams is suppressed.
        return FrequentHashtagItemHolder(
            View.inflate(
                viewGroup.context,
                R.layout.item_frequent_hashtag,
                null
            )
        )
    }
}
