/*
 * Binds one section row: its title, its description and a cover image. A null info gives blank
 * texts. The image is chosen in order: authorImageURL, then imageURL, then the current user's
 * section with the same remoteid, using its image or else its topicImage.
 */
package flipboard.activities

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import flipboard.cn.R
import flipboard.model.SectionInfo
import flipboard.service.FlipboardManager
import flipboard.util.ImageLoadUtil
import flipboard.util.Load

class OftenMediaItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val coverImage: ImageView = itemView.findViewById(R.id.iv_media_cover)
    private val titleView: TextView = itemView.findViewById(R.id.tv_media_title)
    private val descView: TextView = itemView.findViewById(R.id.tv_media_desc)

    @SuppressLint("SetTextI18n")
    fun bindItem(info: SectionInfo?) {
        titleView.text = info?.title ?: ""
        descView.text = info?.description ?: ""
        // Elvis only skips null: an empty authorImageURL yields "" here, so imageURL is ignored
        // and the section lookup below is used.
        val imageUrl = info?.authorImageURL ?: info?.imageURL
        if (TextUtils.isEmpty(imageUrl)) {
            val manager = FlipboardManager.instance
            // Looks up the current user's section with the matching remoteid; the result may be
            // null.
            val section = manager.getUser().getSectionById(info?.remoteid)
            if (!TextUtils.isEmpty(section?.image)) {
                ImageLoadUtil
                    .loadImageWithPlaceholder(
                        itemView.context,
                        section?.image,
                        R.color.color_D8D8D8,
                        coverImage
                    )
            } else {
                // Used when no section is found or its image is empty.
                Load.with(itemView.context).defaultOptions()
                    .load(section?.topicImage)
                    .into(coverImage)
            }
            return
        }
        ImageLoadUtil
            .loadImageWithPlaceholder(
                itemView.context,
                imageUrl,
                R.color.color_D8D8D8,
                coverImage
            )
    }
}
