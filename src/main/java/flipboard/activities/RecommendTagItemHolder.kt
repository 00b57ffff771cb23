/*
 * Binds one selectable tag row and toggles it on tap. The selectedList passed in is mutated in
 * place, so the adapter and whoever supplied the list share each change. The row's background,
 * text color and icon are set from membership when bound, then updated directly on click without a
 * rebind.
 */
package flipboard.activities

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import flipboard.cn.R
import flipboard.util.showToast

class RecommendTagItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(item: String, selectedList: MutableList<String>, callback: ((List<String>) -> Unit)?) {
        val title = itemView.findViewById<TextView>(R.id.title)
        val container = itemView.findViewById<LinearLayout>(R.id.container)
        val icon = itemView.findViewById<ImageView>(R.id.iv_icon)
        if (selectedList.contains(item)) {
            container.setBackgroundResource(R.color.color_FFF5F5)
            title.setTextColor(itemView.context.resources.getColor(R.color.color_F52828))
            icon.setImageResource(R.drawable.tick_red_icon)
        } else {
            container.setBackgroundResource(R.color.color_F7F7F7)
            title.setTextColor(itemView.context.resources.getColor(R.color.color_282828))
            icon.setImageResource(R.drawable.circle_icon)
        }
        title.text = item
        container.setOnClickListener {
            if(selectedList.contains(item)){
                selectedList.remove(item)
                container.setBackgroundResource(R.color.color_F7F7F7)
                title.setTextColor(itemView.context.resources.getColor(R.color.color_282828))
                icon.setImageResource(R.drawable.circle_icon)
            }else{
                // Adding is capped at five while removing is always allowed: with 5 tags selected,
                // tapping an unselected one shows a toast and the size stays at 5.
                if(selectedList.size >= 5){
                    // This cast requires the row's context to be a FlipboardActivity; any other
                    // context throws here.
                    showToast(itemView.context as FlipboardActivity, "最多只能选择5个标签")
                } else{
                    selectedList.add(item)
                    container.setBackgroundResource(R.color.color_FFF5F5)
                    title.setTextColor(itemView.context.resources.getColor(R.color.color_F52828))
                    icon.setImageResource(R.drawable.tick_red_icon)
                }
            }
            // Fires on every tap, including a refused one, and passes the same mutable list
            // object.
            callback?.invoke(selectedList)
        }
    }
}
