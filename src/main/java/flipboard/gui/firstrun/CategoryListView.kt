/*
 * Shows onboarding category groups in a two-column vertical grid and tracks which ones the user
 * has checked. The adapter binds each entry of groups to a SelectableTopicView. That view's
 * state-change callback adds or removes the group in selectedGroup, then tells listener whether at
 * least two are checked. Callers fill groups and then call notifyDataSetChanged. selectedGroup
 * outlives rebinding, so recycled rows restore their checked state from it.
 */
package flipboard.gui.firstrun

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import flipboard.cn.R
import flipboard.gui.recyclerutil.GridLayoutItemDecoration
import flipboard.model.FirstRunSectionGroup
import java.util.LinkedList

class CategoryListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RecyclerView(context, attrs, defStyleAttr) {
    /**
     * Read by position at bind time, so any change to it must be followed by an adapter notify
     * call.
     */
    internal val groups = mutableListOf<FirstRunSectionGroup>()
    /**
     * Groups in the order the user checked them. Membership uses the groups' equality, and this
     * list is handed to the picker controller as the current selection.
     */
    val selectedGroup = LinkedList<FirstRunSectionGroup>()
    internal var listener: ChinaFirstRunView.OnSelectStateListener? = null

    init {
        layoutManager = GridLayoutManager(context, 2, LinearLayoutManager.VERTICAL, false)
        val itemSpace = resources.getDimensionPixelSize(R.dimen.on_boarding_category_decoration)
        addItemDecoration(GridLayoutItemDecoration(itemSpace))
        adapter = CategoryAdapter()
    }

    /**
     * Reports true once two or more groups are checked. Checking a second group turns the value
     * from false to true, and unchecking either one turns it back to false.
     */
    private fun onSelectionChanged() {
        listener?.onStateChanged(selectedGroup.size >= 2)
    }

    inner class CategoryVh(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class CategoryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val itemView = inflater.inflate(R.layout.item_on_boarding_category, parent, false)
            return CategoryVh(itemView)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val group = groups[position]

            val view = (holder as CategoryVh).itemView as SelectableTopicView
            val imageWithTitle = TopicView.ImageWithTitle(group.title, group.imageURL)
            view.category = imageWithTitle
            // The callback captures this row's group, replacing any callback left on the recycled
            // view from an earlier binding.
            view.onStateChangeListener = { isChecked ->
                if (isChecked) {
                    selectedGroup.add(group)
                } else {
                    selectedGroup.remove(group)
                }
                onSelectionChanged()
            }

            // Restored from the shared list after the listener is set; false is passed as the
            // second argument to setChecked.
            view.setChecked(selectedGroup.contains(group), false)
            view.topicView.setTitleGravity(Gravity.TOP or Gravity.LEFT)
            view.topicView.imageView.scaleType = ImageView.ScaleType.FIT_XY
            view.topicView.titleView.setTextSize(16f)
            val margin = resources.getDimensionPixelSize(R.dimen.topic_cover_title_margin_small)
            view.topicView.titleView.setPadding(margin, margin, margin, margin)
            // 宽高比固定为 3:4
            view.post(Runnable {
                // Runs after layout so the width is known. The integer division happens first: a
                // width of 301 gives 301 / 3 = 100, then a height of 400.
                val height = view.width / 3 * 4
                val layoutParams = view.layoutParams as GridLayoutManager.LayoutParams
                layoutParams.height = height
                view.layoutParams = layoutParams
            })
        }

        override fun getItemCount(): Int {
            return groups.size
        }
    }
}
