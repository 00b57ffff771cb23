/*
 * Shows a list of BaseBottomData entries, one inflated item view each. Each entry gets the
 * listener that matches its kind: action items get the item listener, and report reasons get the
 * report listener.
 */
package flipboard.gui

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import flipboard.cn.R

class BottomCommentViewAdapter(private val typeList: List<BaseBottomData>,private val itemClickListener :((BottomCommentViewItemType) -> Unit)?,private val reportClickListener :((ReportType) -> Unit)?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Each row uses the same layout and holder, so viewType is ignored.
        return BottomCommentViewItemHolder(View.inflate(viewGroup.context, R.layout.view_bottem_comment_item, null))
    }

    override fun getItemCount(): Int {
        return typeList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = typeList[position]
        if (holder is BottomCommentViewItemHolder) {
           // An entry that is neither an action item nor a report reason is left unbound. A null
           // listener is passed on as it is.
           when(data){
               is BottomCommentViewItemType -> holder.bind(data,itemClickListener)
               is ReportType -> holder.bind(data,reportClickListener)
           }
        }
    }
}
