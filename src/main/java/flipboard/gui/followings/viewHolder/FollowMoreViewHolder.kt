/*
 * Makes a row open CategoryActivity for a given category when tapped, and tags the launch with the
 * source toc_more.
 */
package flipboard.gui.followings.viewHolder

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import flipboard.gui.category.CategoryActivity

class FollowMoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bindCategory(category: String) {
        // Each bind replaces the listener, so a recycled row opens the latest category.
        itemView.setOnClickListener {
            val context = itemView.context
            val intent = Intent(context, CategoryActivity::class.java).apply {
                putExtra("extra_category", category)
                putExtra("source", "toc_more")
            }
            context.startActivity(intent)
        }
    }
}
