/*
 * Adapts the shared list of VerticleTabData to a RecyclerView in which every row is a
 * VerticleRowTabItemHoloder. The list is held by reference, so the owner changes it in place and
 * then calls a notify method. Binding passes each row's position, data and the optional click
 * callback to the holder, which wires up the click.
 */
package flipboard.gui.view.verticlerowtablayout

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import flipboard.cn.R

class VerticleRowTabAdapter(
    val verticleRowTabList: List<VerticleTabData>,//数据源
    val onItemClick: ((Int, VerticleTabData) -> Unit)?,//点击item后的回调
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = when (viewType) {
            // Both branches inflate the same layout into the same holder type, so the view type
            // does not change what is created.
            0 -> VerticleRowTabItemHoloder(View.inflate(viewGroup.context, R.layout.holder_verticle_row_tab_item, null))
            else -> {
                VerticleRowTabItemHoloder(View.inflate(viewGroup.context, R.layout.holder_verticle_row_tab_item, null))
            }
        }
        return holder
    }

    override fun getItemCount(): Int {
        return verticleRowTabList.size
    }

    override fun getItemViewType(position: Int): Int {
        // Only one view type exists, so every row goes through the first branch of
        // onCreateViewHolder.
        return 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The position indexes the backing list directly, so the list must not shrink between
        // notify and bind.
        val data = verticleRowTabList[position]
        // Holders of any other type are left unbound.
        when (holder) {
            is VerticleRowTabItemHoloder -> holder.bind(data, position, onItemClick)
        }
    }

    companion object{

    }
}
