/*
 * Wraps the empty-row view; it binds no data.
 */
package flipboard.activities

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class OftenMediaEmptyHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
