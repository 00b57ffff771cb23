package matisse.model.mymatisse.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import matisse.model.mymatisse.holder.AlbumMediaHolder
import matisse.model.mymatisse.view.CheckNumView
import matisse.mymatisse.entity.Item

class MyAlbumMediaAdapter(
    private val items: List<Item>,
    private val clickListener: ((position: Int, item: Item) -> Unit)?,
    private val checkedNumberListener: ((checkNum: CheckNumView, position: Int, item: Item, isChecked: Boolean) -> Unit)?
) : RecyclerView.Adapter<AlbumMediaHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumMediaHolder {
        return AlbumMediaHolder(AlbumMediaHolder.inflateView(parent.context))
    }

    override fun onBindViewHolder(holder: AlbumMediaHolder, position: Int) {
        holder.bindItem(position, items[position], clickListener, checkedNumberListener)
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
