package matisse.model.mymatisse.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import matisse.model.mymatisse.holder.AlbumVideoCoverHolder
import matisse.mymatisse.entity.Item

class MyAlbumVideoCoverAdapter(
    private val items: List<Item>,
    private val clickListener: ((position: Int, item: Item) -> Unit)?,
    private val checkedListener: ((position: Int, item: Item, isChecked: Boolean) -> Unit)?
) : RecyclerView.Adapter<AlbumVideoCoverHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumVideoCoverHolder {
        return AlbumVideoCoverHolder(AlbumVideoCoverHolder.inflateView(parent.context))
    }

    override fun onBindViewHolder(holder: AlbumVideoCoverHolder, position: Int) {
        holder.bindItem(position, items[position], clickListener, checkedListener)
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
