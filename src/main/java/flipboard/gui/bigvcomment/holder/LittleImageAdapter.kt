/*
 * Adapts a list of image URLs into ImageItemHolder thumbnails. It marks the item whose index
 * equals selectedIndex as selected and passes onItemClick to each holder. A change to
 * selectedIndex shows only after the affected items are bound again.
 */
package flipboard.gui.bigvcomment.holder

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import flipboard.cn.R

internal class LittleImageAdapter(private val imageUrls: List<String>,
                         var selectedIndex: Int = 0,
                         var onItemClick: ((Int) -> Unit)? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return ImageItemHolder(View.inflate(viewGroup.context, R.layout.item_image, null))
    }

    override fun getItemCount(): Int {
        return imageUrls.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val url = imageUrls[i]
        if (holder is ImageItemHolder) {
            // Example: with selectedIndex 2, only the item at index 2 shows its selection
            // background.
            holder.bind(url, i, selectedIndex == i, onItemClick)
        }
    }
}
