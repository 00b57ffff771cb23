/*
 * Renders one feed item as a card in a section list. bind copies the item's label, title, image,
 * relative time, source name and comment count into child views, which getCachedView finds once
 * and then reuses. It also wires the taps on the source name and on the feed-tuning icon. Each
 * optional element is shown or hidden on every bind, so a reused card never keeps the previous
 * item's state. The separator depends on the source and time steps having run first.
 * updateCommentaryCount can also be called on its own to refresh the count.
 */
package flipboard.gui.section.itemview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.flipboard.bottomsheet.OnSheetDismissedListener
import flipboard.activities.FlipboardActivity
import flipboard.app.DeepLinkRouter
import flipboard.app.R
import flipboard.cn.R.color
import flipboard.cn.R.layout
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
import flipboard.util.Load
import flipboard.util.Log
import flipboard.util.TimeUtil
import flipboard.util.hide
import flipboard.util.isVisible
import flipboard.util.show

class HalfAndFullInformationFlowView(context: Context) : FrameLayout(context), SectionViewHolder {

    /**
     * Set by bind and read back through getItem; null until the first bind.
     */
    var section: Section? = null
    var feedItem: FeedItem? = null
    val logger: Log = Log.create("HalfAndFullInformationFlowView", FlipboardUtil.isCdnLogEnabled())
    /**
     * Created on first use by getCachedView and filled with child views keyed by id.
     */
    private var cachedViews: HashMap<Int, View>? = null

    init {
        LayoutInflater.from(context).inflate(layout.item_half_and_full_information_flow_view, this, true)
    }

    override fun getView(): View = this

    /**
     * Always reports that no top padding was applied; marginSize is ignored.
     */
    override fun setTopPadding(marginSize: Int): Boolean {
        return false
    }

    override fun getItem(): FeedItem? {
        return feedItem
    }


    /**
     * Can run many times on the same instance with different items. If item is null, the title is
     * cleared, the comment count is emptied and the optional rows are hidden.
     */
    override fun bind(section: Section?, item: FeedItem?) {
        this.section = section
        this.feedItem = item

        // 分类
        item?.label?.let {
            // A label whose title is null or blank hides the whole label row, icon included.
            if (!it.title.isNullOrBlank()) {
                getCachedView(R.id.ll_label).show()
                (getCachedView(R.id.tv_label_text) as TextView).also { view ->
                    view.text = it.title
                }
                // Uses the white icon variant, with a transparent placeholder until it loads.
                Load.with(context).loadUrl(it.icon_white).placeholder(color.transparent).into(getCachedView(R.id.iv_label_icon) as ImageView)
            } else {
                getCachedView(R.id.ll_label).hide()
            }
        } ?: getCachedView(R.id.ll_label).hide()

        // 标题
        (getCachedView(R.id.tv_title) as TextView).also {
            it.text = item?.title
        }

        // 配图
        item?.image?.let {
            (getCachedView(R.id.iv_image) as FLMediaView).also { flMediaView ->
                flMediaView.show()
                Load.with(flMediaView.context).loadImage(it).placeholder(color.lightgray_background).intoMediaView(flMediaView)
            }
        } ?: (getCachedView(R.id.iv_image) as FLMediaView).hide()

        // 发布时间
        val isCoverStories = section?.sectionId.equals("auth/flipboard/coverstories")
        // A missing creation date falls back to 0. The flag is false only in the cover-stories
        // section and true everywhere else, including when section is null. A null or blank result
        // hides the time view.
        TimeUtil.formatRelativeSeconds(item?.dateCreated ?: 0, !isCoverStories)?.let {
            if (!it.isNullOrBlank()) {
                (getCachedView(R.id.tv_time) as TextView).also { view ->
                    view.show()
                    view.text = it
                }
            } else {
                getCachedView(R.id.tv_time).hide()
            }
        } ?: getCachedView(R.id.tv_time).hide()

        // 来源
        item?.fallbackSectionLinkAuthorName()?.let {
            if (!it.isNullOrBlank()) {
                (getCachedView(R.id.tv_source) as TextView).also { view ->
                    view.show()
                    view.text = it
                    // Opens the source's remote section when its id is known. Otherwise the tap is
                    // passed to this card's own click handling through performClick.
                    view.setOnClickListener { v ->
                        val sectionId = item.sourceSectionRemoteId()
                        if (!sectionId.isNullOrBlank()) {
                            DeepLinkRouter.openRemoteSection(sectionId, "homefeed")
                        } else {
                            this.performClick()
                        }
                    }
                }
            } else {
                getCachedView(R.id.tv_source).hide()
            }
        } ?: getCachedView(R.id.tv_source).hide()

        // The separator shows only when both source and time are visible, so this check must
        // follow the two steps above.
        if ((getCachedView(R.id.tv_source) as TextView).isVisible() && (getCachedView(R.id.tv_time) as TextView).isVisible()) {
            getCachedView(R.id.tv_not).show()
        } else {
            getCachedView(R.id.tv_not).hide()
        }

        // The comment count is shown only when primaryItem has commentary. Otherwise the view
        // is cleared.
        updateCommentaryCount(item?.primaryItem)

        (getCachedView(R.id.iv_feed_tuning) as ImageView).let {
            it.setOnClickListener {
                // Nothing happens outside a FlipboardActivity, because the bottom sheet belongs to
                // that activity.
                if (context is FlipboardActivity) {
                    val activity = context as FlipboardActivity
                    val feedTuningView = FeedTuningView("优化你的首页", activity)
                    feedTuningView.feedItem = item
                    feedTuningView.dismissAction = Runnable {
                        activity.bottomSheet.dismissSheet()
                    }
                    UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.item_manage).submit()
                    // The usage event is submitted before the sheet opens. Whenever the sheet is
                    // dismissed, including through dismissAction, confirmTuning runs on the tuning
                    // view.
                    activity.bottomSheet.showWithSheetView(feedTuningView, null, OnSheetDismissedListener { feedTuningView.confirmTuning() })
                }
            }
        }

        // 间隔1.2倍
        (getCachedView(R.id.tv_title) as TextView).setLineSpacing(0f, 1.2f)
    }

    /**
     * Does nothing; index and listener are ignored.
     */
    override fun setActionClickListener(index: Int, clickListener: OnClickListener?) {
    }

    /**
     * Writes the formatted counts for item's commentary. An empty string replaces any count left
     * from an earlier bind when item or its commentary is null.
     */
    fun updateCommentaryCount(item: HasCommentaryItem?) {
        val commentary = item?.commentary
        val commentsCountView = getCachedView(R.id.tv_share_comment_num) as TextView
        if (commentary != null) {
            commentsCountView.text = ItemSocialDataManager.describeCounts(commentary)
        } else {
            commentsCountView.text = ""
        }
    }

    /**
     * The first call for an id runs findViewById and stores the result; later calls for that id
     * return the stored view.
     */
    private fun getCachedView(id: Int): View {
        if (cachedViews == null) {
            cachedViews = HashMap()
        }
        var view: View? = cachedViews!![id]
        if (view == null) {
            view = findViewById<View>(id)
            cachedViews!![id] = view
        }
        return view
    }

}
