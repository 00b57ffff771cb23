/*
 * Binds the head of a status detail list: an optional link card for the first attachment and one
 * large preview image for the first preview. bind decides which parts show and wires their clicks.
 * bindImage sizes ivType1Image1 from the image's aspect ratio, sets the ratio badge, and then
 * picks one of two loading paths. A recycled holder is reset on every bind: the card is hidden and
 * the image and row click are cleared when their data is absent.
 */
package flipboard.gui.bigvcomment.holder

import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import flipboard.cn.R
import flipboard.model.Image
import flipboard.model.UserStatusDetailV2Response
import flipboard.toolbox.AndroidUtil
import flipboard.util.ActivityUtil
import flipboard.util.Load
import flipboard.util.hasItems
import flipboard.util.hide
import flipboard.util.setWidth
import flipboard.util.show

class DetailVoteHeadHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {
    private val ivType1Image1: ImageView = itemView.findViewById(R.id.iv_type1_image1)
    private val ivPictureType: ImageView = itemView.findViewById(R.id.iv_picture_type)
    private val rlArticle: View = itemView.findViewById(R.id.rl_article)
    private val ivArticleImg: ImageView = itemView.findViewById(R.id.iv_article_img)
    private val tvArticleTitle: TextView = itemView.findViewById(R.id.tv_article_title)

    companion object

    /**
     * A null response returns at once and leaves the views as the last bind left them.
     */
    fun bind(indData: UserStatusDetailV2Response?, onArticleClick: ((UserStatusDetailV2Response.Attachment) -> Unit)?) {
        indData ?: return
        if (hasItems(indData.userStatus?.attachments)) {
            // Only the first attachment is shown; any further ones are ignored.
            val attachment = indData.userStatus?.attachments?.first()!!
            rlArticle.show()
            // A null or blank title falls back to the attachment's url as the card text.
            if (attachment.title.isNullOrBlank()) {
                tvArticleTitle.text = attachment.url
            } else {
                tvArticleTitle.text = attachment.title
            }
            Load.with(itemView.context)
                .load(attachment.image)
                .placeholder(R.drawable.ic_gray_link)
                .into(ivArticleImg)
            // The lambda captures this bind's attachment, so a recycled holder reports the current
            // item.
            rlArticle.setOnClickListener {
                onArticleClick?.invoke(attachment)
            }
        } else {
            rlArticle.hide()
        }
        val previewImageList = indData.userStatus?.previews
        // With no previews the image view and the row click are cleared of an earlier bind.
        val imageDetails = if (hasItems(previewImageList)) previewImageList!![0].imageDetails else null
        if (imageDetails != null) {
            bindImage(imageDetails)
            // The viewer gets a one-element array holding the same largeImage, so it opens on that
            // single image.
            itemView.setOnClickListener {
                ActivityUtil.openImageViewer(itemView.context, imageDetails.largeImage, arrayOf(imageDetails.largeImage), true)
            }
        } else {
            Glide.with(itemView.context).clear(ivType1Image1)
            ivType1Image1.setImageDrawable(null)
            itemView.setOnClickListener(null)
        }
    }

