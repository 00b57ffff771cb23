/*
 * Binds one picture tile: the root takes the caller's height and a left margin of 0 dp at position
 * 0 or 4 dp elsewhere, and the image at pictureData.path is loaded into the ImageView.
 */
package flipboard.gui.publishdynamic.holder

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import flipboard.cn.R
import flipboard.gui.publishdynamic.PictureData
import flipboard.toolbox.AndroidUtil
import flipboard.util.Load
import flipboard.util.setMarginLeft
import flipboard.util.setHeight

class PictureItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(pictureData: PictureData, position: Int, rootHeight: Int
             , onDelete: ((PictureData) -> Unit)? ,onClick: ((PictureData) -> Unit)?) {

        val picture = itemView.findViewById<ImageView>(R.id.iv_picture)
        val delete = itemView.findViewById<View>(R.id.iv_delete)
        val root = itemView.findViewById<View>(R.id.rl_root)
        root.setHeight(rootHeight)

        if (position == 0) {
            root.setMarginLeft(AndroidUtil.dipToPixel(itemView.context, 0F))
        } else {
            root.setMarginLeft(AndroidUtil.dipToPixel(itemView.context, 4F))
        }

        Load.with(itemView.context).load(pictureData.path).into(picture)

        // Both listeners log the tap with the Tracker first and then hand the same pictureData
        // back, so the caller decides what a delete or image tap does; a null callback leaves the
        // tap only logged.
        delete.setOnClickListener {
            Tracker.onClick(it)
            onDelete?.invoke(pictureData)
        }

        picture.setOnClickListener {
            Tracker.onClick(it)
            onClick?.invoke(pictureData)
        }
    }

    companion object
}
