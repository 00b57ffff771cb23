/*
 * Holds the image and title views of one category grid cell, looked up once per holder, and sets
 * the medium typeface on the title when the holder is created.
 */
package flipboard.gui.contentguide

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import flipboard.cn.R
import flipboard.gui.FLMediaView
import flipboard.gui.FLTextView
import flipboard.service.FlipboardManager

class CategoryListItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val imageView: FLMediaView = itemView.findViewById(R.id.image)
    val titleView: FLTextView = itemView.findViewById<FLTextView>(R.id.title).apply {
        typeface = FlipboardManager.instance.mediumTypeface
    }
}
