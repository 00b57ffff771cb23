/*
 * Shows tab titles in a five-column grid above a ViewPager and draws an underline that slides as
 * the pages scroll. The inner adapter holds the titles, the selected position and a map from tab
 * index to IndicatorItem. Page scrolling, title selection and tab clicks each clear that map, fill
 * one or two entries and rebind every row. setTabTitles must run before setSelectByTitle can find
 * a title, and setupWithViewPager attaches the scroll listener. Each bound row passes its text and
 * tip views to the optional ViewHolderItemHandler.
 */
package flipboard.gui.multiplelinetab

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import butterknife.bindView
import com.bytedance.applog.tracker.Tracker
import flipboard.cn.R
import flipboard.util.FlipboardUtil
import flipboard.util.Log
import flipboard.util.getScreenWidth

class MultipleLineTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    val logger = Log.getLogger("MultipleLineTabLayout", FlipboardUtil.isCdnLogEnabled())
    private var viewPager: ViewPager? = null
    private val adapter = MyAdapter()
    private val recyclerView = RecyclerView(context)
    /**
     * Pixel offset added to viewPager.scrollX when working out which page is under the scroll.
     * setSelectByTitle sets it to index times the pager width, or the screen width when no pager
     * is attached.
     */
    var additionalScrollX = 0
    var viewHolderItemHandler: ViewHolderItemHandler? = null

    init {
        recyclerView.layoutParams = FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // With five spans, a sixth title and any after it wrap onto further rows.
        recyclerView.layoutManager = GridLayoutManager(context, 5)
        recyclerView.adapter = adapter
        addView(recyclerView)
    }

    fun setSelectByTitle(title: String?) {
        adapter.indicatorItems.clear()
        // indexOf gives -1 for a null or unknown title, which leaves the selection and the scroll
        // offset unchanged.
        val index = adapter.tabTitles.indexOf(title)
        if (-1 != index) {
            adapter.selectedPosition = index
            adapter.indicatorItems[index] = IndicatorItem(0, 1f)
            additionalScrollX = index * (viewPager?.width ?: getScreenWidth())
            adapter.notifyDataSetChanged()
        }
    }

    fun setTabTitles(tabTitles: List<String>) {
        adapter.tabTitles.clear()
        adapter.tabTitles.addAll(tabTitles)
        adapter.notifyDataSetChanged()
    }

    fun setupWithViewPager(viewPager: ViewPager) {
        this.viewPager = viewPager
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Example: width 1080, scrollX 1620 and no extra offset give 1.5, which Math.round
                // turns into 2.
                val mostVisiblePageIndex = Math.round((viewPager.scrollX + additionalScrollX) / viewPager.width.toFloat())
                logger.debug("onPageScrolled mostVisiblePageIndex=$mostVisiblePageIndex viewPager.scrollX=${viewPager.scrollX}")

                // the indicator is split between the page on the left and the one on its right
                val scrollPosition = (viewPager.scrollX + additionalScrollX) / viewPager.width.toFloat()
                // From that same 1.5, leftIndex is 1 and rightIndex is 2. A key past the last tab
                // is never bound, so it draws nothing.
                val leftIndex = Math.floor(scrollPosition.toDouble()).toInt()
                val rightIndex = leftIndex + 1

                if (positionOffset <= 1) {
                    adapter.selectedPosition = mostVisiblePageIndex
                    adapter.indicatorItems.clear()
                    // With positionOffset 0.25, the left tab gets (0, 0.75) and the right tab gets
                    // (1, 0.25). Together the two bars span one tab width across the shared edge.
                    adapter.indicatorItems[leftIndex] = IndicatorItem(0, 1 - positionOffset)
                    adapter.indicatorItems[rightIndex] = IndicatorItem(1, positionOffset)
                }
                // Every tab is rebound on every scroll callback.
                adapter.notifyDataSetChanged()
            }

            override fun onPageSelected(position: Int) {
                logger.debug("onPageSelected position=$position ;scrollX=${viewPager.scrollX}")
            }
        })
    }

    inner class MyAdapter : RecyclerView.Adapter<MyRecyclerViewHolder>() {
        internal val tabTitles = ArrayList<String>()
        /**
         * A tab without an entry here has an INVISIBLE underline, which keeps its space in the
         * layout.
         */
        internal val indicatorItems = HashMap<Int, IndicatorItem>()
        /**
         * Only handed to viewHolderItemHandler; this class applies no selected styling of its own.
         */
        var selectedPosition: Int = 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyRecyclerViewHolder {
            return MyRecyclerViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.multiple_line_tab_item, parent, false))
        }

        override fun onBindViewHolder(holder: MyRecyclerViewHolder, position: Int) {
            holder.textView?.text = tabTitles[position]
            // The handler runs after the title is set, so it can restyle or replace the text.
            viewHolderItemHandler?.onBindItem(position, selectedPosition, holder.textView, holder.tipView)
            if (indicatorItems.keys.contains(position)) {
                holder.underlineView?.visibility = View.VISIBLE
                val element = indicatorItems[position]
                element?.let {
                    holder.underlineView?.indicatorItem = it
                }
            } else {
                holder.underlineView?.visibility = View.INVISIBLE
            }
            // The listener is replaced on each bind and captures this row's position.
            holder.itemView?.setOnClickListener {
                Tracker.onClick(it)
                indicatorItems.clear()
                selectedPosition = position
                indicatorItems[position] = IndicatorItem(0, 1f)
                viewPager?.scrollX = (position - 1) * (viewPager?.width
                        ?: 1440)
                // smoothScroll false jumps to the page without animation.
                viewPager?.setCurrentItem(position, false)
                notifyDataSetChanged()
            }
        }

        override fun getItemCount(): Int {
            return tabTitles.size
        }
    }

    class MyRecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val textView by bindView<TextView>(R.id.text)
        val underlineView by bindView<ResizableIndicatorLine>(R.id.underline)
        val tipView by bindView<View>(R.id.dot_tip)
    }

    interface ViewHolderItemHandler {
        fun onBindItem(position: Int, selectedPosition: Int, textView: TextView?, tipView: View?)
    }
}
