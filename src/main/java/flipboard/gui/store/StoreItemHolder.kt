/*
 * Binds one store list entry to a RecyclerView row. It loads the cover with a placeholder colour,
 * shows the description and the first category prefixed with "#" only when present, and opens the
 * entry's action URL when the row is tapped. Each optional view is shown or hidden explicitly on
 * every bind, so a recycled row keeps no visibility from the item it showed before.
 */
package flipboard.gui.store

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bytedance.applog.tracker.Tracker

import flipboard.app.DeepLinkRouter
import flipboard.cn.R
import flipboard.model.StoreListResponse
import flipboard.util.Load
import flipboard.util.UsageEventUtils
import flipboard.util.hide
import flipboard.util.notEmpty

class StoreItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Unlike the other views, the cover image is public, so code outside the holder can reach it.
     */
    val coverImage: ImageView = itemView.findViewById(R.id.iv_store_product)
    private val descriptionView: TextView = itemView.findViewById(R.id.tv_description)
    private val categoriesView: TextView = itemView.findViewById(R.id.tv_categories)
    private val storeLayout: LinearLayout = itemView.findViewById(R.id.lyt_store)
    private val descriptionLayout: LinearLayout = itemView.findViewById(R.id.lyt_description)


    fun bindItem(item: StoreListResponse.Item) {
        Load.with(itemView.context).load(item.data.cover).placeholder(R.color.color_4D3A3A3A).into(coverImage)

        // A null or blank description hides its layout. Otherwise the layout is shown again, so a
        // recycled holder displays it.
        if (!item.data.description.isNullOrBlank()) {
            descriptionView.setText(item.data.description)
            descriptionLayout.visibility = View.VISIBLE
        } else {
            hide(descriptionLayout)
        }


        // Only the first category is shown; for categories named A and B the text is "#A".
        if (notEmpty(item.data.categories)) {
            categoriesView.setText("#" + item.data.categories[0].name)
            categoriesView.visibility = View.VISIBLE
        } else {
            hide(categoriesView)
        }
        // Each bind replaces the previous listener, so a recycled row logs and opens the item it
        // now shows.
        storeLayout.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                Tracker.onClick(v)
                UsageEventUtils.logStoreItemEnter(item.data.name)
                DeepLinkRouter.openActionURL(item.data.actionURL)
            }

        })
    }

    companion object


}
