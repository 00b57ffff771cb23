/*
 * Renders one CoverPageItem on the home-feed cover as either a cover ad or an ordinary article,
 * and sends taps on the cover and its two operational banners to deep links. The constructor
 * inflates the layout, binds the item, posts a CoverDataLoadCompleteEvent and marks the cover
 * visible. Whether the item is an ad is decided through CoverPageViewModel inside a posted
 * runnable, so isAdPost and the ad-specific texts are set only after that runnable runs. Attaching
 * to a window hooks the view into an enclosing FlippingContainer and the EventBus, and detaching
 * removes it from both. Hiding the cover, or hiding its container fragment, closes any open
 * tooltip.
 */
package flipboard.gui.section.cover

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.collection.ArrayMap

import butterknife.bindView

import com.app.hubert.guide.core.Controller
import com.github.florent37.viewtooltip.ViewTooltip

import flipboard.activities.MainActivity
import flipboard.app.DeepLinkRouter
import flipboard.app.flipping.FlippingContainer
import flipboard.cn.R
import flipboard.event.CoverDataLoadCompleteEvent
import flipboard.gui.FLMediaView
import flipboard.gui.section.item.PageboxView
import flipboard.model.CoverPageItem
import flipboard.model.FeedItem
import flipboard.model.SidebarGroup
import flipboard.model.fallbackSectionLinkAuthorName
import flipboard.service.FlipboardManager
import flipboard.service.ItemSocialDataManager
import flipboard.service.Section
import flipboard.service.StoreKit
import flipboard.service.coverStoriesSectionHolder
import flipboard.util.FlipboardUtil
import flipboard.util.Load
import flipboard.util.Log
import flipboard.util.UsageEventUtils
import flipboard.util.findParentOfType
import flipboard.util.getViewModel
import flipboard.util.hideView
import flipboard.util.safeRegister
import flipboard.util.showView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CoverPageView(
    context: Context,
    coverPageItem: CoverPageItem,
) : FrameLayout(context), PageboxView {
    /**
     * Set only inside the runnable posted by bindCoverItem, so a tap that lands before it runs is
     * handled as an article tap.
     */
    var isAdPost: Boolean = false
    var controller: Controller? = null
    val navFrom: String = "app_cover"
    val logger: Log = Log.getLog("CoverPageView", FlipboardUtil.isCdnLogEnabled())
    val coverItemImageView: FLMediaView by bindView(R.id.cover_item_image)
    val coverItemTitleView: TextView by bindView(R.id.cover_item_title)
    val updateTextView: TextView by bindView(R.id.update_text)
    val adMarkOverlay: ImageView by bindView(R.id.ad_mark_overlay)
    val iv_operational_location_right: ImageView by bindView(R.id.iv_operational_location_right)
    val iv_operational_location_left: ImageView by bindView(R.id.iv_operational_location_left)
    val vg_cover_page_bottom: View by bindView(R.id.vg_cover_page_bottom)
    val tv_publisher: TextView by bindView(R.id.tv_publisher)
    val tv_share_comment_support_num: TextView by bindView(R.id.tv_share_comment_support_num)
    val iv_cover_story_icon: ImageView by bindView(R.id.iv_cover_story_icon)
    val tv_link_vote: TextView by bindView(R.id.tv_link_vote)

    /**
     * Changed only by onContainerFragmentVisibleChangedEvent; turning false also closes the
     * tooltip.
     */
    var fragmentVisible = true //当前container fragment 是否可见
    /**
     * The getter is exposed to Java as getTooltip_2 rather than getTooltip; the tooltip is closed
     * when the cover or its container fragment is hidden.
     */
    @get:JvmName("getTooltip_2")
    var tooltip: ViewTooltip.TooltipView? = null

    //当前封面是否可见
    var isVisible = false

    init {
        logger.debug("CoverPageView created")
        // Inflation must come before anything below, because the bindView properties and
        // findViewById look up children of this layout.
        LayoutInflater.from(context).inflate(R.layout.cover_page_homefeed, this)
        val updateIndicator = findViewById<View>(R.id.update_indicator)
        updateIndicator.setOnClickListener {
            // The refresh only works when the view was built with a MainActivity context; with any
            // other context the tap does nothing.
            if (context is MainActivity) {
                context.refreshHomeSection()
            }
        }

        //点击封面区域进入文章
        val itemContainer = findViewById<View>(R.id.cover_item_container)
        itemContainer.setOnClickListener {
            val flipboardManager = FlipboardManager.instance
            // The score is added on every cover tap, before the ad or article branch is chosen.
            StoreKit.addScore(flipboardManager.getConfigSetting().ScoreOpenCoverStory)
            if (isAdPost) {
                coverPageItem?.coverPageAdItem?.let {
                    // The ad's link opens only when its actionURL is non-null and valid, but the
                    // click usage below is submitted either way.
                    if (it.actionURL != null && it.actionURL?.isValid()!!) {
                        DeepLinkRouter.openActionURL(
                            it.actionURL,
                            "cover_item",
                            null
                        )
                    }
                    // 回传点击上报
                    coverPageItem?.coverPageAdItem?.flipboardAd?.submitClickUsage(
                        coverStoriesSectionHolder.getSection()
                    )
                }
            } else {
                // These extras travel with either route below, so the target screen can show
                // title, image and excerpt before loading the item.
                val extras = Bundle().apply {
                    putString("extra.title", coverPageItem.item.title)
                    putString("extra.remoteid", coverPageItem.item.remoteid)
                    putParcelable("extra.inline.image", coverPageItem.item.inlineImage)
                    putString("extra.excerpt", coverPageItem.item.excerptText)
                }
                val item = coverPageItem.item
                // A valid actionURL wins; otherwise the item is opened by id, type and sourceURL.
                if (item != null && item.actionURL?.isValid() == true) {
                    DeepLinkRouter.openActionURL(item.actionURL, navFrom, extras)
                } else {
                    DeepLinkRouter.openFeedItem(
                        item.id,
                        item.type,
                        item.sourceURL,
                        navFrom, extras
                    )
                }
            }
        }
        // The item is bound before the load-complete event is posted; the ad or article content
        // itself still arrives later through the posted runnable.
        bindCoverItem(coverPageItem)
        EventBus.getDefault().post(CoverDataLoadCompleteEvent())
        isVisible = true
    }

    /**
     * Registered on the enclosing FlippingContainer in onAttachedToWindow and removed in
     * onDetachedFromWindow.
     */
    private val visibilityListener: FlippingContainer.OnVisibilityChangedListener =
        object : FlippingContainer.OnVisibilityChangedListener {
            override fun onVisibilityChanged(visible: Boolean) {
                logger.debug("onVisibilityChangedListener $visible")
                isVisible = visible
                if (!isVisible) {
                    tooltip?.close()
                }
            }
        }

    /**
     * bind each cover item
     */
    fun bindCoverItem(coverPageItem: CoverPageItem) {
        // Display usage is logged on every bind, before the ad check, so a cover ad is also logged
        // with its item's data.
        logCoverUsage(coverPageItem.item)
        // The view model can be null here, which is why every use below goes through a safe call.
        val mViewModel =
            context.getViewModel(CoverPageViewModel::class.java)

        coverItemImageView.setScaleType(ImageView.ScaleType.CENTER_CROP)

        // 延迟记录图片控件的尺寸
        coverItemImageView.postDelayed({
            // A view that is not yet laid out, or is gone, reports 0, so only real sizes are
            // handed to the view model, whose data provider uses them for isAdItem.
            if (coverItemImageView.getWidth() != 0 && coverItemImageView.getHeight() != 0) {
                // 缓存广告卡片imageview的宽高
                mViewModel?.updateCoverSize(
                    coverItemImageView.getWidth(),
                    coverItemImageView.getHeight()
                )
            }
        }, 5000)

        // Running after the current message queue lets the ad check read any size saved earlier;
        // this runnable sets isAdPost and all the item-specific text.
        coverItemImageView.post {
            // 判断是否为封面广告
            if (mViewModel?.isAdItem(coverPageItem.coverPageAdItem) == true) {
                isAdPost = true
                // Only "light" and "dark" show the ad mark; any other value, including null, hides
                // it.
                when (coverPageItem.coverPageAdItem?.ad_icon_style) {
                    "light" -> {
                        showView(adMarkOverlay)
                        adMarkOverlay.setImageResource(R.drawable.ad_icon_light)
                    }
                    "dark" -> {
                        showView(adMarkOverlay)
                        adMarkOverlay.setImageResource(R.drawable.ad_icon)
                    }
                    else -> {
                        hideView(adMarkOverlay)
                    }
                }

                coverPageItem.coverPageAdItem?.image?.let {
                    Load.with(coverItemImageView.context)?.loadImage(it)
                        ?.intoMediaView(coverItemImageView)
                }
                coverItemTitleView.text = coverPageItem.coverPageAdItem?.title
                tv_publisher.text = coverPageItem.coverPageAdItem?.fallbackSectionLinkAuthorName()
                //广告曝光上报
                coverPageItem.coverPageAdItem?.flipboardAd?.submitImpressionUsage(coverStoriesSectionHolder.getSection())
                tv_link_vote.visibility = View.GONE
            } else {
                isAdPost = false
                hideView(adMarkOverlay)
                coverItemImageView.let { fLMediaView ->
                    coverPageItem.item?.inlineImage?.let {
                        Load.with(fLMediaView.context)?.loadImage(it)
                            ?.intoMediaView(fLMediaView)
                    }
                }
                coverItemTitleView.text = coverPageItem.item.title
                tv_publisher.text = coverPageItem.item.publisherName
                // The counts text is written only when commentary is non-null; otherwise it keeps
                // whatever it held before.
                coverPageItem.item?.let { item ->
                    item.commentary?.let {
                        tv_share_comment_support_num.text =
                            ItemSocialDataManager.describeCounts(it)
                    }
                }

                tv_link_vote.visibility = if (coverPageItem.item.linkedToVote) View.VISIBLE else View.GONE
            }
            // The bottom bar is hidden only when all three are empty: no ad mark, blank publisher
            // and blank counts; any one of them keeps it shown.
            if (adMarkOverlay.visibility != View.VISIBLE && tv_publisher.text.isNullOrBlank() && tv_share_comment_support_num.text.isNullOrBlank()) {
                vg_cover_page_bottom.visibility = View.GONE
            } else {
                vg_cover_page_bottom.visibility = View.VISIBLE
            }
        }

        iv_cover_story_icon.setImageResource(R.drawable.cover_story_red_icon)
        // This synchronous check runs before the posted runnable, so it sees the texts as they
        // were before this bind; the runnable repeats it with the new values.
        if (adMarkOverlay.visibility != View.VISIBLE && tv_publisher.text.isNullOrBlank() && tv_share_comment_support_num.text.isNullOrBlank()) {
            vg_cover_page_bottom.visibility = View.GONE
        } else {
            vg_cover_page_bottom.visibility = View.VISIBLE
        }
        // The left banner loads with a grey placeholder, and its tap opens the link and logs a
        // "left" banner entry only when the actionURL is valid.
        coverPageItem.operationItemLeft?.apply {
            val imageUrl = coverPageItem.operationItemLeft.imageURL
            Load.with(context).loadUrl(imageUrl)
                .placeholder(R.color.color_828282).into(iv_operational_location_left)
            iv_operational_location_left.setOnClickListener {
                if (coverPageItem.operationItemLeft.actionURL != null && coverPageItem.operationItemLeft.actionURL.isValid()) {
                    DeepLinkRouter.openActionURL(
                        coverPageItem.operationItemLeft.actionURL,
                        navFrom
                    )
                    // 上报运营位banner点击
                    UsageEventUtils.logHomefeedBannerEnter(
                        coverPageItem.operationItemLeft.title,
                        "left"
                    )
                }
            }
        }
        // The right banner follows the same rule as the left one and logs "right".
        coverPageItem.operationItem?.apply {
            val imageUrl = this.imageURL
            Load.with(context).loadUrl(imageUrl)
                .placeholder(R.color.color_828282).into(iv_operational_location_right)
            iv_operational_location_right.setOnClickListener {
                if (this.actionURL != null && this.actionURL.isValid()) {
                    DeepLinkRouter.openActionURL(this.actionURL, navFrom)
                    UsageEventUtils.logHomefeedBannerEnter(this.title, "right")
                }
            }
        }
        // For example, a count of 5 gives "5条新推荐".
        updateTextView.text = "${coverPageItem.count}条新推荐"
    }

    fun logCoverUsage(originalFeedItem: FeedItem) {
        var item = originalFeedItem.primaryItem
        val original = item.original
        if (original != item) {
            item = original
        }
        val primaryItem = ArrayList<Any>()
        val secondItem = ArrayMap<String, Any?>()
        secondItem["id"] = item.id
        secondItem["serviceId"] = item.service
        primaryItem.add(secondItem)
        // A video post that has video content reports its video URL; every other item reports its
        // sourceURL.
        val sourceUrl: String? = if (originalFeedItem.isVPost &&
            originalFeedItem.videoContent != null
        ) {
            originalFeedItem.videoContent?.videourl
        } else {
            originalFeedItem.sourceURL
        }
        val feedItemType = originalFeedItem.type
        // navFrom fills both the nav and section arguments, and the item type is passed twice.
        UsageEventUtils.logSectionItemDisplay(
            navFrom,
            navFrom,
            feedItemType,
            feedItemType,
            sourceUrl,
            originalFeedItem.id,
            originalFeedItem.isPost
        )
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val flippingContainer = findParentOfType(this, FlippingContainer::class.java)
        if (flippingContainer != null) {
            // Marks the flipping container as pending once this view is attached inside it; with
            // no such parent the view only registers for events.
            flippingContainer.pending = true
            flippingContainer.addVisibilityListener(visibilityListener)
        }
        // Needed for onContainerFragmentVisibleChangedEvent; paired with the unregister in
        // onDetachedFromWindow.
        EventBus.getDefault().safeRegister(this)
    }

    /**
     * Delivered on the main thread, so the field write and tooltip close happen on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onContainerFragmentVisibleChangedEvent(event: ContainerFragmentVisibleChangedEvent) {
        fragmentVisible = event.visible
        if (!fragmentVisible) {
            tooltip?.close()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        val flippingContainer = findParentOfType(this, FlippingContainer::class.java)
        // Removes the same listener instance that onAttachedToWindow added, so a later attach does
        // not register a stale copy.
        flippingContainer?.removeVisibilityListener(visibilityListener)
        EventBus.getDefault().unregister(this)
    }

    /**
     * The cover is not bound to one FeedItem through PageboxView, so it reports no item and no
     * selectable positions, and the setters below are ignored.
     */
    override fun getItem(): FeedItem? = null

    override fun getView() = this

    override fun isItemSelectable(position: Int): Boolean = false

    override fun bind(section: Section?, item: FeedItem?) {}

    override fun setActionClickListener(action: Int, listener: View.OnClickListener?) {}

    override fun setPagebox(sidebarGroup: SidebarGroup?) {}
}
