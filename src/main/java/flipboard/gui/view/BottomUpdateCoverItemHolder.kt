/*
 * Binds one cover action row by showing the action's label in a fixed dark gray and passing that
 * action to the optional callback when the whole row is tapped.
 */
package flipboard.gui.view

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import flipboard.cn.R

class BottomUpdateCoverItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bindItem(
        bottomCommentViewItemType: BottomUpdateCoverViewItemType,
        function: ((BottomUpdateCoverViewItemType) -> Unit)?
    ) {
        val tvContent = itemView.findViewById<TextView>(R.id.tv_content)
        tvContent.text = bottomCommentViewItemType.content
        tvContent.setTextColor(itemView.context.resources.getColor(R.color.color_444444))
        // Replaces any listener left from the row's previous binding.
        itemView.setOnClickListener {
            function?.invoke(bottomCommentViewItemType)
        }
    }

    companion object {
    }
}
