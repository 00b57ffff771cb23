/*
 * Binds an empty-state row whose only action starts CategoryActivity, passing "go_to_follow" as
 * the "source" extra.
 */
package flipboard.gui.followings.viewHolder

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import butterknife.bindView

import com.bytedance.applog.tracker.Tracker

import flipboard.cn.R
import flipboard.gui.category.CategoryActivity

class EmptyFollowingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val goToButton: View by bindView(R.id.button_go_follow)

    fun bind(){
        // Each click is recorded with the tracker before the activity starts from the item view's
        // context.
        goToButton.setOnClickListener {
            Tracker.onClick(it)
            val intent = Intent(itemView.context, CategoryActivity::class.java).apply {
                putExtra("source","go_to_follow")
            }
            itemView.context.startActivity(intent)
        }
    }
}
