/*
 * Holder for a circle header row: bind writes the meta's name and description into two TextViews,
 * looking each view up again on every call.
 */
package flipboard.gui.circle.holder

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.TextView
import flipboard.cn.R
import flipboard.model.InfluencerCircleResponse

class CircleHeadHolder(view: View) : RecyclerView.ViewHolder(view) {

    companion object

    fun bind(meta: InfluencerCircleResponse.Meta) {
        itemView.findViewById<TextView>(R.id.tv_circle_name).text = meta.name
        itemView.findViewById<TextView>(R.id.tv_description).text = meta.description
    }
}
