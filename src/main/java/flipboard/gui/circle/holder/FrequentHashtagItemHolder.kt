package flipboard.gui.circle.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 话题偏好列表的holder
 */
class FrequentHashtagItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
