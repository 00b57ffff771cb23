/*
 * Binds one sharptag entry into a recycled list row. It fills the title, description and subtitle,
 * and loads the main image with a placeholder. The optional icon and activity label appear only
 * when their values are non-blank. A tap opens the item's action URL through DeepLinkRouter, and
 * the row's bottom margin depends on whether it is the last of itemCount rows.
 */
package flipboard.gui.sharptags.holder

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import flipboard.app.DeepLinkRouter
import flipboard.cn.R
import flipboard.model.SharptagItem
import flipboard.toolbox.AndroidUtil
import flipboard.util.Load
import flipboard.util.setBottomMargin

class SharpTagsComposeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    companion object {
    }

    /**
     * Views are looked up on every call rather than kept in fields. Because holders are reused,
     * both branches set visibility explicitly, so a row that earlier showed an icon or tag hides
     * it again when the new data has none.
     */
    fun bind(data: SharptagItem, position: Int, itemCount: Int) {
        val container: ConstraintLayout = itemView.findViewById(R.id.cyt_sharptags_compose)
        val imageInfo = itemView.findViewById<ImageView>(R.id.iv_sharptag_img)
        val iconInfo = itemView.findViewById<ImageView>(R.id.iv_sharptag_icon)
        val name = itemView.findViewById<TextView>(R.id.tv_sharptag_title)
        val desc = itemView.findViewById<TextView>(R.id.tv_sharptag_description)
        val tagInfo = itemView.findViewById<TextView>(R.id.tv_activity_tag)
        val subtitle = itemView.findViewById<TextView>(R.id.tv_subtitle)
        name.text = data.name
        desc.text = data.description
        subtitle.text = data.subtitle
        // The placeholder drawable fills the image view until data.imageURL loads.
        Load.with(itemView.context).load(data.imageURL).placeholder(R.drawable.sharptags_default_icon).into(imageInfo)
        if (data.iconURL.isNullOrBlank()) {
            iconInfo.visibility = View.GONE
        } else {
            iconInfo.visibility = View.VISIBLE
            Load.with(itemView.context).load(data.iconURL).into(iconInfo)
        }
        if (data.activityTag.isNullOrBlank()) {
            tagInfo.visibility = View.GONE
        } else {
            tagInfo.text = data.activityTag
            tagInfo.visibility = View.VISIBLE
            // The cast requires the layout to give the tag view a GradientDrawable background; any
            // other background type throws ClassCastException here.
            val gradientDrawable = tagInfo.background as GradientDrawable
            // A null colour stays null, so the blank check below skips it and parseColor never
            // receives it.
            val tagColor = data.activityTagColor
            // Without a colour, the drawable keeps its current fill. Color.parseColor throws
            // IllegalArgumentException for a string it cannot parse.
            if (!data.activityTag.isNullOrBlank() && !tagColor.isNullOrBlank()) {
                gradientDrawable.setColor(Color.parseColor(tagColor))
            }
        }
        // The listener is replaced on each bind, so it captures the current data. When actionURL
        // is null, a tap only reports the view to Tracker; otherwise "postfeed" is passed as the
        // source to openActionURL.
        itemView.setOnClickListener {
            Tracker.onClick(it)
            data.actionURL?.let { it1 -> DeepLinkRouter.instance.openActionURL(it1, "postfeed", null) }
        }
        // the last item gets extra space at the bottom
        if (position == itemCount - 1) {
            // dpToPx scales by screen density; for example, 50 dp becomes 150 px at density 3. The
            // else branch resets the margin to 0, so a recycled former last row loses the extra
            // space.
            setBottomMargin(container, AndroidUtil.dpToPx(itemView.context, 50f))
        } else {
            setBottomMargin(container, AndroidUtil.dpToPx(itemView.context, 0f))
        }
    }

}
