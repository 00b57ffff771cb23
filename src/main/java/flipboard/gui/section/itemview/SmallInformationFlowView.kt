/*
 * Fills a feed card from a FeedItem. bind sets the title and excerpt, shows or hides the label
 * bar, image, time, source and the separator between them, and wires the source link and the
 * feed-tuning button. Line limits depend on laid-out heights, so bind posts limitExcerptLines to
 * run after layout. When the excerpt gets no room, that method clears the excerpt's padding and
 * posts limitTitleLines, which lets the title use the space instead. The section and feedItem
 * fields keep the last bound values, and getItem returns feedItem.
 */
package flipboard.gui.section.itemview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.flipboard.bottomsheet.OnSheetDismissedListener

import flipboard.activities.FlipboardActivity
import flipboard.app.DeepLinkRouter
import flipboard.app.R as AppR
import flipboard.cn.R
import flipboard.gui.FLMediaView
import flipboard.gui.FeedTuningView
import flipboard.gui.section.item.SectionViewHolder
import flipboard.model.FeedItem
import flipboard.model.HasCommentaryItem
import flipboard.model.fallbackSectionLinkAuthorName
import flipboard.model.sourceSectionRemoteId
import flipboard.service.ItemSocialDataManager
import flipboard.service.Section
import flipboard.toolbox.AndroidUtil
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.FlipboardUtil
import flipboard.util.LetterSpacingUtils
import flipboard.util.Load
import flipboard.util.Log
import flipboard.util.TimeUtil
import flipboard.util.hide
import flipboard.util.isSmallDevice
import flipboard.util.isVisibleView
import flipboard.util.setVerticalPadding
import flipboard.util.show

/**
 * The card inflates its layout into itself, so every findViewById lookup below searches this
 * view's own children.
 */
class SmallInformationFlowView(context: Context) : FrameLayout(context), SectionViewHolder {
    var section: Section? = null
    var feedItem: FeedItem? = null
    val logger = Log.getLogger("SmallInformationFlowView", FlipboardUtil.isCdnLogEnabled())
    init {
        LayoutInflater.from(context).inflate(R.layout.item_small_information_flow_view, this)
    }

