/*
 * Binds the header of a status-detail list row: an optional link card for the first attachment, a
 * grid of one to four image previews, and a review banner. The constructor looks up every child
 * view once. bindContent then shows or hides the link card, makes at most one of the four grid
 * layouts visible based on the preview count, loads their images, and attaches listeners that open
 * the image preview with a shared URL array and one ImageStatusPreviewInfo. The single-image grid
 * goes through bindImagePreview, which sizes the image from its original aspect ratio and picks
 * the badge icon.
 */
package flipboard.gui.bigvcomment.holder

import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bytedance.applog.tracker.Tracker

import flipboard.cn.R
import flipboard.gui.bigvcomment.CommentImageHead
import flipboard.model.Hashtag
import flipboard.model.Image
import flipboard.model.ImageStatusPreviewInfo
import flipboard.model.UserStatusDetailV2Response
import flipboard.model.userstatus.StatusType
import flipboard.toolbox.AndroidUtil
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActivityUtil
import flipboard.util.Load
import flipboard.util.hide
import flipboard.util.isNotNullOrEmpty
import flipboard.util.setHeight
import flipboard.util.show

class DetailImageHeadHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Badge drawn over the single image. bindImagePreview sets its icon and, when the image has
     * known dimensions, its visibility.
     */
    val pictureTypeView: ImageView
    /**
     * Grid containers for one, two, three and four or more previews. Each bindContent call sets
     * the visibility of all four, so a reused holder keeps no layout from its previous row.
     */
    val imageType1Layout: FrameLayout
    val imageType2Layout: LinearLayout
    val imageType3Layout: LinearLayout
    val imageType4Layout: LinearLayout
    val type1Image1: ImageView
    val type2Image1: ImageView
    val type2Image2: ImageView
    val type3Image1: ImageView
    val type3Image2: ImageView
    val type3Image3: ImageView
    val type4Image1: ImageView
    val type4Image2: ImageView
    val type4Image3: ImageView
    val type4Image4: ImageView
    /**
     * Link card. It is shown only when the status has attachments, and it shows only the first
     * one.
     */
    val articleLayout: View
    val articleImage: ImageView
    val articleTitle: TextView
    /**
     * Review banner. bindContent hides it first and then shows it only for the posted and
     * publishing states.
     */
    val postReviewView: View

    /**
     * Each lookup runs once per holder, and later bind calls reuse these references. The row
     * layout must contain every one of these ids.
     */
    init {
        pictureTypeView = itemView.findViewById(R.id.iv_picture_type)
        imageType1Layout = itemView.findViewById(R.id.image_type1)
        imageType2Layout = itemView.findViewById(R.id.image_type2)
        imageType3Layout = itemView.findViewById(R.id.image_type3)
        imageType4Layout = itemView.findViewById(R.id.image_type4)
        type1Image1 = itemView.findViewById(R.id.iv_type1_image1)
        type2Image1 = itemView.findViewById(R.id.iv_type2_image1)
        type2Image2 = itemView.findViewById(R.id.iv_type2_image2)
        type3Image1 = itemView.findViewById(R.id.iv_type3_image1)
        type3Image2 = itemView.findViewById(R.id.iv_type3_image2)
        type3Image3 = itemView.findViewById(R.id.iv_type3_image3)
        type4Image1 = itemView.findViewById(R.id.iv_type4_image1)
        type4Image2 = itemView.findViewById(R.id.iv_type4_image2)
        type4Image3 = itemView.findViewById(R.id.iv_type4_image3)
        type4Image4 = itemView.findViewById(R.id.iv_type4_image4)
        articleLayout = itemView.findViewById(R.id.rl_article)
        articleImage = itemView.findViewById(R.id.iv_article_img)
        articleTitle = itemView.findViewById(R.id.tv_article_title)
        postReviewView = itemView.findViewById(R.id.fyt_post_review)
    }

    companion object

    /**
     * navFrom and hashTag only feed the preview info and navigation. clickListener receives the
     * first attachment when the link card is tapped.
     */
    fun bindContent(navFrom: String, hashTag: Hashtag?, head: CommentImageHead, userStatusDetailV2: UserStatusDetailV2Response?, clickListener: ((UserStatusDetailV2Response.Attachment) -> Unit)?) {
        if (userStatusDetailV2?.userStatus?.attachments.isNotNullOrEmpty()) {
            // The emptiness check above guards this `!!`. Any attachments after the first are
            // ignored.
            val attachment = userStatusDetailV2?.userStatus?.attachments?.firstOrNull()!!
            articleLayout.show()
            // A null or blank title falls back to the attachment URL, so the card never shows an
            // empty title while it is visible.
            if (!attachment.title.isNullOrBlank()) {
                articleTitle.text = attachment.title
            } else {
                articleTitle.text = attachment.url
            }
            Load.with(itemView.context)
                .load(attachment.image)
                .placeholder(R.drawable.ic_gray_link)
                .into(articleImage)
            // Tracker.onClick records the click before the caller's listener runs. This order is
            // repeated in every click handler below.
            articleLayout.setOnClickListener {
                Tracker.onClick(it)
                clickListener?.invoke(attachment)
            }
        } else {
            articleLayout.hide()
        }

        val previews = head.previews
        // Null or empty previews hide every grid layout.
        if (previews != null && previews.isNotNullOrEmpty()) {
            // One info object is built per bind and captured by every image listener below. When
            // previews exist, the status and its interactive data must be present, because the
            // `!!` on is_liked and like_count throws otherwise.
            val info = ImageStatusPreviewInfo("post",
                hashTag?.name,
                hashTag?.hashtagId,
                statusId = userStatusDetailV2?.userStatus?.id,
                statusTitle = userStatusDetailV2?.userStatus?.title,
                price = userStatusDetailV2?.userStatus?.price,
                is_liked = userStatusDetailV2?.userStatus?.statusInteractiveData?.is_liked!!,
                like_count = userStatusDetailV2?.userStatus?.statusInteractiveData?.like_count!!,
                usageContext = UsageEvent.ContextType.detail.toString())
            // The grid layout is chosen by preview count. Counts above 4 use the four-image grid
            // with the first four previews.
            when (previews.size) {
                // With one preview, bindImagePreview handles sizing and loading. The preview opens
                // with an array holding only this one URL.
                1 -> {
                    imageType1Layout.visibility = View.VISIBLE
                    imageType2Layout.visibility = View.GONE
                    imageType3Layout.visibility = View.GONE
                    imageType4Layout.visibility = View.GONE
                    val imageDetails = previews[0].imageDetails
                    bindImagePreview(imageDetails)
                    imageType1Layout.setOnClickListener {
                        Tracker.onClick(it)
                        val largeUrl = imageDetails.largeImage
                        // When largeImage is null, the tap is recorded but nothing opens.
                        largeUrl?.let { url ->
                            ActivityUtil.openImagePreview(itemView.context, url,
                                arrayOf(url),
                                true,
                                navFrom = navFrom,
                                info = info)
                        }
                    }
                }
                // With two previews, both large URLs go into one array in preview order, nulls
                // included. Tapping either image opens the preview at that image's own URL within
                // the same array.
                2 -> {
                    imageType1Layout.visibility = View.GONE
                    imageType2Layout.visibility = View.VISIBLE
                    imageType3Layout.visibility = View.GONE
                    imageType4Layout.visibility = View.GONE
                    val imageDetails1 = previews[0].imageDetails
                    val imageDetails2 = previews[1].imageDetails
                    val previewUrlList = arrayOf(imageDetails1.largeImage, imageDetails2.largeImage)
                    // The Image object itself is passed as the load model, with a gray placeholder
                    // shown until the load finishes.
                    Load.with(itemView.context).load(imageDetails1).placeholder(R.color.lightgray_background).into(type2Image1)
                    Load.with(itemView.context).load(imageDetails2).placeholder(R.color.lightgray_background).into(type2Image2)
                    type2Image1.setOnClickListener {
                        Tracker.onClick(it)
                        val largeUrl = imageDetails1.largeImage
                        largeUrl?.let { url ->
                            ActivityUtil.openImagePreview(itemView.context, url,
                                previewUrlList,
                                true,
                                navFrom = navFrom,
                                info = info)
                        }
                    }

                    type2Image2.setOnClickListener {
                        Tracker.onClick(it)
                        val largeUrl = imageDetails2.largeImage
                        largeUrl?.let { url ->
                            ActivityUtil.openImagePreview(itemView.context, url,
                                previewUrlList,
                                true,
                                navFrom = navFrom,
                                info = info)
                        }
                    }
                }
                // With three previews, the wiring matches the two-image case with three images and
                // a three-entry URL array.
                3 -> {
                    imageType1Layout.visibility = View.GONE
                    imageType2Layout.visibility = View.GONE
                    imageType3Layout.visibility = View.VISIBLE
                    imageType4Layout.visibility = View.GONE
                    val imageDetails1 = previews[0].imageDetails
                    val imageDetails2 = previews[1].imageDetails
                    val imageDetails3 = previews[2].imageDetails
                    val previewUrlList = arrayOf(imageDetails1.largeImage, imageDetails2.largeImage, imageDetails3.largeImage)
                    Load.with(itemView.context).load(imageDetails1).placeholder(R.color.lightgray_background).into(type3Image1)
                    Load.with(itemView.context).load(imageDetails2).placeholder(R.color.lightgray_background).into(type3Image2)
                    Load.with(itemView.context).load(imageDetails3).placeholder(R.color.lightgray_background).into(type3Image3)
                    type3Image1.setOnClickListener {
                        Tracker.onClick(it)
                        val largeUrl = imageDetails1.largeImage
                        largeUrl?.let { url ->
                            ActivityUtil.openImagePreview(itemView.context, url,
                                previewUrlList,
                                true,
                                navFrom = navFrom,
                                info = info)
                        }
                    }

                    type3Image2.setOnClickListener {
                        Tracker.onClick(it)
                        val largeUrl = imageDetails2.largeImage
                        largeUrl?.let { url ->
                            ActivityUtil.openImagePreview(itemView.context, url,
                                previewUrlList,
                                true,
                                navFrom = navFrom,
                                info = info)
                        }
                    }

                    type3Image3.setOnClickListener {
                        Tracker.onClick(it)
                        val largeUrl = imageDetails3.largeImage
                        largeUrl?.let { url ->
                            ActivityUtil.openImagePreview(itemView.context, url,
                                previewUrlList,
                                true,
                                navFrom = navFrom,
                                info = info)
                        }
                    }
                }
                else -> {
                    // This branch is reached only with four or more previews, so indexes 0 to 3
                    // always exist.
                    imageType1Layout.visibility = View.GONE
                    imageType2Layout.visibility = View.GONE
                    imageType3Layout.visibility = View.GONE
                    imageType4Layout.visibility = View.VISIBLE
                    val imageDetails1 = previews[0].imageDetails
                    val imageDetails2 = previews[1].imageDetails
                    val imageDetails3 = previews[2].imageDetails
                    val imageDetails4 = previews[3].imageDetails
                    // Any previews past the fourth are left out of the preview array, so swiping
                    // in the preview stops at the fourth image.
                    val previewUrlList = arrayOf(imageDetails1.largeImage, imageDetails2.largeImage, imageDetails3.largeImage, imageDetails4.largeImage)
                    Load.with(itemView.context).load(imageDetails1).placeholder(R.color.lightgray_background).into(type4Image1)
                    Load.with(itemView.context).load(imageDetails2).placeholder(R.color.lightgray_background).into(type4Image2)
                    Load.with(itemView.context).load(imageDetails3).placeholder(R.color.lightgray_background).into(type4Image3)
                    Load.with(itemView.context).load(imageDetails4).placeholder(R.color.lightgray_background).into(type4Image4)
                    type4Image1.setOnClickListener {
                        Tracker.onClick(it)
                        val largeUrl = imageDetails1.largeImage
                        largeUrl?.let { url ->
                            ActivityUtil.openImagePreview(itemView.context, url,
                                previewUrlList,
                                true,
                                navFrom = navFrom,
                                info = info)
                        }
                    }

                    type4Image2.setOnClickListener {
                        Tracker.onClick(it)
                        val largeUrl = imageDetails2.largeImage
                        largeUrl?.let { url ->
                            ActivityUtil.openImagePreview(itemView.context, url,
                                previewUrlList,
                                true,
                                navFrom = navFrom,
                                info = info)
                        }
                    }

                    type4Image3.setOnClickListener {
                        Tracker.onClick(it)
                        val largeUrl = imageDetails3.largeImage
                        largeUrl?.let { url ->
                            ActivityUtil.openImagePreview(itemView.context, url,
                                previewUrlList,
                                true,
                                navFrom = navFrom,
                                info = info)
                        }
                    }

                    type4Image4.setOnClickListener {
                        Tracker.onClick(it)
                        val largeUrl = imageDetails4.largeImage
                        largeUrl?.let { url ->
                            ActivityUtil.openImagePreview(itemView.context, url,
                                previewUrlList,
                                true,
                                navFrom = navFrom,
                                info = info)
                        }
                    }
                }
            }
        } else {
            imageType1Layout.visibility = View.GONE
            imageType2Layout.visibility = View.GONE
            imageType3Layout.visibility = View.GONE
            imageType4Layout.visibility = View.GONE
        }

        // Hiding before the status check keeps a reused holder from carrying the banner over from
        // an earlier row.
        postReviewView.hide()
        if (userStatusDetailV2?.userStatus?.status == StatusType.STATUS_POSTED.type || userStatusDetailV2?.userStatus?.status == StatusType.STATUS_PUBLISHING.type) {
            postReviewView.show()
        }
    }

    /**
     * Sizes type1Image1 from the image's original width and height, sets the badge, and starts the
     * load. The height is derived from maxWidth and the aspect ratio, with the ratio clamped into
     * bands.
     */
    fun bindImagePreview(image: Image) {
        // Set to true only when this method starts its own matrix-scaled Glide request. That stops
        // the generic load at the end from replacing it.
        var loaded = false
        // Missing or non-positive dimensions use a fixed 311dp height, center crop and the default
        // badge icon. This branch leaves the badge visibility unchanged.
        if (image.original_width <= 0 || image.original_height <= 0) {
            type1Image1.setHeight(AndroidUtil.dpToPx(itemView.context, 311F))
            pictureTypeView.setImageResource(R.drawable.preview_picture_icon)
            type1Image1.scaleType = ImageView.ScaleType.CENTER_CROP
        } else {
            // maxWidth is the screen width minus 16dp on each side. For example, a 1080px screen
            // at density 3 gives 1080 - 2*48 = 984px.
            val maxWidth = (AndroidUtil.screenWidth() - AndroidUtil.dpToPx(itemView.context, 16F) * 2).toFloat()

            // ratio is width over height. A 1200x800 image gives 1.5.
            val ratio = image.original_width / image.original_height.toFloat()
            // The bands overlap at 0.85, 1.5 and 0.33, and the first matching branch wins. So 0.85
            // and 1.5 land here, and 0.33 lands in the next band. For example, 1200x800 gets a
            // height of 984/1.5 = 656px.
            if (ratio in 0.85..1.5) {
                type1Image1.setHeight((maxWidth / ratio).toInt())
                type1Image1.scaleType = ImageView.ScaleType.CENTER_CROP
            } else if (ratio >= 0.33 && ratio <= 0.85) {
                // Portrait images are capped at the height of a 0.85 ratio. With maxWidth 984 that
                // is 1157px, and center crop trims the rest.
                type1Image1.setHeight((maxWidth / 0.85).toInt())
                type1Image1.scaleType = ImageView.ScaleType.CENTER_CROP
            } else if (ratio <= 0.33) {
                //3:1例外
                type1Image1.setHeight((maxWidth / 0.85).toInt())
                // MATRIX with scale only and no translation draws from the top-left, so the top of
                // a very tall image shows and the part below the view's height is clipped.
                type1Image1.scaleType = ImageView.ScaleType.MATRIX
                loaded = true

                // Loading at the original size with no transform makes intrinsicWidth match the
                // drawn bitmap, so the scale below fills maxWidth exactly.
                val options = RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).dontTransform()
                val matrix = Matrix()
                // The gray fill is set directly because this request has no placeholder of its
                // own.
                type1Image1.setImageResource(R.color.lightgray_background)
                Glide.with(itemView.context).load(image.largeImage).apply(options).listener(object : RequestListener<Drawable> {
                    // Returning false lets Glide continue its usual failure handling for the
                    // target after the gray fill is restored.
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                        type1Image1.setImageResource(R.color.lightgray_background)
                        return false
                    }

                    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                        // Drawables that report a width of zero or less are treated as width 1 to
                        // avoid dividing by zero.
                        val imageW = if (resource.intrinsicWidth <= 0) 1 else resource.intrinsicWidth

                        //按宽度缩放
                        val w = maxWidth / imageW.toFloat()
                        // The same factor on both axes keeps the aspect ratio. For example, a
                        // 600px-wide image with maxWidth 984 is scaled by 1.64.
                        matrix.setScale(w, w)
                        type1Image1.imageMatrix = matrix
                        // Returning false lets Glide still place the drawable into type1Image1,
                        // which then draws through the matrix set just above.
                        return false
                    }
                }).into(type1Image1)
            } else if (ratio >= 1.5) {
                // Wide images get a height of maxWidth/1.5, which is 656px for a 984px width, and
                // center crop trims their sides.
                type1Image1.setHeight((maxWidth / 1.5).toInt())
                type1Image1.scaleType = ImageView.ScaleType.CENTER_CROP
            }

            // The badge shows only when the ratio is outside 0.85 to 1.5, which means the image
            // has been cropped or scaled away from its natural shape.
            if (ratio < 0.85 || ratio > 1.5) {
                pictureTypeView.visibility = View.VISIBLE
            } else {
                pictureTypeView.visibility = View.GONE
            }
            // Height more than three times width selects the long-image icon, and width more than
            // three times height selects the panorama icon. For example, 500x1600 gives 3.2 and
            // the long-image icon. Other cropped images, such as a 0.5 ratio, get the default
            // icon.
            if (image.original_height / image.original_width.toFloat() > 3) {
                //类型为长图
                pictureTypeView.setImageResource(R.drawable.long_picture_icon)
            } else if (image.original_width / image.original_height.toFloat() > 3) {
                //全景图
                pictureTypeView.setImageResource(R.drawable.panorama_picture_icon)
            } else {
                pictureTypeView.setImageResource(R.drawable.preview_picture_icon)
            }
        }

        // Every path except the matrix-scaled one loads through the shared loader with a gray
        // placeholder, after the height and scale type have been set above.
        if (!loaded) {
            Load.with(itemView.context)
                .load(image)
                .placeholder(R.color.lightgray_background)
                .into(type1Image1)
        }
    }
}
