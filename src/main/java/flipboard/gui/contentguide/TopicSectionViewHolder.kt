/*
 * Displays a collection group as a three-column grid of topic tiles inside the shared section
 * layout. The nested RecyclerView, its adapter and its item spacing are set up once in init. bind
 * swaps in the group's items and a navFrom tag built from the group title. onRecycled may show a
 * hint near the action button.
 */
package flipboard.gui.contentguide

import android.view.MotionEvent
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import flipboard.cn.R
import flipboard.gui.recyclerutil.GridLayoutItemDecoration
import flipboard.model.CollectionGroup
import flipboard.service.HintManager
import flipboard.util.dpToPx

class TopicSectionViewHolder(itemView: View) : CollectionSectionViewHolder(itemView) {
    private val gridView: RecyclerView = itemView.findViewById(R.id.topic_grid)
    private val adapter = TopicSectionAdapter()
    private val spanCount = 3

    init {
        itemView.context.apply {
            gridView.layoutManager = GridLayoutManager(this, spanCount)
            gridView.adapter = adapter
            // Adds 7 dp of spacing between the grid cells.
            gridView.addItemDecoration(GridLayoutItemDecoration(spanCount, gridView.context.dpToPx(7f)))
        }
    }

    override fun bind(data: Any) {
        super.bind(data)
        if (data is CollectionGroup) {
            // e.g. a group titled "Tech" tags taps with "cg_Tech".
            adapter.navFrom = "cg_" + data.title
            adapter.items = data.itemList
            // The whole list is replaced, so all tiles are redrawn.
            adapter.notifyDataSetChanged()
        }
    }

    override fun onRecycled() {
        // The hint is shown only if the action button is visible, consumeHint returns true for the
        // section title, and the hint is not already showing. With &&, consumeHint is called only
        // when the button is visible.
        if (sectionActionButton.visibility == View.VISIBLE
                && HintManager.consumeHint(sectionTitle.text.toString()) && hintView.visibility != View.VISIBLE) {
            hintView.visibility = View.VISIBLE
            hintView.setUplift(0f, 16f)

            hintView.setOnTouchListener { _, _ ->
                hintView.dismiss();

                // Returning false leaves the touch unconsumed, so it still reaches the views below
                // after the hint is dismissed.
                false
            }
        }
    }
}
