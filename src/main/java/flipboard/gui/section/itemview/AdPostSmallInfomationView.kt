/*
 * Shows an ad item as a card with a title, a trimmed excerpt, an optional image, a source name and
 * an optional ad badge. bind fills these views from the FeedItem, then queues updateExcerptLines
 * to run after layout so it can read real heights. That method limits the excerpt to the whole
 * lines that fit its height. When no lines fit, it collapses the excerpt's margins and queues
 * updateTitleLines, which lets the title use the content area. Action click listeners are ignored.
 */
package flipboard.gui.section.itemview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import flipboard.cn.R
import flipboard.gui.FLMediaView
import flipboard.gui.section.item.SectionViewHolder
import flipboard.model.FeedItem
import flipboard.model.fallbackSectionLinkAuthorName
import flipboard.service.Section
import flipboard.toolbox.AndroidUtil
import flipboard.util.hide
import flipboard.util.isShowing
import flipboard.util.show
import flipboard.util.Load
import flipboard.util.Log
import flipboard.util.FlipboardUtil
import flipboard.util.setVerticalMargins
import flipboard.util.isSmallDevice

class AdPostSmallInfomationView(context: Context) : FrameLayout(context), SectionViewHolder {
    var section: Section? = null
    var feedItem: FeedItem? = null
    val logger = Log.getLogger("AdPostSmallInfomationView", FlipboardUtil.isCdnLogEnabled())

    init {
        LayoutInflater.from(context).inflate(R.layout.item_ad_post_small_information_view, this)
    }

    override fun bind(section: Section?, item: FeedItem?) {
        this.section = section
        this.feedItem = item
        val titleView: TextView = findViewById(R.id.tv_title)
        titleView.text = item?.title
        val subtitleView: TextView = findViewById(R.id.tv_excerpt)
        subtitleView.text = item?.strippedExcerptText?.trim()
        val adIconIv: ImageView? = findViewById(R.id.iv_ad_icon)
        // A null item or any other style value hides the badge.
        when (item?.ad_icon_style) {
            "light" -> {
                adIconIv?.visibility = View.VISIBLE
                adIconIv?.setImageResource(R.drawable.ad_icon_light)
            }
            "dark" -> {
                adIconIv?.visibility = View.VISIBLE
                adIconIv?.setImageResource(R.drawable.ad_icon)
            }
            else -> adIconIv?.visibility = View.GONE
        }

        val url = item?.getImageUrl()
        val mediaView: FLMediaView = findViewById(R.id.iv_image)
        // A null or blank URL hides the image, so the text can fill the card.
        if (url.isNullOrBlank()) {
            mediaView.hide()
        } else {
            mediaView.show()
            // CENTER draws the image at its own size, centred and unscaled.
            mediaView.setScaleType(ImageView.ScaleType.CENTER)
            val image = item?.getImage()
            Load.with(mediaView.context).load(image).into(mediaView)
        }
        // The source line is hidden when there is no item or the fallback name is null or blank.
        val sourceName = feedItem?.let { it.fallbackSectionLinkAuthorName() }
        val sourceTextView: TextView = findViewById(R.id.tv_source)
        if (sourceName.isNullOrBlank()) {
            sourceTextView.hide()
        } else {
            sourceTextView.show()
            sourceTextView.text = sourceName
        }

        // A visible image adds one more pass through the message queue before the excerpt is
        // measured, so the image's layout can settle first.
        if (mediaView.isShowing()) {
            mediaView.post {
                subtitleView.post {
                    updateExcerptLines()
                }
            }
        } else {
            subtitleView.post { updateExcerptLines() }
        }

        // This is set before the posted runnables run, so the lineHeight they read already
        // includes the 1.2 spacing.
        val lineSpacingMultiplier = 1.2f
        titleView.setLineSpacing(0f, lineSpacingMultiplier)
        subtitleView.setLineSpacing(0f, lineSpacingMultiplier)
    }

    // Fits the excerpt to the lines its height allows; with no room left the title gets re-measured
    fun updateExcerptLines() {
        val excerptTextView: TextView = findViewById(R.id.tv_excerpt)
        val excerptHeight = excerptTextView.height
        val lineHeight = excerptTextView.lineHeight
        // For example, a height of 100 with lines of 30 allows 3, a height of 50 allows 1, and a
        // height of 20 allows 0; a lineHeight of 0 also gives 0.
        val maxLines = if (lineHeight == 0) 0 else Math.min(MAX_LIMIT_EXCERPT_LINE_COUNT, excerptHeight / lineHeight)
        excerptTextView.maxLines = maxLines
        if (maxLines == 0) {
            // Removing the margins before posting lets updateTitleLines measure the content area
            // after the excerpt has collapsed.
            excerptTextView.setVerticalMargins(0, 0)
            excerptTextView.post {
                updateTitleLines()
            }
        }
    }

    fun updateTitleLines() {
        val titleContentLl: LinearLayout = findViewById(R.id.ll_content)
        var contentHeight = titleContentLl.height - AndroidUtil.dpToPx(context, 8f)
        val excerptTextView: TextView = findViewById(R.id.tv_title)
        val lineHeight = excerptTextView.lineHeight
        // With 120px of content and 40px lines the title gets 3 lines; at 30px of content the
        // result of 0 is raised to 1.
        var maxLines = if (lineHeight == 0) 1 else Math.min(MAX_LIMIT_TITLE_LINE_COUNT, contentHeight / lineHeight)
        maxLines = Math.max(maxLines, 1)
        // On small devices the title is fixed at 2 lines, whatever height was measured.
        if (isSmallDevice()) {
            excerptTextView.maxLines = 2
        } else {
            excerptTextView.maxLines = maxLines
        }
    }

    override fun setTopPadding(topPadding: Int): Boolean = false

    override fun getItem(): FeedItem? = feedItem

    override fun getView(): View = this

    /**
     * Empty on purpose, so action click listeners have no effect on this view.
     */
    override fun setActionClickListener(actionId: Int, onClickListener: OnClickListener?) {
    }

    companion object {
        /**
         * Upper limits on excerpt and title lines; the measured fit can only lower these.
         */
        private const val MAX_LIMIT_EXCERPT_LINE_COUNT = 3
        private const val MAX_LIMIT_TITLE_LINE_COUNT = 3
    }
}
