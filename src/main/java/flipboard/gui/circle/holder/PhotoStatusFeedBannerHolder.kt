/*
 * Plain holder for a feed banner row; it binds no views itself.
 */
package flipboard.gui.circle.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class PhotoStatusFeedBannerHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
