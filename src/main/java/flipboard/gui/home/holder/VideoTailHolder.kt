/*
 * Wraps a RecyclerView row view; it binds no data and finds no views.
 */
package flipboard.gui.home.holder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class VideoTailHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object

}
