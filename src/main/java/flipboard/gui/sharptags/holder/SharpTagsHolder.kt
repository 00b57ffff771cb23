/*
 * A list row for a sharptag that shows its name and participant count. createViewHolder inflates
 * the sharptags_item layout and wraps it, and bind then fills the text views.
 */
package flipboard.gui.sharptags.holder

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import flipboard.cn.R
import flipboard.model.SharpTag

class SharpTagsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Views are found once when the holder is built, so bind only sets text.
     */
    val iconView: ImageView = itemView.findViewById(R.id.iv_icon)
    val topicNameView: TextView = itemView.findViewById(R.id.tv_topic_name)
    val peopleCountView: TextView = itemView.findViewById(R.id.tv_topic_people_count)

    @SuppressLint("SetTextI18n")
    fun bind(sharpTags: SharpTag) {
        topicNameView.text = sharpTags.name
        // userCount is printed as-is, followed by a fixed Chinese suffix; the lint suppression
        // above covers this concatenated text.
        peopleCountView.text = "${sharpTags.userCount}人参与"

    }

    companion object {
        fun createViewHolder(context: Context): RecyclerView.ViewHolder {
            // Inflating with a null parent means the root's XML layout params are not applied;
            // RecyclerView supplies default ones when it adds the view.
            val root = View.inflate(context, R.layout.sharptags_item, null)
            return SharpTagsHolder(root)
        }
    }
}
