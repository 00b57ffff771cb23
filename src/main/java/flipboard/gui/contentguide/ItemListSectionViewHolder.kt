/*
 * Shows a collection group as a vertical list with a "more" action that opens CategoryActivity,
 * and can put a one-time hint over that action. bind fills the list, reveals the action button and
 * text, and wires both to the same listener. Only after bind has made the button visible can
 * showHint display the hint.
 */
package flipboard.gui.contentguide

import android.content.Intent
import android.view.MotionEvent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import flipboard.cn.R
import flipboard.gui.category.CategoryActivity
import flipboard.model.CollectionGroup
import flipboard.service.HintManager

class ItemListSectionViewHolder(itemView: View) : CollectionSectionViewHolder(itemView) {
    /**
     * The view is looked up once when the holder is constructed.
     */
    private val recyclerView: RecyclerView = itemView.findViewById<View>(R.id.item_list) as RecyclerView
    val adapter = ItemListAdapter()

    init {
        recyclerView.layoutManager = LinearLayoutManager(itemView.context).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        recyclerView.adapter = adapter
    }

    override fun bind(data: Any) {
        super.bind(data)
        hintView.setContent(itemView.context.getString(R.string.hint_content_guide_publisher))
        if (data is CollectionGroup) {
            // "Tech" gives "cg_Tech", which is used as the holders' navFrom and as the activity's
            // "source" extra.
            adapter.navFrom = "cg_${data.title}"
            adapter.items = data.itemList
            adapter.notifyDataSetChanged()
            sectionActionButton.visibility = View.VISIBLE
            sectionActionText.visibility = View.VISIBLE
            sectionActionText.text = data.actionText
            // The listener reads adapter.navFrom at click time, so the source always matches the
            // group from the latest bind.
            val onClickListener = object : View.OnClickListener {
                override fun onClick(view: View?) {
                    itemView.context.startActivity(Intent(itemView.context, CategoryActivity::class.java).apply {
                        putExtra("source", adapter.navFrom)
                    })
                }
            }
            sectionActionButton.setOnClickListener(onClickListener)
            sectionActionText.setOnClickListener(onClickListener)
        }
    }

    /**
     * Because && short-circuits, consumeHint runs only when the action button is visible, and it
     * runs before the hint's own visibility is checked.
     */
    fun showHint() {
        // 显示“更多”引导提示
        if (sectionActionButton.visibility == View.VISIBLE &&
                HintManager.consumeHint(sectionTitle.text.toString()) && hintView.visibility != View.VISIBLE) {
            hintView.visibility = View.VISIBLE
            hintView.show(0f, 16f)
            // Any touch dismisses the hint; returning false leaves the touch unconsumed.
            hintView.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(view: View, event: MotionEvent): Boolean {
                    hintView.dismiss()
                    return false
                }
            })
        }
    }
}
