/*
 * The same row as the plain sharptag holder, but built from sharptags_item_picture, which also
 * holds four topic image views. createViewHolder inflates and wraps the layout, and bind fills the
 * name and participant count.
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

class SharpTagsPictureHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val iconView: ImageView = itemView.findViewById(R.id.iv_icon)
    val topicNameView: TextView = itemView.findViewById(R.id.tv_topic_name)
    val peopleCountView: TextView = itemView.findViewById(R.id.tv_topic_people_count)
    /**
     * These lookups run at construction, so the layout must contain iv_topic_1 through iv_topic_4.
     * Otherwise findViewById returns null and assigning it to the non-null property throws.
     */
    val topicImageView1: ImageView = itemView.findViewById(R.id.iv_topic_1)
    val topicImageView2: ImageView = itemView.findViewById(R.id.iv_topic_2)
    val topicImageView3: ImageView = itemView.findViewById(R.id.iv_topic_3)
    val topicImageView4: ImageView = itemView.findViewById(R.id.iv_topic_4)

    @SuppressLint("SetTextI18n")
    fun bind(sharpTags: SharpTag) {
        topicNameView.text = sharpTags.name
        // bind reads only name and userCount from the SharpTag, writing the count followed by a
        // fixed suffix.
        peopleCountView.text = "${sharpTags.userCount}人参与"

    }

    companion object {
        fun createViewHolder(context: Context): RecyclerView.ViewHolder {
            // A null parent leaves the root without its XML layout params until RecyclerView adds
            // it.
            val root = View.inflate(context, R.layout.sharptags_item_picture, null)
            return SharpTagsPictureHolder(root)
        }
    }
}
