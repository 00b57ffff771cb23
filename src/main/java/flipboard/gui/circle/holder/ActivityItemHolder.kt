/*
 * Binds one activity card from a hashtag response item, loading the same image twice, once blurred
 * behind and once plain in front. It then sets the title, an optional tag, hot and finished badges
 * and a shortened interaction count. A click logs the card and opens the item's action URL. After
 * every bind the item is passed to the optional callback.
 */
package flipboard.gui.circle.holder

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import flipboard.app.DeepLinkRouter
import flipboard.cn.R
import flipboard.io.GlideApp
import flipboard.io.GlideOptions
import flipboard.model.HashtagStatusesResponse
import flipboard.util.Load
import flipboard.util.UsageEventUtils
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import jp.wasabeef.glide.transformations.BlurTransformation

class ActivityItemHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val activityImageView = itemView.findViewById<ImageView>(R.id.iv_activity_image)
    val backgroundImageView = itemView.findViewById<ImageView>(R.id.iv_bg)
    val hotIconView = itemView.findViewById<ImageView>(R.id.iv_hot_icon)
    val finishIconView = itemView.findViewById<ImageView>(R.id.iv_finish_icon)
    val titleView = itemView.findViewById<TextView>(R.id.tv_title)
    val displayCountView = itemView.findViewById<TextView>(R.id.tv_display_count)
    val activityTagView = itemView.findViewById<TextView>(R.id.tv_activityTag)
    val rootLayout = itemView.findViewById<LinearLayout>(R.id.lyt_root)

    fun bind(data: HashtagStatusesResponse.Item, callback: ((HashtagStatusesResponse.Item) -> Unit)?) {

        GlideApp.with(itemView.context).load(data.imageURL)
                .placeholder(R.color.lightgray_background)
                .apply(GlideOptions.bitmapTransform(BlurTransformation(20, 10)))
                .into(backgroundImageView)
        Load.with(itemView.context).load(data.imageURL).into(activityImageView)

        titleView.text = data.name
        activityTagView.text = data.activityTag
        // The tag row is hidden when the tag is null, empty or whitespace.
        activityTagView.visibility = if (data.activityTag.isNullOrBlank()) View.GONE else View.VISIBLE
        hotIconView.visibility = if (data.sticky) View.VISIBLE else View.GONE
        // The finished badge shows whenever the item is not online, so it and the hot badge can
        // appear together.
        finishIconView.visibility = if (data.isOnline) View.GONE else View.VISIBLE

        // Counts up to 999 are shown as is. Above that, scale 3 divides by 1000 and FLOOR keeps
        // one decimal, so 1500 gives "1.5K", 1999 gives "1.9K" and 100000 gives "100K". Anything
        // larger is capped at "100K".
        val count = data.interactiveData.displayV2
        var text = count.toString()
        val df = DecimalFormat("0.#")
        df.roundingMode = RoundingMode.FLOOR
        if (count > 100000) {
            text = "100K"
        } else if (count > 999) {
            text = df.format(BigDecimal.valueOf(count.toLong(), 3))
            text = "${text}K"
        }
        displayCountView.text = text
        rootLayout.setOnClickListener {
            Tracker.onClick(it)
            val actionURL = data.actionURL
            val deepLink = actionURL?.deepLink
            // Without an action URL a click only reaches the tracker. A missing deep link is
            // logged as an empty string.
            if (actionURL != null) {
                UsageEventUtils.logActivityCardClick(deepLink ?: "", data.id, data.name)
                DeepLinkRouter.openActionURL(actionURL, "activity")
            }
        }
        // This runs on each bind, not on click.
        callback?.invoke(data)
    }

    companion object {

    }
}
