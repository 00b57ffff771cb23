/*
 * Binds one video entry of a media grid: the holder loads the item's thumbnail from a path
 * resolved from its uri, shows its file size and a formatted duration, sizes the image to one grid
 * column and forwards clicks with the bound position. Column width comes from the screen width and
 * the shared SelectionSpec span count, so changing either one resizes every bound cell.
 */
package matisse.model.mymatisse.holder

import android.content.Context
import android.text.format.Formatter
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bytedance.applog.tracker.Tracker
import com.ralrafen.utils.PathUtils

import flipboard.cn.R
import flipboard.toolbox.AndroidUtil
import flipboard.util.Load
import flipboard.util.setViewSize

import matisse.mymatisse.entity.Item
import matisse.mymatisse.internal.entity.SelectionSpec

class AlbumVideoHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    companion object {
        fun inflate(context: Context): View {
            return View.inflate(
                context,
                R.layout.model_matisse_holder_my_album_video,
                null
            )
        }
    }


    /**
     * Splits the screen width across spanCount columns after removing the gaps between them; for
     * example, width 1080, spacing 4 and 3 columns give (1080 - 2*4) / 3 = 357 pixels, and integer
     * division drops the remainder.
     */
    fun getColumnWidth(): Int {
        itemView.run {
            val resources = context.resources
            //列间距
            val columnSpace = resources.getDimensionPixelSize(R.dimen.media_grid_spacing)
            //总宽度
            val windowW = AndroidUtil.getScreenWidth()
            //(总宽度-边距)/列数
            return (windowW - (SelectionSpec.getInstance().spanCount - 1) * columnSpace) / SelectionSpec.getInstance().spanCount
        }
    }

    /**
     * Takes seconds and gives MM:SS under one hour, HH:MM:SS otherwise; totalSeconds actually
     * holds whole minutes, and in the else branch minutes holds hours and seconds holds leftover
     * minutes, so 125 gives 02:05 and 3725 gives 01:02:05.
     */
    fun formatDuration(duration: Long): String {
        if (duration <= 0) {
            return "00:00"
        }

        val totalSeconds = (duration / 60).toInt()
        return if (totalSeconds < 60) {
            val seconds = (duration % 60).toInt()
            padTwoDigits(totalSeconds) + ":" + padTwoDigits(seconds)
        } else {
            val minutes = totalSeconds / 60
            // Past 99 hours the text is capped rather than growing a third hour digit.
            if (minutes > 99) {
                return "99:59:59"
            }
            val seconds = totalSeconds % 60
            padTwoDigits(minutes) + ":" + padTwoDigits(seconds) + ":" + padTwoDigits((duration - minutes * 3600 - seconds * 60).toInt())
        }

    }

    /**
     * Only 0..9 get a leading zero; negative numbers and numbers with two or more digits pass
     * through unchanged.
     */
    fun padTwoDigits(n: Int): String {
        return if (n in 0..9) "0$n" else "$n"
    }

    fun bind(position: Int, item: Item, onItemClick: ((Int, Item) -> Unit)?) {
        itemView.run {
            val mIVImage = findViewById<ImageView>(R.id.iv_image)
            val mTVSize = findViewById<TextView>(R.id.tv_video_size)
            val mTVTime = findViewById<TextView>(R.id.tv_video_time)
            Load.with(context).load(
                PathUtils.getPath(
                    context,
                    item.uri
                )
            ).into(mIVImage)
            mTVSize.text = Formatter.formatFileSize(context, item.size)
            // Divided by 1000 first because formatDuration works in whole seconds.
            mTVTime.text = formatDuration(item.duration / 1000)
            setViewSize(mIVImage, getColumnWidth())
            // The listener captures this bind's position and item, and each rebind replaces it, so
            // a click reports the values last bound.
            setOnClickListener {
                Tracker.onClick(it)
                onItemClick?.invoke(position, item)
            }
        }
    }
}
