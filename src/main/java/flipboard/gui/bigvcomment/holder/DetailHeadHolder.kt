/*
 * Binds the article header row of a comment detail list from a PostPreview. The title and the
 * publisher source are written into both a picture layout and a no-picture layout. Only one of
 * those two groups is made visible, depending on whether the preview has an image. A click
 * anywhere on the row runs the supplied click callback.
 */
package flipboard.gui.bigvcomment.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import flipboard.cn.R
import flipboard.model.CommentariesItem
import flipboard.model.Hashtag
import flipboard.model.PostPreview
import flipboard.util.hide
import flipboard.util.show
import flipboard.util.Load

class DetailHeadHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Only data and click are read here. A null data leaves both titles empty, takes the hide
     * branch for both sources and shows the no-picture group.
     */
    fun bindData(data: PostPreview?, comment: CommentariesItem?, click: (() -> Unit)?
                 , back: (() -> Unit)?, hashtag: Hashtag?) {

        val vgHasPicture = itemView.findViewById<View>(R.id.vg_has_picture)
        val vgNoPicture = itemView.findViewById<View>(R.id.vg_no_picture)
        val tvSource = itemView.findViewById<TextView>(R.id.tv_source)
        val tvSourceNoPicture = itemView.findViewById<TextView>(R.id.tv_source_no_picture)
        val tvTitle = itemView.findViewById<TextView>(R.id.tv_title)
        val tvTitleNoPicture = itemView.findViewById<TextView>(R.id.tv_title_no_picture)
        val ivArticleImg = itemView.findViewById<ImageView>(R.id.iv_article_img)
        tvTitle.text = data?.title
        tvTitleNoPicture.text = data?.title

        // Both source views get the same text and visibility, so whichever layout ends up visible
        // shows the same source.
        when {
            data?.publisherDisplayName.isNullOrBlank() -> {
                hide(tvSource)
                hide(tvSourceNoPicture)
            }
            else -> {
                show(tvSource)
                show(tvSourceNoPicture)
                tvSource.text = data?.publisherDisplayName
                tvSourceNoPicture.text = data?.publisherDisplayName
            }
        }
        when {
            // A null or blank image selects the no-picture group. The image view is only loaded in
            // the picture branch, with a light gray placeholder until the load finishes.
            data?.image.isNullOrBlank() -> {
                vgHasPicture.visibility = View.GONE
                vgNoPicture.visibility = View.VISIBLE
            }
            else -> {
                vgHasPicture.visibility = View.VISIBLE
                vgNoPicture.visibility = View.GONE
                Load.with(itemView.context).load(data?.image).placeholder(R.color.lightgray_background).into(ivArticleImg)
            }
        }

        // Each bind sets a new listener, replacing the old one, so a recycled row runs the latest
        // callback.
        itemView.setOnClickListener {
            click?.invoke()
        }
    }

    companion object
}