    /**
     * The view width is set before loading. isPicture ends up true only on the matrix path, which
     * stops the Load call at the end from loading the image a second time.
     */
    fun bindImage(image: Image) {
        var loadImageWithGlide = false
        var boxWidth: Int
        var isPicture = false
        if (image.original_width > 0 && image.original_height > 0) {
            // The box is the screen width minus 32dp on each side; for example, a 1080px screen at
            // 3x density gives 1080 - 192 = 888.
            boxWidth = AndroidUtil.getScreenWidth() - AndroidUtil.dpToPx(itemView.context, 32f) * 2
            // ratio is width over height, so portrait images are below 1. Each boundary value goes
            // to the earlier branch: 0.85 takes the first branch and 0.33 takes the second.
            val ratio = image.original_width.toFloat() / image.original_height
            if (ratio >= 0.85 && ratio <= 1.5) {
                // With box 888 and a 1200x1000 image, ratio is 1.2 and the view width becomes 740.
                val heightWhenOneImage = (boxWidth / ratio).toInt()
                ivType1Image1.setWidth(heightWhenOneImage)
                ivType1Image1.scaleType = ImageView.ScaleType.CENTER_CROP
                isPicture = false
            } else if (ratio >= 0.33 && ratio <= 0.85) {
                // Every portrait ratio in this range gets the same width, box / 0.85; for box 888
                // that is 1044.
                val tempWidth = (boxWidth / 0.85).toInt()
                ivType1Image1.setWidth(tempWidth)
                ivType1Image1.scaleType = ImageView.ScaleType.CENTER_CROP
                isPicture = false
            } else if (ratio <= 0.33) {
                val tempWidth = (boxWidth / 0.85).toInt()
                ivType1Image1.setWidth(tempWidth)
                // MATRIX scaling lets the Glide listener below place the image itself instead of
                // cropping it around the centre.
                ivType1Image1.scaleType = ImageView.ScaleType.MATRIX
                loadImageWithGlide = true
                isPicture = false
            } else {
                // Only ratios above 1.5 reach this branch, so this test always holds here; with
                // box 888 the width becomes 592.
                if (ratio >= 1.5) {
                    val heightWhenOneImage = (boxWidth / 1.5).toInt()
                    ivType1Image1.setWidth(heightWhenOneImage)
                    ivType1Image1.scaleType = ImageView.ScaleType.CENTER_CROP
                }
                isPicture = false
            }
            // The badge is hidden only for near-square images, the same range as the first branch.
            if (ratio >= 0.85 && ratio <= 1.5) {
                ivPictureType.visibility = View.GONE
            } else {
                ivPictureType.visibility = View.VISIBLE
            }
            // Each test compares at more than three times, so a 3:1 image still gets the plain
            // preview icon.
            if (image.original_height.toFloat() / image.original_width > 3) {
                ivPictureType.setImageResource(R.drawable.long_picture_icon)
            } else if (image.original_width.toFloat() / image.original_height > 3) {
                ivPictureType.setImageResource(R.drawable.panorama_picture_icon)
            } else {
                ivPictureType.setImageResource(R.drawable.preview_picture_icon)
            }
        } else {
            // With unknown dimensions the box is a fixed 311dp, and the badge visibility is not
            // changed here.
            boxWidth = AndroidUtil.dpToPx(itemView.context, 311f)
            ivType1Image1.setWidth(boxWidth)
            ivPictureType.setImageResource(R.drawable.preview_picture_icon)
            ivType1Image1.scaleType = ImageView.ScaleType.CENTER_CROP
        }
        if (loadImageWithGlide) {
            // Very tall image: scale it to the box width with a matrix so its top part shows
            val options = RequestOptions()
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .fitCenter()
            val m = Matrix()
            ivType1Image1.setImageResource(R.color.lightgray_background)
            Glide.with(itemView.context)
                .load(image.largeImage)
                .apply(options)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                        ivType1Image1.setImageResource(R.color.lightgray_background)
                        return false
                    }

                    // The scale maps the image's width onto the box; a 444px-wide image in an
                    // 888px box gets scale 2. A zero width is treated as 1 to avoid dividing by
                    // zero.
                    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                        val ssiWidth = if (resource.intrinsicWidth > 0) resource.intrinsicWidth else 1
                        val scale = boxWidth.toFloat() / ssiWidth
                        m.setScale(scale, scale)
                        ivType1Image1.imageMatrix = m
                        // Returning false lets Glide still set the drawable on the view, which
                        // this matrix then scales.
                        return false
                    }
                })
                .into(ivType1Image1)
            isPicture = true
        }
        if (!isPicture) {
            Load.with(itemView.context)
                .load(image.largeImage)
                .placeholder(R.color.lightgray_background)
                .into(ivType1Image1)
        }
    }
}
