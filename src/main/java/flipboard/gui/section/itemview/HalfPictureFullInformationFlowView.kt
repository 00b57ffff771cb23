/*
 * Renders one feed item as a card with an optional label, title, image, relative time, source
 * name, commentary count and excerpt, for use as a section view holder. The layout is inflated
 * once at construction, and each bind call fills the same child views again. Each part is shown or
 * hidden depending on whether its data is present, so a reused card keeps nothing from a previous
 * item. bind stores the section and item first, because getItem and the click handlers read them
 * later. The source and tuning buttons get fresh click listeners on each bind, and the excerpt's
 * line limit is set only after layout has measured it.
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
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.FlipboardUtil
import flipboard.util.LetterSpacingUtils
import flipboard.util.Load
import flipboard.util.Log
import flipboard.util.TimeUtil
import flipboard.util.hideView
import flipboard.util.isViewVisible
import flipboard.util.showView

import kotlin.math.min

class HalfPictureFullInformationFlowView(context: Context) : FrameLayout(context), SectionViewHolder {
    var section: Section? = null
    var feedItem: FeedItem? = null
    val logger = Log.getLog("HalfAndFullInformationFlowView", FlipboardUtil.isCdnLogEnabled())


    /**
     * The layout is inflated into this frame itself, so every findViewById below searches the
     * inflated children.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.item_half_picture_information_flow_view, this)
    }

    override fun bind(section: Section?, item: FeedItem?) {
        this.section = section
        this.feedItem = item
        val label = item?.label
        // The label row is hidden both when there is no label and when its title is blank, so
        // either case clears a label left from an earlier bind.
        if (label != null) {
            if (!label.title.isNullOrBlank()) {
                val labelContainer = findViewById<LinearLayout>(R.id.ll_label)
                labelContainer.showView()
                findViewById<TextView>(R.id.tv_label_text).apply {
                    text = label.title
                    requestLayout()
                }
                var iconUrl = label.icon_black
                Load.with(context)
                    .loadUrl(iconUrl)
                    .placeholder(R.color.transparent)
                    .into(findViewById<ImageView>(R.id.iv_label_icon))
            } else {
                val labelContainer = findViewById<LinearLayout>(R.id.ll_label)
                labelContainer.hideView()
            }
        } else {
            val labelContainer = findViewById<LinearLayout>(R.id.ll_label)
            labelContainer.hideView()
        }
        findViewById<TextView>(R.id.tv_title).apply {
            text = feedItem?.title
            requestLayout()
        }
        // Visibility depends on imageUrl, while the load uses item.image. A blank URL hides the
        // media view instead of leaving a stale picture.
        if (!item?.imageUrl.isNullOrBlank()) {
            findViewById<FLMediaView>(R.id.iv_image).showView()
            Load.with(findViewById<FLMediaView>(R.id.iv_image).context).loadImage(item?.image).placeholder(R.color.lightgray_background).intoMediaView(findViewById(R.id.iv_image))
        } else {
            findViewById<FLMediaView>(R.id.iv_image).hideView()
        }
        //时间
        val omitAge = section?.sectionId == "auth/flipboard/coverstories"
        var time = TimeUtil.formatRelativeSeconds(item?.dateCreated
                ?: 0, !omitAge)
        if (!time.isNullOrBlank()) {
            findViewById<TextView>(R.id.tv_time).apply {
                showView()
                text = time
            }
        } else {
            findViewById<TextView>(R.id.tv_time).apply {
                hideView()
            }
        }
        var sourceName = item?.fallbackSectionLinkAuthorName()
        if (!sourceName.isNullOrBlank()) {
            findViewById<TextView>(R.id.tv_source).apply {
                showView()
                text = sourceName
                requestLayout()
            }
            // The listener captures the item of this bind. Without a remote section id, the tap is
            // forwarded to the whole card through performClick, so it acts like a tap on the item.
            findViewById<TextView>(R.id.tv_source).setOnClickListener {
                var remoteid = item?.sourceSectionRemoteId()
                if (!remoteid.isNullOrBlank()) {
                    DeepLinkRouter.instance.openRemoteSection(remoteid, "homefeed")
                } else {
                    this.performClick()
                }
            }
        } else {
            findViewById<TextView>(R.id.tv_source).apply {
                hideView()
            }
        }
        // This must run after both source and time visibility are set. The separator view appears
        // only when both are visible; for example, it is hidden when the time text is blank.
        if (findViewById<TextView>(R.id.tv_source).isViewVisible() && findViewById<TextView>(R.id.tv_time).isViewVisible()) {
            findViewById<TextView>(R.id.tv_not).showView()
        } else {
            findViewById<TextView>(R.id.tv_not).hideView()
        }
        bindCommentary(item?.primaryItem)
        findViewById<ImageView>(R.id.iv_tuning).setOnClickListener {
            val activity = context
            if (activity is FlipboardActivity) {
                // dismissAction closes the bottom sheet, and any dismissal calls confirmTuning.
                // Nothing happens if the context is not a FlipboardActivity.
                val feedTuningView = FeedTuningView("\u4f18\u5316\u4f60\u7684\u9996\u9875", activity)
                feedTuningView.feedItem = (item)
                feedTuningView.dismissAction = Runnable { activity.bottomSheetLayout.dismissSheet() }
                UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.item_manage)
                    .submit()
                (context as FlipboardActivity).bottomSheetLayout.showWithSheetView(feedTuningView, null,
                    OnSheetDismissedListener { feedTuningView.confirmTuning() })
            }
        }

        findViewById<TextView>(R.id.tv_excerpt).apply {
            var bodyText = feedItem?.strippedExcerptText?.trim()
            setText(bodyText)
            requestLayout()
        }
        LetterSpacingUtils.applyLetterSpacing(findViewById<TextView>(R.id.tv_excerpt))
        // Posted so it runs after layout, when height and lineCount have been measured. The limit
        // is the smallest of the text's line count, the lines that fit the height, and 8. For
        // example, a height of 300 with lineHeight 40 fits 7 lines, so ten lines are cut to 7. A
        // lineHeight of 0 skips the division and caps the limit at min(lineCount, 8).
        findViewById<TextView>(R.id.tv_excerpt).post {
            val elementIsOverflow = findViewById<TextView>(R.id.tv_excerpt).height
            val lineHeight = findViewById<TextView>(R.id.tv_excerpt).lineHeight
            val contentRows = findViewById<TextView>(R.id.tv_excerpt).lineCount
            if (lineHeight == 0) {
                findViewById<TextView>(R.id.tv_excerpt).setMaxLines(min(contentRows, 8))
            } else {
                val rows = elementIsOverflow / lineHeight
                findViewById<TextView>(R.id.tv_excerpt).setMaxLines(min(contentRows, min(rows, 8)))
            }
        }
    }

    /**
     * Clears the count text when there is no commentary, so a recycled view does not keep a
     * previous item's count.
     */
    fun bindCommentary(item: HasCommentaryItem?) {
        val commentary = item?.commentary
        if (commentary != null)
            findViewById<TextView>(R.id.tv_share_comment_num).text =
                ItemSocialDataManager.instance.describeCounts(commentary)
        else
            findViewById<TextView>(R.id.tv_share_comment_num).text = ""
    }


    /**
     * Action listeners are ignored here. Taps on the source and tuning views are wired inside bind
     * instead.
     */
    override fun setActionClickListener(i: Int, onClickListener: View.OnClickListener?) {
    }

    /**
     * Returns the item stored by the latest bind, or null before any bind.
     */
    override fun getItem(): FeedItem? {
        return feedItem
    }

    /**
     * Always returns false; the requested padding is not applied.
     */
    override fun setTopPadding(i: Int): Boolean {
        return false
    }

    /**
     * The holder and its view are the same object.
     */
    override fun getView(): View {
        return this
    }
}
