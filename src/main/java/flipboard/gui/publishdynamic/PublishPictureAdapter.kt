/*
 * Shows the chosen pictures and an add-picture slot in a RecyclerView, all held in one shared list
 * of BasePictureData. getItemViewType picks a view type from each entry's class,
 * onCreateViewHolder inflates the matching holder layout, and onBindViewHolder passes the holder
 * its position, an item width from PublishingPictureActivity and the matching callbacks. The list
 * is read as given, so code that changes it must call the RecyclerView notify methods itself.
 */
package flipboard.gui.publishdynamic

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import flipboard.activities.PublishingPictureActivity
import flipboard.cn.R
import flipboard.gui.publishdynamic.holder.AddPictureItemHolder
import flipboard.gui.publishdynamic.holder.PictureItemHolder
import java.util.ArrayList

class PublishPictureAdapter(
    val pictureDataList: ArrayList<BasePictureData>,
    val onPictureClick: ((PictureData) -> Unit)?,
    val onAddPictureClick: (() -> Unit)?,
    val onPictureDelete: ((PictureData) -> Unit)?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Any entry that is not AddPictureData, including other BasePictureData types, gets the
     * picture type.
     */
    override fun getItemViewType(position: Int): Int {
        val data = pictureDataList[position]
        return when (data) {
            is PictureData -> TYPE_PICTURE_ITEM
            is AddPictureData -> TYPE_ADD_PICTURE_ITEM
            else -> TYPE_PICTURE_ITEM
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val data = pictureDataList[position]
        // A picture holder is bound only when the entry really is PictureData; otherwise nothing
        // is bound for that row.
        if (holder is PictureItemHolder && data is PictureData) {
            holder.bind(
                data,
                position,
                PublishingPictureActivity.getPictureItemWidth(holder.itemView.context),
                onPictureClick,
                onPictureDelete
            )
        } else if (holder is AddPictureItemHolder) {
            holder.bind(
                position,
                PublishingPictureActivity.getPictureItemWidth(holder.itemView.context),
                onAddPictureClick
            )
        }
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return when (viewType) {
            // Both layouts are inflated with a null parent, so the layout params of the XML root
            // are not applied.
            TYPE_ADD_PICTURE_ITEM -> AddPictureItemHolder(
                View.inflate(
                    viewGroup.context,
                    R.layout.publish_dynamic_add_picture_item_holder,
                    null
                )
            )
            else -> PictureItemHolder(
                View.inflate(
                    viewGroup.context,
                    R.layout.publish_dynamic_picture_item_holder,
                    null
                )
            )
        }
    }

    override fun getItemCount(): Int = pictureDataList.size

    companion object {
        private const val TYPE_PICTURE_ITEM = 0
        private const val TYPE_ADD_PICTURE_ITEM = 1
    }
}
