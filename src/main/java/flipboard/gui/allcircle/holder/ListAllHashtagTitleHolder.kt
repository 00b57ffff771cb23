package flipboard.gui.allcircle.holder

import androidx.recyclerview.widget.RecyclerView
import android.view.View

/**
 * Row holder that only wraps the given view; it binds no data itself.
 */
class ListAllHashtagTitleHolder(view: View) : RecyclerView.ViewHolder(view) {
    companion object
}
