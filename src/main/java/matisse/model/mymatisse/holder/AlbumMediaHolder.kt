/*
 * Binds one grid cell of the album picker. It loads the item's thumbnail from its resolved file
 * path, sizes the image to a column width and shows the item's selection number from
 * CheckedManager. Taps on the cell and on the check view are forwarded to the caller's listeners
 * with the bound position and item.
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
import matisse.model.mymatisse.view.CheckNumView
import matisse.mymatisse.entity.Item
import matisse.mymatisse.internal.entity.SelectionSpec

class AlbumMediaHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    companion object {
        fun inflateView(context: Context): View {
            return View.inflate(context, R.layout.model_matisse_holder_my_album_media, null)
        }
    }

    /**
     * 获取itemView大小
     */
    private val itemSize: Int
        get() {
            val spacing = itemView.context.resources.getDimensionPixelSize(R.dimen.media_grid_spacing)
            val screenWidth = AndroidUtil.getScreenWidth()
            // Screen width minus the gaps between columns, split evenly. With 1080 px, 4 columns
            // and 4 px spacing this gives (1080 − 3 × 4) / 4 = 267 px, and integer division drops
            // any remainder.
            return (screenWidth - ((SelectionSpec.getInstance().getSpanCount() - 1) * spacing)) / SelectionSpec.getInstance().getSpanCount()
        }

    /**
     * 绑定ViewHolder
     */
    fun bindItem(
        position: Int,
        data: Item,
        clickListener: ((position: Int, item: Item) -> Unit)?,
        checkedNumberListener: ((checkNum: CheckNumView, position: Int, item: Item, isChecked: Boolean) -> Unit)?
    ) {
        val image = itemView.findViewById<ImageView>(R.id.iv_image)
        val checkedNum = itemView.findViewById<CheckNumView>(R.id.cnv_check)
        Load.with(itemView.context).load(PathUtils.getPath(itemView.context, data.getContentUri())).into(image)
        image.setHeight(itemSize)
        checkedNum.setCheckedNum(CheckedManager.getCheckedNumber(data))
        // Listeners are replaced on each bind, so a recycled holder reports only the item it
        // currently shows. Null listeners are skipped.
        itemView.setOnClickListener {
            clickListener?.invoke(position, data)
        }
        checkedNum.setCheckedCallback { isChecked ->
            checkedNumberListener?.invoke(checkedNum, position, data, isChecked)
        }

    }


}
