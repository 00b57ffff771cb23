/*
 * Vertical tab strip: a FrameLayout that inflates a RecyclerView and fills it from
 * verticleTabDataList, which it shares by reference with its adapter. Selection is kept as at most
 * one true flag across the list, set by a click, by a title or by a position. Each path clears the
 * flags, sets one, and calls notifyDataSetChanged to redraw every row. Clicks are also passed out
 * through clickVerticleRowTabItem.
 */
package flipboard.gui.view.verticlerowtablayout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import flipboard.cn.R
import flipboard.util.isNotNullOrEmpty

//竖排标题的tabLayout
class VerticleRowTabLayout(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    /**
     * The adapter holds this same instance, so it is only ever mutated in place.
     */
    val verticleTabDataList: ArrayList<VerticleTabData> = arrayListOf()
    lateinit var rv_tab_layout: RecyclerView
    //点击item回调
    var clickVerticleRowTabItem: ((pos: Int) -> Unit)? = null

    //设置标题列表
    fun setTabTitles(tabTitles: List<String>) {
        // Rebuilding from titles resets every selection flag to false.
        verticleTabDataList.clear()
        tabTitles.forEach {
            verticleTabDataList.add(VerticleTabData(it))
        }
        verticleRowTabAdapter.notifyDataSetChanged()
    }

    //刷新adapter
    fun refresh() {
        verticleRowTabAdapter.notifyDataSetChanged()
    }

    fun initView() {
        val btnview =
            View.inflate(context, R.layout.view_tablayout_verticle_row, this)
        rv_tab_layout = btnview.findViewById<RecyclerView>(R.id.rv_tab_layout)!!
        val linerlayoutmanager = LinearLayoutManager(context)
        rv_tab_layout.layoutManager = linerlayoutmanager
        rv_tab_layout.adapter = verticleRowTabAdapter


    }

    /*
     * 设置选中tab
     */
    fun setSelectByTitle(selectTitle: String?) {
        // If no title matches, including a null selectTitle, the first tab is selected instead;
        // for example, with titles [A, B] and "C", A ends up selected. An empty list selects
        // nothing.
        var isExistSelectTitle = false
        verticleTabDataList.forEach {
            if (selectTitle == it.title) {
                it.selected = true
                isExistSelectTitle = true
            } else {
                it.selected = false
            }
        }
        if (!isExistSelectTitle && verticleTabDataList.isNotNullOrEmpty()) {
            verticleTabDataList[0].selected = true
        }
        verticleRowTabAdapter.notifyDataSetChanged()
    }

    /*为了页面左右滑动的时候，能够更新选中tab
    * */
    fun setItemPosition(position: Int) {
        // A position at or beyond the list size is ignored, leaving the current selection
        // unchanged.
        if (verticleTabDataList.size > position) {
            verticleTabDataList.forEach {
                it.selected = false
            }
            verticleTabDataList[position].selected = true
            verticleRowTabAdapter.notifyDataSetChanged()
        }
    }

    //tab列表适配器
    var verticleRowTabAdapter: VerticleRowTabAdapter = VerticleRowTabAdapter(
        verticleTabDataList, { pos, vert_data ->
            verticleTabDataList.forEach {
                // vert_data is the same object stored in the list, so after clearing all flags,
                // setting it leaves exactly one tab selected.
                it.selected = false
            }
            vert_data.selected = true
            refresh()
            //点击条目 带动ViewPager滑动
            if (null != clickVerticleRowTabItem) {
                // pos is the row position captured when the row was last bound.
                clickVerticleRowTabItem?.invoke(pos)
            }
        }
    )

    /**
     * Initializers run in declaration order, so verticleRowTabAdapter already exists when initView
     * attaches it here.
     */
    init {
        initView()
    }
}
