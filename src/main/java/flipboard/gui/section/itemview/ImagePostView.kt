/*
 * Renders a home-feed card for the image post in a FeedItem's userImageStatus. The card shows one
 * preview image, a "+N" count of further images, the title or text, the first hashtag's logo and
 * name, and an original badge. bind stores the section and item that getItem and reportStatusUsage
 * later read, then fills and wires every view. Taps on the container open the post detail, the
 * more button opens a tuning bottom sheet via showTuningView, and the badge opens the original
 * dialog.
 */
package flipboard.gui.section.itemview

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.flipboard.bottomsheet.OnSheetDismissedListener
import flipboard.activities.FlipboardActivity
import flipboard.app.R.id as appId
import flipboard.cn.R
import flipboard.gui.FeedTuningView
import flipboard.gui.circle.showOriginalDialog
import flipboard.gui.section.item.SectionViewHolder
import flipboard.gui.view.CropHeadImageView
import flipboard.model.FeedItem
import flipboard.model.Hashtag
import flipboard.model.Image
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActivityUtil
import flipboard.util.FlipboardUtil
import flipboard.util.LetterSpacingUtils
import flipboard.util.Load
import flipboard.util.Log
import flipboard.util.UsageEventUtils
import flipboard.util.hide
import flipboard.util.isNotEmpty
import flipboard.util.isNotNullOrEmpty
import flipboard.util.show

class ImagePostView(context: Context) : FrameLayout(context), SectionViewHolder {
    var section: Section? = null
    var feedItem: FeedItem? = null

    val logger: Log = Log.create("ImagePostView", FlipboardUtil.isCdnLogEnabled())

    init {
        LayoutInflater.from(context).inflate(R.layout.item_image_post_view, this)
    }

    /**
     * Declared after the init block so the layout is already inflated when this runs. It keeps the
     * comment view's layout typeface, so a recycled view bound without a title drops the bold
     * typeface set by an earlier bind.
     */
    private val defaultCommentTypeface: Typeface? = findViewById<TextView>(appId.tv_comment).typeface

    override fun bind(section: Section?, item: FeedItem?) {
        this.section = section
        this.feedItem = item

        // radio is the preview's width over its height. It stays 1 when no preview is flagged for
        // the home feed or the original height is not positive, which avoids dividing by zero.
        var imageDetails: Image? = null
        var radio = 1f
        if (item?.userImageStatus?.previews.isNotNullOrEmpty()) {
            // Only the first preview flagged isDisplayOnHomefeed is used; if previews exist but
            // none is flagged, imageDetails stays null and the image view is hidden.
            val imagePreview =
                item?.userImageStatus?.previews?.firstOrNull { it?.isDisplayOnHomefeed == true }
            imagePreview?.let {
                if (it.imageDetails.original_height > 0) {
                    radio = it.imageDetails.original_width.toFloat() / it.imageDetails.original_height.toFloat()
                }
                imageDetails = it.imageDetails
            }
        }

        imageDetails?.let {
            findViewById<CropHeadImageView>(appId.iv_image).apply {
                show(this)
                Load.with(context).load(it.largeImage).into(findViewById<CropHeadImageView>(appId.iv_image))
            }
        } ?: hide(findViewById<CropHeadImageView>(appId.iv_image))
        val cropHeadImageView = findViewById<CropHeadImageView>(appId.iv_image)
        // Cropping turns on only for tall images: a 300 by 1000 preview gives 0.3 and enables it,
        // while the default ratio of 1 leaves it off.
        cropHeadImageView.cropEnabled = radio <= 0.33
        // The badge counts every preview but one, so four previews show "+3" and a single preview
        // hides it.
        if ((item?.userImageStatus?.previews?.size ?: 0) - 1 > 0) {
            findViewById<TextView>(appId.tv_more_image_icon).apply {
                show(this)
                text = "+${(item?.userImageStatus?.previews?.size ?: 0) - 1}"
            }
        } else {
            hide(findViewById<TextView>(appId.tv_more_image_icon))
        }
        findViewById<TextView>(appId.tv_comment).apply {
            LetterSpacingUtils.applyLetterSpacing(this)
            // A non-blank title is shown in bold; otherwise displayText is shown in the layout's
            // original typeface.
            if (!item?.userImageStatus?.title.isNullOrBlank()) {
                this.typeface = FlipboardManager.instance.boldTypeface
                this.text = item?.userImageStatus?.title
            } else {
                this.typeface = defaultCommentTypeface
                this.text = item?.userImageStatus?.displayText
            }
        }
        // Only the first hashtag supplies the logo and name; with no hashtags both receive null.
        val hashtag: Hashtag? =
            if (item?.userImageStatus?.hashtags.isNotNullOrEmpty()) {
                item?.userImageStatus?.hashtags?.get(0)
            } else {
                null
            }
        Load.with(context).load(hashtag?.logoImage).into(findViewById<ImageView>(appId.logo_iv))

        findViewById<TextView>(appId.tv_dav_name).text = hashtag?.displayName

        // Opens the post detail for the image status id, falling back to an empty string when the
        // item has none.
        findViewById<LinearLayout>(appId.container).setOnClickListener {
            val id = item?.userImageStatus?.id ?: ""
            ActivityUtil.openPostDetail(
                context, "", "homefeed", id, "",
                "homefeed", navFrom = "homefeed"
            )
        }

        findViewById<ImageView>(appId.btn_more_item).setOnClickListener {
            showTuningView(item)
        }
        // The badge and its dialog, keyed by statusId, appear only for statuses marked original;
        // otherwise the badge is hidden so a recycled view does not keep it.
        if (item?.userImageStatus?.isOriginal!!) {
            show(findViewById<TextView>(appId.tv_original))
            findViewById<TextView>(appId.tv_original).setOnClickListener {
                context.showOriginalDialog(item!!.statusId)
            }
        } else {
            hide(findViewById<TextView>(appId.tv_original))
        }
    }

    override fun getItem(): FeedItem? = feedItem

    override fun getView(): View = this

    override fun setTopPadding(topPaddingPx: Int): Boolean {
        return false
    }

    override fun setActionClickListener(actionViewId: Int, actionClickListener: OnClickListener?) {
    }

    /**
     * Does nothing unless the context is a FlipboardActivity, whose bottom sheet hosts the tuning
     * view. The passed item's type is overwritten with "bigvPost" first, and the change shows to
     * anyone holding the same FeedItem. Any dismissal of the sheet calls confirmTuning through the
     * dismissed listener.
     */
    fun showTuningView(feedItem: FeedItem?) {
        val baseActivity = context
        if (baseActivity is FlipboardActivity) {
            val feedTuningView = FeedTuningView("优化你的首页", baseActivity)
            feedItem?.apply {
                type = "bigvPost"
            }
            feedTuningView.feedItem = feedItem

            feedTuningView.dismissAction = Runnable {
                baseActivity.bottomSheetLayout.dismissSheet()
            }
            UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.item_manage).submit()

            baseActivity.bottomSheetLayout.showWithSheetView(feedTuningView, null, OnSheetDismissedListener { feedTuningView.confirmTuning() })
        }
    }

    /**
     * Logs a display of this card as an image status, using the id from the last bound item, or
     * null before any bind.
     */
    fun reportStatusUsage() {
        UsageEventUtils.logSectionItemDisplay(
            "homefeed",
            "homefeed",
            UsageEvent.StatusType.image.toString(),
            UsageEvent.StatusType.image.toString(),
            "",
            feedItem?.userImageStatus?.id
        )
    }
}
