/*
 * Binds a list of categories into RecyclerView rows of image and title and forwards each row's
 * click, with its category, to categoryClickCallback. categories may be null, which gives zero
 * rows. The callback is lateinit and must be set before any row is clicked, or the click throws.
 */
package flipboard.gui.contentguide

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import flipboard.cn.R
import flipboard.model.Category
import flipboard.util.Load

class CategoryListAdapter : RecyclerView.Adapter<CategoryListItemViewHolder>() {
    var categories: List<Category>? = null
    lateinit var categoryClickCallback: CategoryClickCallback

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): CategoryListItemViewHolder {
        val context = parent.context
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.category_item, parent, false)
        return CategoryListItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: CategoryListItemViewHolder, i: Int) {
        // i is always below getItemCount, so with a non-null list this lookup is in range.
        val category = categories?.get(i)
        category?.let { category ->
            holder.imageView?.let {
                val imageURL = category.imageURL
                // Rows with no imageURL hide the image view.
                it.visibility = if (imageURL != null) View.VISIBLE else View.INVISIBLE
                // The image shows a gray placeholder while it loads.
                if (imageURL != null) {
                    Load.with(it.context)
                        .load(imageURL)
                        .placeholder(R.drawable.light_gray_box)
                        .intoMediaView(it)
                }
            }
            holder.titleView?.let {
                it.text = category.title
            }
            holder.itemView?.let {
                // The listener captures this binding's category, so rebinding a recycled holder
                // replaces it.
                it.setOnClickListener { view ->
                    Tracker.onClick(view)
                    categoryClickCallback.onCategoryClicked(category)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // A null list counts as empty.
        return categories?.let { it.size } ?: 0
    }
}
