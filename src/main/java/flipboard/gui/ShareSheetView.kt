/*
 * Shows a grid of share destinations inside a FrameLayout and reports the chosen one through a
 * callback. On construction it inflates its layout into itself, builds a fixed item list (two
 * items when wechatOnly is true, six otherwise) and gives that list to an inner adapter laid out
 * three per row. Each bound row's click passes its item's shareTarget string to onShareItemClick,
 * while the title and icon are only displayed.
 */
package flipboard.gui

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import flipboard.cn.R

class ShareSheetView(context: Context, private val wechatOnly: Boolean = false, private val onShareItemClick: (String?) -> Unit) : FrameLayout(context) {

    /**
     * shareTarget is the only field handed to the click callback; its type allows null even though
     * every item built below sets it.
     */
    data class ShareItem(
        val title: String,
        val iconResId: Int,
        val packageName: String,
        val shareTarget: String?
    )

    companion object {}

    init {
        // Passing attachToRoot true puts the inflated views directly under this FrameLayout, so
        // this must run before setUpRecyclerView, whose findViewById would otherwise find no
        // recycler_view.
        LayoutInflater.from(context).inflate(R.layout.share_sheet_view, this, true)

        setUpRecyclerView()
    }

    private fun setUpRecyclerView() {
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        val adapter = ShareAdapter(getAllItems())
        recyclerView.adapter = adapter
        // With three columns and vertical orientation the six-item list fills two rows of three,
        // and the two-item list fills two cells of a single row.
        val gridLayoutManager = GridLayoutManager(context, 3, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = gridLayoutManager
    }

    private fun getAllItems(): List<ShareItem> {
        return if (wechatOnly) {
            listOf(
                ShareItem("微信好友", R.drawable.ic_share_wechat_article, "com.tencent.mm", "wechat_session"),
                ShareItem("朋友圈", R.drawable.ic_share_moment_article, "com.tencent.mm", "wechat_timeline")
            )
        } else {
            // The last item uses this app's own package name rather than another app's.
            val packageName = context.packageName
            listOf(
                ShareItem("微信好友", R.drawable.ic_share_wechat_article, "com.tencent.mm", "wechat_session"),
                ShareItem("朋友圈", R.drawable.ic_share_moment_article, "com.tencent.mm", "wechat_timeline"),
                ShareItem("微博", R.drawable.ic_share_weibo_article, "com.sina.weibo", "weibo"),
                ShareItem("QQ好友", R.drawable.ic_share_qq_article, "com.tencent.mobileqq", "mobileqq"),
                ShareItem("QQ空间", R.drawable.ic_share_qzone_article, "com.tencent.mobileqq", "mobileqzone"),
                ShareItem("更多", R.drawable.ic_share_more_article, packageName, "more")
            )
        }
    }

    /**
     * Declared inner so onBindViewHolder can reach the outer view's onShareItemClick callback.
     */
    private inner class ShareAdapter(private val items: List<ShareItem>) : RecyclerView.Adapter<ShareVH>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareVH {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_bottom_share_article, parent, false)

            return ShareVH(view)
        }

        override fun onBindViewHolder(holder: ShareVH, position: Int) {
            val item = items.get(position)
            holder.bind(item)
            // The listener is set again on every bind, so a recycled holder drops the previous
            // item's listener and reports the current item instead.
            holder.itemView.setOnClickListener {
                onShareItemClick(item.shareTarget)
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }

    private class ShareVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Both views are looked up once when the holder is created and reused on each bind.
         */
        val titleView: TextView = itemView.findViewById(R.id.item_title)

        val iconView: ImageView = itemView.findViewById(R.id.item_icon)

        fun bind(item: ShareItem) {
            titleView.text = item.title
            iconView.setImageResource(item.iconResId)
        }
    }
}
