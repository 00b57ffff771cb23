/*
 * Builds a flip-page cover for the subscription feed from one SubFeedCoverItem, all during
 * construction. The init block inflates the cover layout, fills the header, then picks a body
 * layout by whether the feed item is missing or has an image. It also sets the update label from
 * the section's refreshTip and logs a display event for the feed item. Tapping the update
 * indicator asks a MainActivity host to refresh the home section. The PageboxView methods are
 * stubs, so later bind or pagebox calls leave the view unchanged.
 */
package flipboard.gui.section.cover

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import butterknife.bindView

import com.bytedance.applog.tracker.Tracker

import flipboard.activities.MainActivity
import flipboard.app.flipping.FlippingContainer
import flipboard.cn.R
import flipboard.gui.followings.viewHolder.CoverItemViewHolder
import flipboard.gui.followings.viewHolder.NoImageCoverItemViewHolder
import flipboard.gui.followings.viewHolder.SubFeedCoverEmptyViewHolder
import flipboard.gui.followings.viewHolder.SubscriptionHeaderHolder
import flipboard.gui.section.item.PageboxView
import flipboard.model.FeedItem
import flipboard.model.SidebarGroup
import flipboard.model.SubFeedCoverItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.UsageEventUtils
import flipboard.util.findAncestor

class SubFeedCoverView(context: Context, section: Section?, coverPageItem: SubFeedCoverItem, var downMoveCallback: (() -> Unit)?, var upCancelCallback: (() -> Unit)?) : FrameLayout(context), PageboxView {

    /**
     * These bindView delegates resolve against this view's children, so they must not be read
     * before the inflate call in init has added them.
     */
    private val headerContainer: FrameLayout by bindView(R.id.header_container)
    private val bodyContainer: FrameLayout by bindView(R.id.body_container)
    private val coverItemContainer: FrameLayout by bindView(R.id.cover_item_container)
    private val updateIndicatorTextView: TextView by bindView(R.id.update_text)
    private val updateIndicatorView: View by bindView(R.id.update_indicator)

    override fun setActionClickListener(clickedIndex: Int, clickListener: View.OnClickListener?) {

    }

    init {
        // Inflating straight into this FrameLayout has to run first, because every setup step
        // below reads the bound containers.
        LayoutInflater.from(context)?.inflate(R.layout.cover_page_subfeed, this)
        setupHeaderContainer()
        setupBodyContainer(coverPageItem)
        // A null refreshTip or the string "0" both get the fixed label; any other value, such as
        // "3", is placed in front of the count-based suffix.
        if (section?.refreshTip == null || section.refreshTip == "0") {
            updateIndicatorTextView.text = "更新完成"
        } else {
            updateIndicatorTextView.text = "${section?.refreshTip}条新关注"
        }

        // Display logging is skipped when the cover has no feed item, which is also the case that
        // shows the empty layout.
        coverPageItem.feedItem?.let {
            UsageEventUtils.logSectionItemDisplay("subscribe", "subscribe", it.type, it.type, it.sourceURL, it.id, it.isPost)
        }
        updateIndicatorView.setOnClickListener {
            Tracker.onClick(it)
            // In any other host context the tap is only tracked, and nothing refreshes.
            if (context is MainActivity) {
                context.refreshHomeSection()
            }
        }
    }

    override fun setPagebox(group: SidebarGroup?) {

    }

    /**
     * Returning null means this cover exposes no FeedItem to callers that ask the page for its
     * item.
     */
    override fun getItem(): FeedItem? {
        return null
    }

    override fun bind(section: Section?, item: FeedItem?) {

    }

    override fun getView(): View {
        return this
    }

    /**
     * Every index reports unselectable, which fits the empty setActionClickListener above.
     */
    override fun isItemSelectable(clickedIndex: Int): Boolean = false

    /**
     * A null feedItem puts the empty layout into bodyContainer and styles its tip text. Otherwise
     * hasImage() chooses between the image and no-image item layouts, and both go into
     * coverItemContainer.
     */
    private fun setupBodyContainer(item: SubFeedCoverItem) {
        if (item.feedItem == null) {
            val inflater = LayoutInflater.from(bodyContainer.context)
            val holder = SubFeedCoverEmptyViewHolder(inflater.inflate(R.layout.subfeed_following_empty, bodyContainer, true))
            val textView = holder.itemView.findViewById<TextView>(R.id.empty_tip)
            textView.typeface = FlipboardManager.instance.mediumTypeface
            holder.initGoButton()

        } else if (item.feedItem.hasImage()) {
            val inflater = LayoutInflater.from(coverItemContainer.context)
            val holder = CoverItemViewHolder(inflater.inflate(R.layout.subfeed_cover_item, coverItemContainer, true))
            holder.bind(item.feedItem)
        } else {
            val inflater = LayoutInflater.from(coverItemContainer.context)
            val holder = NoImageCoverItemViewHolder(inflater.inflate(R.layout.subfeed_cover_item_no_image, coverItemContainer, true))
            holder.bind(item.feedItem)
        }
    }

    /**
     * Inflates the subscription header layout and attaches it to headerContainer. The holder built
     * around it is not bound to any data here.
     */
    fun setupHeaderContainer() {
        val inflater = LayoutInflater.from(headerContainer.context)
        val headerHolder = SubscriptionHeaderHolder(inflater.inflate(R.layout.item_subscription_header, headerContainer, true))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Flag the enclosing FlippingContainer, if there is one
        findAncestor(this, FlippingContainer::class.java)?.pending = true
    }
}
