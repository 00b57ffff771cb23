/*
 * Holds the trailing "more" tile, which the adapter binds with only a click listener.
 */
package flipboard.gui.section.cover

import androidx.recyclerview.widget.RecyclerView
import android.view.View

class RecommendationMoreViewHolder(view: View) : RecyclerView.ViewHolder(view)
