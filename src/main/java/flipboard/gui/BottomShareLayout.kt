/*
 * Shows a grid of share destinations and passes each tap on to registered listeners. On
 * construction the layout is inflated, and then populateShareItems builds six candidate entries.
 * It keeps only those whose package passes AndroidUtil.isAppInstalled and hands them to
 * BottomShareAdapter in a four-column grid. Each cell sends its item's shareTarget string to every
 * listener in onShareItemClickedListeners. Callers add listeners and branch on that string,
 * comparing it with editTarget and moreTarget for the two in-app entries.
 */
package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.bindView

import flipboard.cn.R
import flipboard.toolbox.AndroidUtil

class BottomShareLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Both views are looked up lazily on first access, so they resolve only after init has
     * inflated the layout into this frame.
     */
    private val titleView: TextView by bindView(R.id.title)
    private val recyclerView: RecyclerView by bindView(R.id.recycler_view)

    data class BottomShareItem(
        val title: String, val iconResId: Int, val packageName: String, val shareTarget: String?
    )

    interface OnShareItemClickListener {
        fun onShareItemClick(shareTarget: String?) {}
    }

    /**
     * Every listener here is told about each tap, in the order it was added; with an empty list,
     * taps do nothing.
     */
    val onShareItemClickedListeners = mutableListOf<OnShareItemClickListener>()

    init {
        // Inflation must come first, because populateShareItems reads recyclerView, and that
        // lookup needs the inflated children.
        View.inflate(getContext(), R.layout.bottom_share_layout, this)
        populateShareItems()
    }

    companion object {
        /**
         * These are the shareTarget values of the two entries that use the app's own package, so
         * listeners compare against them to tell those taps apart.
         */
        var editTarget = "edit_comments"
        var moreTarget = "more"
    }

    private fun getAllItems(): List<BottomShareItem> {
        val context = context
        val installedShareItems = arrayOf(
            BottomShareItem("朋友圈", R.drawable.ic_share_moment, "com.tencent.mm", "wechat_timeline"),
            BottomShareItem("微信", R.drawable.ic_share_wechat, "com.tencent.mm", "wechat_session"),
            BottomShareItem("微博", R.drawable.ic_share_weibo, "com.sina.weibo", "weibo"),
            BottomShareItem("QQ", R.drawable.ic_share_qq, "com.tencent.mobileqq", "qq"),
            BottomShareItem("添加想法", R.drawable.ic_share_edit, context.packageName, editTarget),
            BottomShareItem("更多", R.drawable.ic_share_more, context.packageName, moreTarget),
        ).toList()

        return installedShareItems
    }


    inner class BottomShareAdapter(val items: List<BottomShareItem>) :
        RecyclerView.Adapter<BottomShareVH>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BottomShareVH {
            val inflater = LayoutInflater.from(parent.context)
            val itemView = inflater.inflate(R.layout.item_bottom_share, parent, false)
            return BottomShareVH(itemView)
        }

        override fun onBindViewHolder(holder: BottomShareVH, position: Int) {
            val item = items[position]
            holder.bind(item)
            // This is set on every bind and replaces the previous listener, so a recycled cell
            // reports the item now at its position.
            holder.itemView.setOnClickListener {
                onShareItemClickedListeners?.forEach {
                    it.onShareItemClick(item.shareTarget)
                }
            }
        }

        override fun getItemCount(): Int = items.size
    }

    class BottomShareVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView by bindView(R.id.item_title)
        val iconView: ImageView by bindView(R.id.item_icon)

        fun bind(item: BottomShareItem) {
            titleView.text = item.title
            iconView.setImageResource(item.iconResId)
        }
    }

    fun populateShareItems() {
        val items = getAllItems()
        val installedShareItems = items.filter {
            AndroidUtil.isAppInstalled(context, it.packageName)
        }

        recyclerView.adapter = BottomShareAdapter(installedShareItems)
        // With all six entries kept, the grid has a row of four and a row of two; with only the
        // two in-app entries, it has a single row of two.
        recyclerView.layoutManager = GridLayoutManager(context, 4, RecyclerView.VERTICAL, false)
    }
}
