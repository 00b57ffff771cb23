/*
 * Binds the add-picture tile of a row: the root view takes the height the caller passes in, and
 * each tap is logged with the Tracker before the optional callback runs.
 */
package flipboard.gui.publishdynamic.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import flipboard.cn.R
import flipboard.toolbox.AndroidUtil
import flipboard.util.setMarginLeft
import flipboard.util.setHeight

class AddPictureItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(position: Int, rootHeight: Int, onClick: (() -> Unit)?) {
        val addPicture = itemView.findViewById<View>(R.id.rl_add_picture)
        val root = itemView.findViewById<View>(R.id.fl_root)
        root.setHeight(rootHeight)
        // The first tile sits flush at the left edge, and every later one gets a 4 dp left margin
        // from its neighbour.
        if (position == 0) {
            addPicture.setMarginLeft(AndroidUtil.dipToPixel(itemView.context, 0F))
        } else {
            addPicture.setMarginLeft(AndroidUtil.dipToPixel(itemView.context, 4F))
        }

        addPicture.setOnClickListener {
            Tracker.onClick(it)
            onClick?.invoke()
        }
    }

    companion object {}
}
