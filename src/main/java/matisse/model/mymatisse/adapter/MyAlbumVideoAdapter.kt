package matisse.model.mymatisse.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import matisse.model.mymatisse.holder.AlbumVideoHolder
import matisse.mymatisse.entity.Item

class MyAlbumVideoAdapter(
    private val items: List<Item>,
    private val onItemClick: ((position: Int, item: Item) -> Unit)?
) : RecyclerView.Adapter<AlbumVideoHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumVideoHolder {
        return AlbumVideoHolder(AlbumVideoHolder.inflate(parent.context))
    }

    override fun onBindViewHolder(holder: AlbumVideoHolder, position: Int) {
        holder.bind(position, items[position], onItemClick)
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
