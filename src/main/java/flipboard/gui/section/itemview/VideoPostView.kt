/*
 * Binds a home-feed video post to an inflated item layout: a cover image from the first preview, a
 * caption, the first hashtag, an "original" badge and click actions. bind reads everything from
 * the item's userVideoStatus and writes into child views fetched through findCachedView, which
 * memoises findViewById lookups per resource id. The view is reused across items, so each bind
 * resets visibility, typeface and listeners rather than assuming a fresh layout. Tapping the
 * content opens the status detail, and the tuning icon opens a FeedTuningView bottom sheet.
 * logUsage reads the item stored by the last bind.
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
import flipboard.app.R as AppR
import flipboard.cn.R
import flipboard.gui.FeedTuningView
import flipboard.gui.circle.showOriginalDialog
import flipboard.gui.section.item.SectionViewHolder
import flipboard.gui.view.CropHeadImageView
import flipboard.model.FeedItem
import flipboard.model.Hashtag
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
import flipboard.util.isNotNullOrEmpty
import flipboard.util.show

class VideoPostView(context: Context) : FrameLayout(context), SectionViewHolder {

    val logger: Log = Log.getLog(VideoPostView::class.java.simpleName, FlipboardUtil.isCdnLogEnabled())
    var section: Section? = null
    private var viewCache: HashMap<Int, View?>? = null
    private var commentTypeface: Typeface? = null

    /**
     * Stores the section and item first so getItem and logUsage see the new item. The ratio
     * defaults to 1 when there is no preview, which leaves cropping off.
     */
    override fun bind(section: Section?, item: FeedItem?) {
        this.section = section
        this.feedItem = item
        var coverImage: String? = ""
        var ratio = 1f
        if (item?.userVideoStatus?.previews.isNotNullOrEmpty()) {
            val preview = item?.userVideoStatus?.previews!![0]
            val playInfo = preview.playInfoList[0]
            // A positive height is required both to avoid dividing by zero and to accept the cover
            // at all; with height 0 the cover stays empty and the image is hidden.
            if (playInfo.height > 0) {
                ratio = playInfo.width.toFloat() / playInfo.height
                coverImage = preview.coverImage
            }
        }
        // With no usable cover the image view is hidden, so a previous item's cover does not stay.
        if (!coverImage.isNullOrBlank()) {
            with(findCachedView(AppR.id.iv_image) as CropHeadImageView) {
                show()
                Load.with(this.context).load(coverImage).placeholder(R.color.lightgray_background).into(findCachedView(AppR.id.iv_image) as CropHeadImageView?)
            }
        } else {
            (findCachedView(AppR.id.iv_image) as CropHeadImageView).hide()
        }
        // Example: a 300×1000 cover gives 0.3, so crop is on; a 400×1000 cover gives 0.4, so it is
        // off.
        with(findCachedView(AppR.id.iv_image) as CropHeadImageView) {
            // covers at most a third as wide as they are tall count as long images
            cropEnabled = ratio <= 0.33
        }
        val tvComment = findCachedView(AppR.id.tv_comment) as TextView?
        LetterSpacingUtils.applyLetterSpacing(tvComment!!)
        // The layout's own typeface is captured once, before any bold switch, so later binds
        // without a title can restore it on a reused view.
        if (commentTypeface == null) {
            commentTypeface = tvComment.typeface
        }
        if (!item?.userVideoStatus?.title.isNullOrBlank()) {
            tvComment.setTypeface(FlipboardManager.instance.boldTypeface)
            tvComment.text = item?.userVideoStatus?.title
        } else {
            tvComment.setTypeface(commentTypeface)
            tvComment.text = item?.userVideoStatus?.displayText
        }
        // Only the first hashtag is shown; with none, the logo load and the name both receive
        // null.
        var hashtag : Hashtag? = null
        if (item?.userVideoStatus?.hashtags.isNotNullOrEmpty()) {
            hashtag = item?.userVideoStatus?.hashtags?.get(0)
        }
        Load.with(this.context).load(hashtag?.logoImage).into(findCachedView(AppR.id.iv_hashtag_logo) as ImageView)
        val tvHashtagName = findCachedView(AppR.id.tv_hashtag_name) as TextView
        tvHashtagName.text = hashtag?.displayName
        val livLabel = findCachedView(AppR.id.ll_content) as LinearLayout
        // Opens the video status detail, passing an empty id when the status has none.
        livLabel.setOnClickListener { v ->
            ActivityUtil.openStatusDetail(getContext(), "", "homefeed", item?.userVideoStatus?.id ?: "", "", "homefeed", navFrom = "homefeed")
        }

        val ivTuning = findCachedView(AppR.id.iv_tuning) as ImageView
        ivTuning.setOnClickListener { v ->
                showTuningView(item)
        }
        val isOriginal = item?.userVideoStatus?.isOriginal
        val tvOriginal = findCachedView(AppR.id.tv_original) as TextView
        // The badge is shown only when the flag is true, and its click opens the original-content
        // dialog for the item's statusId.
        if (isOriginal!!) {
            tvOriginal.show()
            tvOriginal.setOnClickListener { v ->
                val statusId = item!!.statusId
                getContext().showOriginalDialog(statusId)
            }
        } else {
            tvOriginal.hide()
        }
    }

    /**
     * Does nothing unless the context is a FlipboardActivity, which owns the bottom sheet. The
     * item's type is overwritten to "bigvPost" on the shared item before the tuning view receives
     * it. Dismissing the sheet by any route calls confirmTuning, and the tuning view's own dismiss
     * action closes the sheet.
     */
    private fun showTuningView(item: FeedItem?) {
        val activity = context
        if (activity is FlipboardActivity) {
            val tuningView = FeedTuningView("优化你的首页", activity)
            item?.type = "bigvPost"
            tuningView.feedItem = item
            tuningView.dismissAction = Runnable {
                val sheetLayout = activity.bottomSheetLayout
                sheetLayout.dismissSheet()
            }
            UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.item_manage).submit()
            val sheetLayout = activity.bottomSheetLayout
            sheetLayout.showWithSheetView(tuningView, null, OnSheetDismissedListener { tuningView.confirmTuning() })
        }
    }

    /**
     * Ignores both the id and the listener.
     */
    override fun setActionClickListener(id: Int, listener: View.OnClickListener?) {

    }

    /**
     * The map is created on first use. A missing entry or a cached null both lead to findViewById,
     * so an id absent from the layout is searched again on every call.
     */
    private fun findCachedView(resId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var result = viewCache!![resId]
        if (result == null) {
            result = findViewById(resId)
            viewCache!![resId] = result
        }
        return result
    }


    /**
     * Inflates the layout into this frame so the child ids used by bind resolve through
     * findViewById.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.item_video_post_view, this)
    }

    /**
     * Returns false and does not apply the padding.
     */
    override fun setTopPadding(padding: Int): Boolean {
        return false
    }

    /**
     * Reports the bound item as a displayed video in the home feed, keyed by the video status id;
     * before any bind that id is null.
     */
    fun logUsage() {
        UsageEventUtils.logSectionItemDisplay(
                "homefeed",
                "homefeed",
                UsageEvent.StatusType.video.toString(),
                UsageEvent.StatusType.video.toString(),
                "",
                feedItem?.userVideoStatus?.id)
    }

    override fun getItem(): FeedItem? {
        return feedItem
    }

    override fun getView(): View {
        return this
    }

    /**
     * Set by bind and read by getItem and logUsage.
     */
    var feedItem: FeedItem? = null


}
