/*
 * Lets the user edit the home feed's tabs. A manage page lists the current tabs, which can be
 * removed or dragged into a new order, and an add page lists further tabs that can be moved in.
 * Both lists are fetched from FlapClient when the view is built and stored in
 * HomeTabLayoutManager. After loading, the shared lists, the local lists in setupView and the
 * adapters' items are the same list objects, so each edit changes the shared state in place. Every
 * edit sets changeTab, closing hands the current tabs and that flag to dismissAction, and
 * restoreTabs puts back the lists as first loaded.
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

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.bindView

import flipboard.activities.FlipboardActivity
import flipboard.app.HomeTabLayoutManager
import flipboard.app.R
import flipboard.gui.recyclerutil.CustomMenuItemTouchCallback
import flipboard.io.GlideApp
import flipboard.model.CustomizedHomefeedTabsResponse
import flipboard.model.HomefeedTab
import flipboard.model.TabNewsFeed
import flipboard.service.FlapClient
import flipboard.toolbox.rx.ObserverAdapter
import flipboard.util.GlideCircleTransform
import flipboard.util.UsageEventUtils
import flipboard.util.isNotNullOrEmpty


import java.util.Collections

class HomeTabManagerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : FrameLayout(context, attrs, defStyle) {
    /**
     * Each of these getters runs findViewById on every access and throws if the id is missing, so
     * they work only after init has inflated the layout.
     */
    private val rv_tab_list: RecyclerView get() = findViewById<RecyclerView>(R.id.rv_tab_list)!!
    private val rv_add_tab_list: RecyclerView get() = findViewById<RecyclerView>(R.id.rv_add_tab_list)!!
    private val lyt_empty_view: View get() = findViewById<View>(R.id.lyt_empty_view)!!
    private val tv_add_tab: TextView get() = findViewById<TextView>(R.id.tv_add_tab)!!
    private val fyt_add_tab_view: View get() = findViewById<View>(R.id.fyt_add_tab_view)!!
    private val iv_head_back: ImageView get() = findViewById<ImageView>(R.id.iv_head_back)!!
    private val tv_manager: TextView get() = findViewById<TextView>(R.id.tv_manager)!!
    private val tv_reset: TextView get() = findViewById<TextView>(R.id.tv_reset)!!

    /**
     * Set by every delete, drag and add; passed to dismissAction and read by isSaved.
     */
    var changeTab = false
    /**
     * True while the add page shows; decides whether the back icon returns to the manage page or
     * closes the view.
     */
    var addTabPage = false
    /**
     * Set by both close paths before notifyDismiss; nothing in this class reads it.
     */
    var clickCloseDismiss = false
    /**
     * Called only from notifyDismiss, with the current secondary tabs and whether anything
     * changed.
     */
    var dismissAction: ((List<TabNewsFeed>, Boolean) -> Unit)? = null
    /** The tab lists as the server last gave them, for restoreTabs. */
    private var loadedSecondaryTabs: List<TabNewsFeed>? = null
    /**
     * Both snapshots are copied with toList at load, so later in-place edits to the shared lists
     * do not reach them.
     */
    private var loadedPrimaryTabs: List<TabNewsFeed>? = null

    init {
        // Must run before setupView, because the view getters look up ids in this layout.
        inflate(context, R.layout.home_tab_manager_view, this)
        setupView()
    }

    fun setupView() {
        val mhome_tab_manager = HomeTabManagerAdapter()
        val mhome_tab_add_list = HomeTabAddListAdapter()
        rv_tab_list.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // Captured by the listeners below and reassigned when the reply arrives. From then on it
        // is the same object as secondaryTabs and the adapter's items, so swaps on it reorder the
        // shared list.
        var tabList: MutableList<TabNewsFeed> = arrayListOf()
        // pos is looked up by indexOf when the icon is clicked. A tab with unsortable == false
        // goes back to primaryTabs so it reappears on the add page; any other tab, including one
        // with a null flag, is simply dropped. The range update rebinds the rows below.
        mhome_tab_manager.itemClickListener = { item, pos ->
            (HomeTabLayoutManager.secondaryTabs as MutableList<TabNewsFeed>).removeAt(pos)
            mhome_tab_manager.notifyItemRemoved(pos)
            mhome_tab_manager.notifyItemRangeChanged(pos, tabList.size - pos)
            if (item.unsortable == false) {
                (HomeTabLayoutManager.primaryTabs as MutableList<TabNewsFeed>?)?.add(item)
                mhome_tab_add_list.notifyDataSetChanged()
            }
            UsageEventUtils.logTopTabManage(item.title, "delete")
            changeTab = true
        }
        // canMoveBetween lets only rows of the normal view type move or serve as targets, so
        // unsortable and uneditable rows stay where they are.
        val mDragCallback = CustomMenuItemTouchCallback(object : CustomMenuItemTouchCallback.OnItemMoveCallback {
            override fun onItemMoved(fromPosition: Int, toPosition: Int) {
                changeTab = true
                // Swapping in tabList rather than in the adapter is enough, because the two are
                // the same list once loaded.
                Collections.swap(tabList, fromPosition, toPosition)
                mhome_tab_manager.notifyItemMoved(fromPosition, toPosition)
            }

            override fun canMoveBetween(current: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                return current.itemViewType == target.itemViewType && current.itemViewType == mhome_tab_manager.normalViewType
            }
        })
        ItemTouchHelper(mDragCallback).attachToRecyclerView(rv_tab_list)

        // A non-empty reply becomes the shared secondaryTabs and the adapter's items, and a copy
        // is kept for restoreTabs. An empty reply leaves rv_tab_list without an adapter.
        FlapClient.getCustomizedHomefeedTabs().subscribe(object : ObserverAdapter<CustomizedHomefeedTabsResponse>() {
            override fun onNext(response: CustomizedHomefeedTabsResponse) {
                tabList = response.tabs as MutableList<TabNewsFeed>
                if (tabList.isNotNullOrEmpty())  {
                    HomeTabLayoutManager.secondaryTabs = tabList
                    loadedSecondaryTabs = tabList.toList()
                    mhome_tab_manager.items = tabList
                    rv_tab_list.adapter = mhome_tab_manager
                    mhome_tab_manager.notifyDataSetChanged()
                }
            }
        })

        rv_add_tab_list.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        var addTabList: MutableList<TabNewsFeed> = arrayListOf()
        // Counts only tabs with unsortable == false. With four such tabs the add succeeds and
        // makes five, and the next tap shows the toast instead. If secondaryTabs is null the tap
        // does nothing.
        mhome_tab_add_list.itemClickListener = { item, pos ->
            if (HomeTabLayoutManager.secondaryTabs != null) {
                // at most 5 sortable topics may be shown
                if (HomeTabLayoutManager.secondaryTabs!!.filter { it.unsortable == false }.size < 5 ) {
                    // addTabList is primaryTabs after loading. The range update rebinds the rows
                    // below so the positions they captured in bind shift down by one.
                    addTabList.removeAt(pos)
                    rv_add_tab_list.adapter?.notifyItemRemoved(pos)
                    rv_add_tab_list.adapter?.notifyItemRangeChanged(pos, addTabList.size - pos)
                    (HomeTabLayoutManager.secondaryTabs as MutableList<TabNewsFeed>?)?.add(item)
                    // offline (unsortable) tabs stay at the end
                    (HomeTabLayoutManager.secondaryTabs as MutableList<TabNewsFeed>?)?.sortBy { it.unsortable == true }
                    // sortBy is stable and false orders before true, so [A, B offline, C] plus D
                    // becomes [A, C, D, B]. The new tab can land anywhere, hence the full refresh.
                    mhome_tab_manager.notifyDataSetChanged()
                    UsageEventUtils.logTopTabManage(item.title, "add")
                    changeTab = true
                } else {
                    // The cast assumes the view's context is a FlipboardActivity and throws
                    // otherwise.
                    FLToast.showMessageToast(context as FlipboardActivity, "最多添加5个主题")
                }
            }
        }
        // Loads the addable tabs the same way. The empty view is hidden only on a non-empty reply.
        FlapClient.getHomeFeedTabs("").subscribe(object : ObserverAdapter<HomefeedTab>() {
            override fun onNext(response: HomefeedTab) {
                addTabList = response.items as MutableList<TabNewsFeed>
                if (addTabList.isNotNullOrEmpty()) {
                    lyt_empty_view.visibility = View.GONE
                    HomeTabLayoutManager.primaryTabs = addTabList
                    loadedPrimaryTabs = addTabList.toList()
                    mhome_tab_add_list.items = addTabList
                    rv_add_tab_list.adapter = mhome_tab_add_list
                    mhome_tab_add_list.notifyDataSetChanged()
                }
            }
        })
        // Switches to the add page and rebinds it to the current primaryTabs. That list may have
        // gained tabs from deletions or been replaced by restoreTabs, so addTabList is pointed at
        // it again.
        tv_add_tab.setOnClickListener {
            tv_add_tab.visibility = View.GONE
            rv_tab_list.visibility = View.GONE
            fyt_add_tab_view.visibility = View.VISIBLE
            iv_head_back.setImageResource(R.drawable.home_tab_manager_back_icon)
            tv_manager.text = "添加主题"
            addTabPage = true
            if (HomeTabLayoutManager.primaryTabs.isNullOrEmpty()) {
                rv_add_tab_list.visibility = View.GONE
                lyt_empty_view.visibility = View.VISIBLE
            } else {
                rv_add_tab_list.visibility = View.VISIBLE
                lyt_empty_view.visibility = View.GONE
                addTabList = HomeTabLayoutManager.primaryTabs!! as MutableList<TabNewsFeed>
                mhome_tab_add_list.items = addTabList
                rv_add_tab_list.adapter = mhome_tab_add_list
                mhome_tab_add_list.notifyDataSetChanged()
            }
        }
        // On the add page this returns to the manage page with its icon and title; otherwise it
        // closes.
        iv_head_back.setOnClickListener {
            if (addTabPage) {
                iv_head_back.setImageResource(R.drawable.home_tab_manager_close_icon)
                rv_tab_list.visibility = View.VISIBLE
                fyt_add_tab_view.visibility = View.GONE
                tv_manager.text = "管理"
                tv_add_tab.visibility = View.VISIBLE
                addTabPage = false
            } else {
                clickCloseDismiss = true
                notifyDismiss()
            }
        }
        // Closes the same way as the close icon and leaves the lists as edited.
        tv_reset.setOnClickListener {
            clickCloseDismiss = true
            notifyDismiss()
        }
    }

    /** True when the user has changed nothing since the lists were loaded. */
    fun isSaved(): Boolean = !changeTab

    /** Puts both tab lists back as the server gave them, dropping unsaved edits. */
    fun restoreTabs() {
        // toMutableList makes fresh lists, so later edits leave the snapshots intact and a restore
        // can be repeated.
        loadedSecondaryTabs?.let { HomeTabLayoutManager.secondaryTabs = it.toMutableList() }
        loadedPrimaryTabs?.let { HomeTabLayoutManager.primaryTabs = it.toMutableList() }
    }

    fun notifyDismiss() {
        // Does nothing when secondaryTabs is null.
        HomeTabLayoutManager.secondaryTabs?.let { dismissAction?.invoke(it, changeTab) }
    }

    /**
     * Backs the manage list; setupView sets items to the shared secondary list.
     */
    inner class HomeTabManagerAdapter : RecyclerView.Adapter<HomeTabManagerViewHolder>() {
        var itemClickListener: ((item: TabNewsFeed, pos: Int) -> Unit)? = null
        val normalViewType: Int = 1001
        val unsortableViewType: Int = 1002
        var items: List<TabNewsFeed> = ArrayList()
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeTabManagerViewHolder {
            val mContext: Context = parent.context
            val mLayoutInflater = LayoutInflater.from(mContext)
            val mItemView = mLayoutInflater.inflate(R.layout.home_tab_manager_item, parent, false)
            return HomeTabManagerViewHolder(mItemView)
        }

        /**
         * Rows that are uneditable or unsortable get the second type, which canMoveBetween
         * excludes from dragging.
         */
        override fun getItemViewType(position: Int): Int {
            val item = items[position]
            return if (item.uneditable == true || item.unsortable == true) {
                return unsortableViewType
            } else {
                normalViewType
            }
        }

        override fun onBindViewHolder(holder: HomeTabManagerViewHolder, position: Int) {
            // Passes the whole list so the holder can find the row's current index at click time.
            holder.bind(items[position], items, itemClickListener)
        }

        override fun getItemCount(): Int {
            return items.size
        }

    }

    open inner class HomeTabManagerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivHead: ImageView by bindView(R.id.iv_head)
        val ivRemoveIcon: ImageView by bindView(R.id.iv_remove_icon)
        val ivDragIcon: ImageView by bindView(R.id.iv_drag_icon)
        val tvName: TextView by bindView(R.id.tv_name)
        val tvDescription: TextView by bindView(R.id.tv_description)
        val tvOffline: TextView by bindView(R.id.tv_offline)

        open fun bind(item: TabNewsFeed, items: List<TabNewsFeed>, function: ((item: TabNewsFeed, pos: Int) -> Unit)?) {
            // Only editable tabs can be removed.
            ivRemoveIcon.visibility = if (item.uneditable == true) View.GONE else View.VISIBLE
            tvName.text = item.title
            tvDescription.text = item.description
            // Offline rows are greyed out, lose the drag handle and show the offline label.
            if (item.unsortable == true) {
                ivHead.setColorFilter(itemView.context.resources.getColor(R.color.translucent_black_50))
                tvName.setTextColor(itemView.context.resources.getColor(R.color.color_CCCCCC))
                tvDescription.setTextColor(itemView.context.resources.getColor(R.color.color_CCCCCC))
                ivDragIcon.visibility = View.GONE
                tvOffline.visibility = View.VISIBLE
            } else {
                // Colours are reset explicitly because a recycled holder may still carry the grey
                // styling.
                ivHead.setColorFilter(itemView.context.resources.getColor(R.color.transparent))
                tvName.setTextColor(itemView.context.resources.getColor(R.color.black))
                tvDescription.setTextColor(itemView.context.resources.getColor(R.color.black))
                tvOffline.visibility = View.GONE
                if (item.uneditable == true) {
                    ivDragIcon.visibility = View.GONE
                } else {
                    ivDragIcon.visibility = View.VISIBLE
                }
            }
            GlideApp.with(itemView.context)
                    .load(item.imageURL)
                    .placeholder(R.color.color_D8D8D8)
                    .transform(GlideCircleTransform(3, -0x1))
                    .into(ivHead)

            ivRemoveIcon.setOnClickListener {
                // indexOf runs at click time, so the index follows drags without a rebind. With
                // equal items it returns the first match.
                function?.invoke(item, items.indexOf(item))
            }
        }
    }

    /**
     * Backs the add page; items are the shared primary list.
     */
    inner class HomeTabAddListAdapter : RecyclerView.Adapter<HomeTabAddListViewHolder>() {
        var itemClickListener: ((item: TabNewsFeed, position: Int) -> Unit)? = null
        var items: List<TabNewsFeed> = ArrayList()
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeTabAddListViewHolder {
            val mContext: Context = parent.context
            val mLayoutInflater = LayoutInflater.from(mContext)
            val mItemView = mLayoutInflater.inflate(R.layout.home_tab_add_item, parent, false)
            return HomeTabAddListViewHolder(mItemView)
        }

        override fun onBindViewHolder(holder: HomeTabAddListViewHolder, position: Int) {
            holder.bind(items[position], position, itemClickListener)
        }

        override fun getItemCount(): Int {
            return items.size
        }

    }

    open inner class HomeTabAddListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivHead: ImageView by bindView(R.id.iv_head)
        val tvName: TextView by bindView(R.id.tv_name)
        val tvDescription: TextView by bindView(R.id.tv_description)
        val tvAdd: TextView by bindView(R.id.tv_add)

        open fun bind(item: TabNewsFeed, position: Int, function: ((item: TabNewsFeed, position: Int) -> Unit)?) {
            tvName.text = item.title
            tvDescription.text = item.description
            GlideApp.with(itemView.context)
                    .load(item.imageURL)
                    .placeholder(R.color.color_D8D8D8)
                    .transform(GlideCircleTransform(3, -0x1))
                    .into(ivHead)

            tvAdd.setOnClickListener {
                // The position captured at bind stays correct because removals rebind every row
                // below the removed one.
                function?.invoke(item, position)
            }
        }

    }

}
