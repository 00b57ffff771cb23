/*
 * A list row that shows a two-column grid of the sections whose views SectionRecorder has counted,
 * plus a clear button. The grid is filled once, in init, and nothing here refills it later.
 * setClearClickListener makes the clear button open a confirmation dialog and log a usage event.
 * Confirming wipes the records and invokes callback, so the owner can rebuild or hide this row.
 */
package flipboard.gui.followings.viewHolder

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.TextView

import butterknife.bindView

import flipboard.activities.FlipboardActivity
import flipboard.cn.R
import flipboard.gui.dialog.FLAlertDialogFragment
import flipboard.gui.dialog.FLDialogAdapter
import flipboard.gui.dialog.FLDialogResponse
import flipboard.gui.recyclerutil.GridLayoutItemDecoration
import flipboard.model.SectionInfo
import flipboard.service.SectionRecorder
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.appContext
import flipboard.util.dpToPx

class RecentlyReadViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val adapter: SimpleSectionListAdapter = SimpleSectionListAdapter()

    private val titleView: TextView by bindView(R.id.title)
    val clearView: TextView by bindView(R.id.clear)
    val recentViewedView: RecyclerView by bindView(R.id.rv_recent_viewed)

    var callback: (() -> Unit)? = null

    init {
        val margin = appContext().dpToPx(5F)
        // The span count of 2 matches the column count given to the item decoration below.
        recentViewedView.layoutManager = GridLayoutManager(view!!.context, 2)
        recentViewedView.addItemDecoration(GridLayoutItemDecoration(2, margin, 0))
        // Set before the adapter is attached, because each item holder copies the tag only when it
        // is created.
        adapter.tag = "toc_mostread"
        // Each entry becomes a SectionInfo with just the section id and an empty title. The item
        // holder looks up the title and the image by that id.
        adapter.sections += SectionRecorder.getSectionViewCounts().asIterable().map { SectionInfo(it.sectionId, "", null, null) }
        recentViewedView.adapter = adapter
    }

    /**
     * Pairs with setClearClickListener, so the owner can turn the clear action on or off when it
     * binds this row.
     */
    fun removeClearClickListener(){
        clearView.setOnClickListener(null)
    }

    fun setClearClickListener(){
        clearView.setOnClickListener {
            FLAlertDialogFragment().apply {
                setTitle("删除确认")
                setMessage("确认清除数据么？")
                setDialogCancelable(false)
                setPositiveButton("确认")
                setNegativeButton("取消")
                setDialogResponse(dialogResponse)
                showDialog(clearView.context as? FlipboardActivity, "clear_recent_viewed")
            }
            UsageEvent.create(UsageEvent.EventAction.click, UsageEvent.EventCategory.toc).set(UsageEvent.CommonEventData.type, "清除记录").submit()
        }
    }

    /**
     * Only the positive button acts here. The property is read lazily inside the click lambda, so
     * it is initialized by the time the lambda runs.
     */
    val dialogResponse: FLDialogResponse = object : FLDialogAdapter() {
        override fun onPositiveClicked(dialogFragment: DialogFragment) {
            super.onPositiveClicked(dialogFragment)
            // Confirmed: wipe the recorded history, then let the owner refresh
            SectionRecorder.clearRecords()
            callback?.invoke()
        }
    }
}
