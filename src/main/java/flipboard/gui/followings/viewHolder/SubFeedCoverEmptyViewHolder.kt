/*
 * Shows an empty-state placeholder whose button opens the category screen, tagged with source
 * "toc_plus". initGoButton must be called before the button responds, because no listener is
 * attached when the holder is constructed.
 */
package flipboard.gui.followings.viewHolder

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import butterknife.bindView

import com.bytedance.applog.tracker.Tracker

import flipboard.cn.R
import flipboard.gui.category.CategoryActivity

class SubFeedCoverEmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val goToButton by bindView<View>(R.id.button_go_follow)

    fun initGoButton() {
        goToButton.setOnClickListener {
            Tracker.onClick(it)
            itemView.context.startActivity(Intent(itemView.context, CategoryActivity::class.java).apply {
                // This flag lets the activity start even when itemView's context is not an
                // Activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra("source", "toc_plus")
            })
        }
    }
}
