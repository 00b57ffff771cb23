/*
 * Binds a video cover cell in a single-choice grid, where only the first item in CheckedManager
 * counts as the chosen one. Each bind loads the cover, sizes the image and the overlay to the
 * column width, and marks the cell as chosen, dimmed or neutral. A tap on the check reports to the
 * caller whether the item should become chosen.
 */
package matisse.model.mymatisse.holder

import android.content.Context
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.ralrafen.utils.PathUtils

import flipboard.cn.R
import flipboard.toolbox.AndroidUtil
import flipboard.util.Load
import flipboard.util.setHeight

import matisse.model.mymatisse.utils.CheckedManager
import matisse.mymatisse.entity.Item
import matisse.mymatisse.internal.entity.SelectionSpec

class AlbumVideoCoverHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    companion object {
        fun inflateView(context: Context): View {
            return View.inflate(context, R.layout.model_matisse_holder_my_album_video_cover, null)
        }
    }

    /**
     * 获取itemView大小
     */
    private val itemSize: Int
        get() {
            val spacing = itemView.context.resources.getDimensionPixelSize(R.dimen.media_grid_spacing)
            val screenWidth = AndroidUtil.getScreenWidth()
            // Same column-width formula as the other holder; for example, 1080 px, 3 columns and 6
            // px spacing give (1080 − 12) / 3 = 356 px.
            return (screenWidth - ((SelectionSpec.getInstance().getSpanCount() - 1) * spacing)) / SelectionSpec.getInstance().getSpanCount()
        }

    /**
     * 绑定ViewHolder
     */
    fun bindItem(
        position: Int,
        data: Item,
        clickListener: ((position: Int, item: Item) -> Unit)?,
        checkedListener: ((position: Int, item: Item, isChecked: Boolean) -> Unit)?
    ) {
        val image = itemView.findViewById<ImageView>(R.id.iv_image)
        val background = itemView.findViewById<ImageView>(R.id.view_background)
        val checkedImage = itemView.findViewById<ImageView>(R.id.iv_check)
        Load.with(itemView.context).load(PathUtils.getPath(itemView.context, data.getContentUri()))
            .into(image)
        image.setHeight(itemSize)
        background.setHeight(itemSize)
        itemView.setOnClickListener {
            clickListener?.invoke(position, data)
        }
        // Resets the state first because holders are recycled; otherwise a previous item's check
        // or overlay would remain.
        checkedImage.isSelected = false
        background.visibility = View.GONE
        // Once anything is chosen, every other cell shows the overlay, and only the chosen one is
        // checked and left clear. With nothing chosen, all cells stay neutral.
        if (CheckedManager.getItems().size > 0) {
            background.visibility =View.VISIBLE
            if (CheckedManager.getItems()[0].getId()==data.getId()){
                checkedImage.isSelected=true
                background.visibility= View.GONE
            }
        }
        checkedImage.setOnClickListener {
            // Reports true to choose this item and false when it is already the chosen one, so a
            // second tap asks to unselect it.
            var result=true
            if (CheckedManager.getItems().size>0 ){
                if (CheckedManager.getItems()[0].getId()==data.getId()){
                    result=false
                }
            }
            checkedListener?.invoke(position, data, result)

        }


    }


}
