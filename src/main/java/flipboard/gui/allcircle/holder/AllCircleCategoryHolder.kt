/*
 * Binds one category row of a RecyclerView list by setting its name and using the category's
 * isSelected flag to choose between a visible selection marker on white and a hidden one on light
 * grey.
 */
package flipboard.gui.allcircle.holder

import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import flipboard.cn.R
import flipboard.model.ListAllCategoryHashtagsResponse

class AllCircleCategoryHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bindCategory(category: ListAllCategoryHashtagsResponse.Category) {

        val viewSelected = itemView.findViewById<View>(R.id.view_selected)
        val tvName = itemView.findViewById<TextView>(R.id.tv_category_name)

        tvName.text = category.name

        // Both branches set the marker and the background, so a recycled row keeps no look from
        // the category it showed before.
        if (category.isSelected) {
            viewSelected.visibility = View.VISIBLE
            itemView.setBackgroundColor(Color.WHITE)
        } else {
            viewSelected.visibility = View.GONE
            itemView.setBackgroundColor(itemView.context.resources.getColor(R.color.color_F7F7F7))
        }
    }
}
