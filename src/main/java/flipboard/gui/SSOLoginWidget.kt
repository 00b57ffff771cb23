/*
 * Shows a grid of login choices and passes each tap to every registered listener as a service id
 * string. The companion works out once per process which choices are offered: the two app-based
 * choices only when their packages are installed, the email and phone choices always, sorted by a
 * fixed rank. Construction inflates the layout and attaches the adapter, but the grid stays empty
 * until setServiceToHide filters the offered list and hands it to the adapter.
 */
package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.bindView
import com.bytedance.applog.tracker.Tracker
import flipboard.cn.R
import flipboard.toolbox.AndroidUtil
import flipboard.util.appContext

class SSOLoginWidget(context: Context?, attributeSet: AttributeSet?) : LinearLayout(context, attributeSet) {

    private val serviceAdapter = SSOLoginAdapter()
    val onSSOItemClickedListeners = mutableSetOf<OnSSOItemClickedListener>()

    data class SSOItem(val title: String, val drawableResId: Int)

    companion object {
        private val ssoServiceIds: List<String>
        // Sort rank for each id; lower ranks appear first in the grid.
        private val ssoOrder = mapOf(
            Pair("com.sina.weibo", 1),
            Pair("com.tencent.mm", 2),
            Pair("com.tencent.mobileqq", 3),
            Pair("email.login", 4),
            Pair("phone.login", 5),
            Pair("publisher.login", 6)
        )
        // Display title and icon for each id; an id with no entry here leaves its row unbound in
        // onBindViewHolder.
        val ssoItems = mapOf(
            Pair("com.sina.weibo", SSOItem("微博", R.drawable.sso_weibo)),
            Pair("com.tencent.mm", SSOItem("微信", R.drawable.sso_wechat)),
            Pair("com.tencent.mobileqq", SSOItem("QQ", R.drawable.sso_qq)),
            Pair("email.login", SSOItem("邮件", R.drawable.mail_login)),
            Pair("phone.login", SSOItem("手机", R.drawable.phone_login)),
            Pair("publisher.login", SSOItem("媒体", R.drawable.publisher_login))
        )
        private val visibleServices: List<String>

        init {
            // Reads the installed package names once, when the companion is first initialised;
            // packages installed or removed later are not seen until the process restarts.
            ssoServiceIds = appContext().packageManager.getInstalledPackages(0).map { it.packageName }
            // Example: with only com.tencent.mobileqq installed, the filter keeps it, email.login
            // and phone.login are appended, and sorting by ranks 3, 4, 5 gives
            // [com.tencent.mobileqq, email.login, phone.login].
            visibleServices = listOf(
                "com.tencent.mm",
                "com.tencent.mobileqq"
            )
                .filter { ssoServiceIds.contains(it) }
                .toMutableList()
                .apply {
                    add("email.login")
                    add("phone.login")
                }
                .apply { sortBy { ssoOrder[it] } }
                .toList()
        }
    }

    init {
        inflateLayout()
    }

    private fun setupRecyclerView(rv: RecyclerView) {
        // Starts with four columns; setupData later sets the span count to the number of items
        // shown, so they fill a single row.
        val layoutManager = GridLayoutManager(rv.context, 4)
        rv.layoutManager = layoutManager
        serviceAdapter.layoutManager = layoutManager
        rv.adapter = serviceAdapter
        rv.setOverScrollMode(View.OVER_SCROLL_NEVER)
    }

    fun inflateLayout() {
        val inflater: LayoutInflater = LayoutInflater.from(context)
        // With attachToRoot true the layout is added to this widget and the returned view is the
        // widget itself, so findViewById searches its new children.
        val view: View = inflater.inflate(R.layout.sso_login_widget, this, true) ?: return
        setupRecyclerView(view.findViewById(R.id.login_buttons))
    }

    /**
     * An empty list shows every offered choice, and ids that are not offered have no effect; e.g.
     * hiding phone.login from four offered choices leaves three columns.
     */
    fun setServiceToHide(toHide: List<String>) {
        serviceAdapter.setupData(visibleServices.filter { !toHide.contains(it) })
    }

    fun addOnSSOItemClickedListener(listener: OnSSOItemClickedListener) {
        onSSOItemClickedListeners.add(listener)
    }

    fun removeOnSSOItemClickedListener(listener: OnSSOItemClickedListener) {
        onSSOItemClickedListeners.remove(listener)
    }

    /**
     * Inner so its click handlers can reach the widget's listener set.
     */
    inner class SSOLoginAdapter : RecyclerView.Adapter<SSOItemViewHolder>()  {

        var layoutManager: GridLayoutManager? = null

        private val serviceIds = mutableListOf<String>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SSOItemViewHolder {
            val inflater: LayoutInflater = LayoutInflater.from(parent.context)
            return SSOItemViewHolder(inflater.inflate(R.layout.sso_login_item, parent, false))
        }

        override fun onBindViewHolder(holder: SSOItemViewHolder, position: Int) {
            val serviceId = serviceIds[position]
            ssoItems[serviceId]?.also { ssoItem ->
                holder.iconView.setImageResource(ssoItem.drawableResId)
                holder.titleView.text = ssoItem.title
                // A fresh listener replaces the old one on each bind, so a recycled row reports
                // the serviceId it currently shows.
                holder.itemView.setOnClickListener { view ->
                    Tracker.onClick(view)
                    onSSOItemClickedListeners.forEach {
                        it.onItemClicked(serviceId)
                    }
                }
            }
        }

        override fun getItemCount(): Int = serviceIds.size

        /**
         * Replaces the whole list and redraws every row; the span count and the one-span-per-item
         * lookup apply only once setupRecyclerView has set layoutManager, which the constructor
         * does.
         */
        fun setupData(data: List<String>) {
            this.serviceIds.clear()
            this.serviceIds.addAll(data)
            layoutManager?.spanCount = this.serviceIds.size
            layoutManager?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return 1
                }
            }
            notifyDataSetChanged()
        }
    }

    class SSOItemViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val iconView: ImageView by bindView(R.id.icon)
        val titleView: TextView by bindView(R.id.title)
    }

    interface OnSSOItemClickedListener {
        fun onItemClicked(serviceId: String)
    }
}
