/*
 * A frame view that inflates a vertical list of the two cover actions, update then delete, and
 * passes taps on them to the callback given at construction.
 */
package flipboard.gui.view

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import flipboard.cn.R

class BottomUpdateCoverView(context: Context, function: ((BottomUpdateCoverViewItemType) -> Unit)?) :
    FrameLayout(context) {

    val dataList: MutableList<BottomUpdateCoverViewItemType> = ArrayList()
    /**
     * The adapter keeps this same list object, so later changes to dataList appear once the
     * adapter is notified.
     */
    private val adapter = BottomUpdateCoverAdapter(dataList, function)

    init {
        setupRecyclerView(context)
    }

    private fun setupRecyclerView(context: Context) {
        val recyclerView = View.inflate(context, R.layout.view_bottem_comment, this)
            .findViewById<RecyclerView>(R.id.recyclerView)

        recyclerView.layoutManager = LinearLayoutManager(context)
        // Items are added before the adapter is attached, so the first layout needs no change
        // notification.
        dataList.add(BottomUpdateCoverViewItemType.UPDATE)
        dataList.add(BottomUpdateCoverViewItemType.DELETE)
        recyclerView.adapter = adapter
    }
}
