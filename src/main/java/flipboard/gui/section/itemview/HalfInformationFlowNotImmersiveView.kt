/*
 * Renders one feed item as a card with label, title, excerpt, image, relative time, source and
 * comment count, looking up child views through getCachedView. bind sets or hides every optional
 * element on each call, so a reused card shows nothing of the previous item, and it wires the taps
 * on the source and feed-tuning views. The separator is decided only after both source and time
 * are set. The excerpt's line limit is chosen in a task posted after the title is laid out,
 * because the title's line count is not known before then.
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
import flipboard.util.LetterSpacingUtils
import flipboard.util.Load
import flipboard.util.Log
import flipboard.util.TimeUtil
import flipboard.util.hide
import flipboard.util.isVisible
import flipboard.util.show

class HalfInformationFlowNotImmersiveView(context: Context) : FrameLayout(context), SectionViewHolder {

    /**
     * Set by bind; getItem and the excerpt step read feedItem back.
     */
    var section: Section? = null
    var feedItem: FeedItem? = null
    val logger: Log = Log.create("HalfInformationFlowNotImmersiveView", FlipboardUtil.isCdnLogEnabled())
    /**
     * Created on first use by getCachedView and filled with child views keyed by id.
     */
    private var cachedViews: HashMap<Int, View>? = null

    init {
        LayoutInflater.from(context).inflate(layout.item_half_information_flow_not_immersive_view, this, true)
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
     * Can run many times on the same instance; with a null item the title and excerpt are cleared,
     * the count emptied and the optional rows hidden.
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
                    view.requestLayout()
                }
                // Uses the black icon variant, with a transparent placeholder until it loads.
                Load.with(context).loadUrl(it.icon_black).placeholder(color.transparent).into(getCachedView(R.id.iv_label_icon) as ImageView)
            } else {
                getCachedView(R.id.ll_label).hide()
            }
        } ?: getCachedView(R.id.ll_label).hide()

        // 标题
        (getCachedView(R.id.tv_title) as TextView).also {
            it.text = item?.title
            it.requestLayout()
        }

        // 配图
        item?.imageUrl?.let {
            // The image row is shown only when imageUrl is non-blank; the image object itself is
            // what gets loaded.
            if (!it.isNullOrBlank()) {
                (getCachedView(R.id.iv_image) as FLMediaView).also { flMediaView ->
                    flMediaView.show()
                    // The same image is loaded twice, into iv_image and into iv_image_secondary,
                    // each with a light gray placeholder.
                    item.image.let { image ->
                        Load.with(flMediaView.context)
                            .loadImage(image)
                            .placeholder(color.lightgray_background).intoMediaView(flMediaView)

                        Load.with(flMediaView.context)
                            .loadImage(image)
                            .placeholder(color.lightgray_background)
                            .intoMediaView(getCachedView(R.id.iv_image_secondary) as FLMediaView)
                    }
                }
            } else {
                (getCachedView(R.id.iv_image) as FLMediaView).hide()
            }
        } ?: (getCachedView(R.id.iv_image) as FLMediaView).hide()

        // 发布时间
        val isCoverStories = section?.sectionId.equals("auth/flipboard/coverstories")
        // A missing date falls back to 0. The flag is false only in the cover-stories section. A
        // null or blank result hides the time view.
        TimeUtil.formatRelativeSeconds(item?.dateCreated ?: 0, !isCoverStories)?.let {
            if (!it.isNullOrBlank()) {
                (getCachedView(R.id.tv_time) as TextView).also { view ->
                    view.show()
                    view.text = it
                    view.requestLayout()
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
                    // Opens the source's remote section when its id is known, and otherwise passes
                    // the tap to this card through performClick.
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

        // Shown only when both source and time are visible, so this must follow both steps above.
        if ((getCachedView(R.id.tv_source) as TextView).isVisible() && (getCachedView(R.id.tv_time) as TextView).isVisible()) {
            getCachedView(R.id.tv_not).show()
        } else {
            getCachedView(R.id.tv_not).hide()
        }

        // The count is updated only when primaryItem has commentary. Otherwise the count text is
        // cleared.
        updateCommentaryCount(item?.primaryItem)

        (getCachedView(R.id.iv_feed_tuning) as ImageView).let {
            it.setOnClickListener {
                // Nothing happens outside a FlipboardActivity, which owns the bottom sheet.
                if (context is FlipboardActivity) {
                    val activity = context as FlipboardActivity
                    val feedTuningView = FeedTuningView("优化你的首页", activity)
                    feedTuningView.feedItem = item
                    feedTuningView.dismissAction = Runnable {
                        activity.bottomSheet.dismissSheet()
                    }
                    UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.item_manage).submit()
                    // The usage event is submitted first; when the sheet is dismissed,
                    // confirmTuning runs on the tuning view.
                    activity.bottomSheet.showWithSheetView(feedTuningView, null, OnSheetDismissedListener { feedTuningView.confirmTuning() })
                }
            }
        }

        // 摘要
        (getCachedView(R.id.tv_excerpt) as TextView).let {
            // Reads feedItem, which was just set from item. The stripped excerpt is trimmed of
            // surrounding whitespace before letter spacing is applied, and a null excerpt leaves
            // the view empty.
            it.text = feedItem?.strippedExcerptText?.trim()
            it.requestLayout()
            LetterSpacingUtils.applyLetterSpacing(it)
        }

        // 设置摘要行数，标题双行，摘要1行
        (getCachedView(R.id.tv_title) as TextView).let {
            // Runs after the pending layout, when the title's lineCount reflects the new text;
            // read earlier, it could still describe the previous item's title.
            it.post {
                val titleView = getCachedView(R.id.tv_title) as TextView
                val profileName = getCachedView(R.id.tv_excerpt) as TextView

                // The excerpt limit depends on the title's length. For example, a title that wraps
                // to 2 lines gives an excerpt limit of 1, and a 1-line title gives 2.
                if (titleView.lineCount >= 2) {
                    profileName.setMaxLines(1)
                } else {
                    profileName.setMaxLines(2)
                }
            }
        }
    }

    /**
     * Does nothing; index and listener are ignored.
     */
    override fun setActionClickListener(index: Int, clickListener: OnClickListener?) {
    }

    /**
     * Writes the formatted counts for item's commentary. An empty string clears any count left
     * from an earlier bind when item or its commentary is null.
     */
    fun updateCommentaryCount(item: HasCommentaryItem?) {
        val commentary = item?.commentary
        val commentsCountView = getCachedView(R.id.tv_share_comment_num) as TextView
        commentsCountView.text = if (commentary != null) ItemSocialDataManager.describeCounts(commentary) else ""
    }

    /**
     * The first call for an id runs findViewById and stores the result; later calls for that id
     * reuse it.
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
