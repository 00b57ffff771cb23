/*
 * Lists hashtag categories in a RecyclerView, one row per category. The holder fills each row, and
 * each row gets a click listener. On a tap, the listener logs the click through the Tracker and
 * then hands the category and its position to the optional callback. The adapter reads the
 * caller's list directly, so whoever changes that list must notify afterwards.
 */
package flipboard.gui.allcircle

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bytedance.applog.tracker.Tracker

import flipboard.cn.R
import flipboard.gui.allcircle.holder.AllCircleCategoryHolder
import flipboard.model.ListAllCategoryHashtagsResponse

class AllCircleCategoryAdapter(
    private val categoryList: List<ListAllCategoryHashtagsResponse.Category>,
    private val categoryClickListener: ((category: ListAllCategoryHashtagsResponse.Category, position: Int) -> Unit)?
) : RecyclerView.Adapter<AllCircleCategoryHolder>() {

    override fun onBindViewHolder(holderAllCircle: AllCircleCategoryHolder, position: Int) {
        val category = categoryList[position]
        holderAllCircle.bindCategory(category)
        // The listener is replaced on every bind, so a recycled row always reports the category
        // and position it was last bound to.
        holderAllCircle.itemView.setOnClickListener {
            Tracker.onClick(it)
            // With a null callback, a tap is only tracked and nothing else happens.
            categoryClickListener?.invoke(category, position)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): AllCircleCategoryHolder {
        val itemView: View = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.fragment_circle_all_category_category_item, viewGroup, false)
        return AllCircleCategoryHolder(itemView)
    }

    override fun getItemCount(): Int {
        return categoryList.size
    }
}
