package flipboard.gui.bigvcomment.holder

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import flipboard.cn.R
import flipboard.util.Load

internal class ImageItemHolder(view: View
) : RecyclerView.ViewHolder(view) {
    /**
     * The click reports the position captured at bind time.
     */
    fun bind(url: String, position: Int, selected: Boolean, onItemClick: ((Int) -> Unit)?) {
        val container = itemView.findViewById(R.id.container) as FrameLayout
        val ivImage = itemView.findViewById(R.id.iv_image) as ImageView
        val ivSelectBg = itemView.findViewById(R.id.iv_select_bg) as ImageView
        Load.load(itemView.context)
                .setUrl(url)
                .setPlaceholder(R.color.lightgray_background)
                .into(ivImage)
        // Clicking does not change this. The highlight only changes when the holder is bound
        // again.
        ivSelectBg.visibility = if (selected) View.VISIBLE else View.GONE
        container.setOnClickListener { onItemClick?.invoke(position) }
    }
}
