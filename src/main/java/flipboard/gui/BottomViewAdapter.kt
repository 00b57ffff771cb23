/*
 * Binds a flat list of mixed bottom-menu entries into rows of a single holder type, passing each
 * row the callback that matches its entry's enum type.
 */
package flipboard.gui

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

class BottomViewAdapter(
    private val typeList: List<BaseBottomData>,
    private val onCommentClick: ((itemData: BottomViewCommentType) -> Unit)?,
    private val onReportClick: ((itemData: BottomViewReportType) -> Unit)?,
    private val onSortClick: ((itemData: BottomViewSortType) -> Unit)?,
    private val onProfileClick: ((itemData: BottomViewProfileType) -> Unit)?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
        return typeList.size
    }

    /**
     * viewType is not consulted, so every row uses BottomCommentViewItemHolder and its layout.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return BottomCommentViewItemHolder(
            View.inflate(
                viewGroup.context, BottomCommentViewItemHolder.layoutId, null
            )
        )
    }

    /**
     * Each entry kind gets its own callback, so a comment entry never reaches onReportClick. A
     * null callback is passed through as it is, and an entry of any other BaseBottomData type
     * binds nothing.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data: BaseBottomData = typeList[position]
        if (holder is BottomCommentViewItemHolder) {
            when (data) {
                is BottomViewCommentType -> holder.onBindViewHolder(data, onCommentClick)
                is BottomViewReportType -> holder.onBindViewHolder(data, onReportClick)
                is BottomViewSortType ->holder.onBindViewHolder(data, onSortClick)
                is BottomViewProfileType -> holder.onBindViewHolder(data, onProfileClick)
            }
        }
    }
}
