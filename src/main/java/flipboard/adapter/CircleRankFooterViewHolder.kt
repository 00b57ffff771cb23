/*
 * Holds the footer row of the rank list; it has no data to bind.
 */
package flipboard.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class CircleRankFooterViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
}
