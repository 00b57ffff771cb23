package flipboard.gui.section.cover

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import flipboard.cn.R

/**
 * Holds the background image, title and ad icon views of one recommendation row.
 */
open class RecommendationViewHolder(view: View?) : RecyclerView.ViewHolder(view) {

    lateinit var itemBackgroundView: ImageView
    lateinit var itemTextView: TextView
    lateinit var itemAdIcon: ImageView

    init {
        // With a null view the lateinit fields stay unset, and reading them throws.
        if (view != null) {
            this.itemBackgroundView = view.findViewById(R.id.item_background)
            this.itemTextView = view.findViewById(R.id.item_text)
            this.itemAdIcon = view.findViewById(R.id.iv_ad_icon)
        }
    }

}