    override fun bind(section: Section?, item: FeedItem?) {
        this.section = section
        this.feedItem = item
        // The label bar shows only when the label title has non-whitespace text. Otherwise it is
        // hidden explicitly, so a view bound before keeps no old label.
        if (item?.label != null && !item.label?.title.isNullOrBlank()){
            val labelBar = findViewById<LinearLayout>(AppR.id.lyt_label)
            labelBar.show()
            val labelTextView = findViewById<TextView>(AppR.id.tv_label_text)
            labelTextView.text = item.label?.title
            labelTextView.requestLayout()
            val icon: ImageView = findViewById(AppR.id.iv_label_icon)
            Load.with(context).loadUrl(item.label?.icon_black).placeholder(R.color.transparent).into(icon)
        } else {
            findViewById<LinearLayout>(AppR.id.lyt_label).hide()
        }
        findViewById<TextView>(AppR.id.tv_title).apply {
            text = feedItem?.title
        }.requestLayout()

        findViewById<TextView>(AppR.id.tv_excerpt).apply {
            text = feedItem?.strippedExcerptText?.trim()
            LetterSpacingUtils.applyLetterSpacing(this)
        }.requestLayout()

        // Visibility depends on imageUrl, but the picture loaded is item.image.
        if (item?.imageUrl.isNullOrBlank().not()) {
            findViewById<FLMediaView>(AppR.id.iv_image).run {
                show()
                Load.with(context).loadImage(item?.image).placeholder(R.color.lightgray_background).intoMediaView(this)
            }
        }else {
            findViewById<FLMediaView>(AppR.id.iv_image).hide()
        }

        // A missing dateCreated is passed as 0L. The second argument is false only for the section
        // id "auth/flipboard/coverstories" and true for every other section, including a null
        // section.
        val timeString: String? = TimeUtil.formatRelativeSeconds(item?.dateCreated?: 0L,(section?.sectionId == "auth/flipboard/coverstories").not())

        // The time view is shown only when the formatter returns non-blank text.
        if (!timeString.isNullOrBlank()){
            findViewById<TextView>(AppR.id.tv_time).apply {
                show()
                text = timeString
            }.requestLayout()
        }else {
            findViewById<TextView>(AppR.id.tv_time).hide()
        }

        val forwarder: String? = item?.fallbackSectionLinkAuthorName()
        if (!forwarder.isNullOrBlank()){
            findViewById<TextView>(AppR.id.tv_source).run {
                show()
                text = forwarder
                requestLayout()
                // When the item has a source remote id, the click opens that section with
                // "homefeed" as the origin. Otherwise it is passed on as a click on the whole
                // card.
                setOnClickListener {
                    val sourceRemoteId = item?.sourceSectionRemoteId()
                    if (sourceRemoteId.isNullOrBlank().not()){
                        DeepLinkRouter.openRemoteSection(sourceRemoteId!!, "homefeed")
                    }else {
                        this@SmallInformationFlowView.performClick()
                    }
                }
            }
        } else {
            findViewById<TextView>(AppR.id.tv_source).hide()
        }

        // This check must come after both the source and time steps above. The separator shows
        // only when both views are visible.
        if (findViewById<TextView>(AppR.id.tv_source).isVisibleView && findViewById<TextView>(AppR.id.tv_time).isVisibleView){
            findViewById<TextView>(AppR.id.tv_not).show()
        }else {
            findViewById<TextView>(AppR.id.tv_not).hide()
        }

        // Measure the excerpt only after the image and excerpt have been laid out
        if(findViewById<FLMediaView>(AppR.id.iv_image).isVisibleView){
            // With the image visible, the excerpt is measured only after the image's queued work
            // and then the excerpt's, so the heights read in limitExcerptLines come from a
            // finished layout.
            findViewById<FLMediaView>(AppR.id.iv_image).post {
                findViewById<TextView>(AppR.id.tv_excerpt).post {
                    limitExcerptLines()
                }
            }
        }else{
            findViewById<TextView>(AppR.id.tv_excerpt).post {
                limitExcerptLines()
            }
        }

        // The count comes from the item's primaryItem, not from the item itself.
        updateCommentCount(item?.primaryItem)

        // The click does nothing unless the context is a FlipboardActivity. Dismissing the sheet
        // by any route calls confirmTuning, and dismissAction lets the tuning view close the
        // sheet.
        findViewById<ImageView>(AppR.id.iv_feed_tuning).setOnClickListener {
            if (context is FlipboardActivity) {
                val activity = context as FlipboardActivity
                FeedTuningView("优化你的首页",activity).run {
                    feedItem = item
                    dismissAction = Runnable { activity.bottomSheetLayout.dismissSheet() }
                    UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.item_manage).submit()
                    activity.bottomSheetLayout.showWithSheetView(this, null, OnSheetDismissedListener { confirmTuning() })
                }
            }
        }
    }

    /**
     * Left empty: this holder has no action buttons to register.
     */
    override fun setActionClickListener(actionClickListener: Int, listener: OnClickListener?) {

    }

    /**
     * Padding is not applied, and returning false reports that.
     */
    override fun setTopPadding(value: Int): Boolean = false

    override fun getItem(): FeedItem? {
        return this.feedItem
    }

    override fun getView(): View {
        return this
    }
    private fun limitExcerptLines(){
        val ellipsisView: TextView = findViewById(AppR.id.tv_excerpt)
        val measuredHeight: Int = ellipsisView.height
        val lineHeight: Int = ellipsisView.lineHeight
        // Worked example: a height of 100 with a lineHeight of 40 gives 2 lines, a height of 200
        // caps at 3, and a height of 30 gives 0. A lineHeight of 0 yields 0 and avoids dividing by
        // zero.
        val maxLines = if (lineHeight == 0) 0 else minOf(3, measuredHeight / lineHeight)
        ellipsisView.maxLines = maxLines
        // With no lines left, the excerpt's padding is removed, and the title is resized on a
        // later pass so it sees the new excerpt height.
        if (maxLines == 0) {
            ellipsisView.setVerticalPadding(0, 0)
            ellipsisView.post {
                limitTitleLines()
            }
        }
    }

    private fun limitTitleLines(){
        val ellipsisView = findViewById<TextView>(AppR.id.tv_title)
        val measuredHeight =  ellipsisView.height
        val nextHeight = findViewById<TextView>(AppR.id.tv_excerpt).height
        // The title may take the excerpt's height as well, less 8dp. Example: a title of 120 plus
        // an excerpt of 60, minus 24 for 8dp at density 3, gives 156. With a lineHeight of 50 that
        // is 3 lines, and the result is always clamped to between 1 and 3.
        val delta = measuredHeight + nextHeight - AndroidUtil.dpToPx(context, 8f)
        val lineHeight: Int = ellipsisView.lineHeight
        val maxLines = if (lineHeight == 0) 1 else maxOf(
                minOf(3, delta / lineHeight), 1)
        // Small devices always get two title lines, whatever the measured space.
        if (isSmallDevice()) {
            ellipsisView.maxLines = 2
        } else {
            ellipsisView.maxLines = maxLines
        }
    }

    /**
     * Public so the count can be refreshed without rebinding. A null item also clears the text.
     */
    fun updateCommentCount(item: HasCommentaryItem?) {
        // With no commentary the count text is cleared, so a previous item's count does not stay.
        val commentary = item?.commentary
        findViewById<TextView>(AppR.id.tv_share_comment_num).text = if (commentary != null) ItemSocialDataManager.describeCounts(commentary) else ""
    }
}
