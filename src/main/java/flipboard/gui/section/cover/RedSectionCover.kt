/*
 * Shows a section's cover: a background image, the publisher logo, a title, a subtitle, follower
 * and read counts, and share, back, follow and logo buttons. The host calls bind, which stores the
 * feed item and then runs setSection. setSection fills the views, attaches the click handlers and
 * starts an asynchronous activity fetch. That fetch posts its count updates back to the main
 * thread. The follower count text it produces is shared with createShareItem, so share text built
 * before the fetch succeeds uses the initial value.
 */
package flipboard.gui.section.cover

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import butterknife.bindOptionalView
import butterknife.bindView

import com.bytedance.applog.tracker.Tracker

import flipboard.activities.FlipboardActivity
import flipboard.cn.R
import flipboard.gui.FLMediaView
import flipboard.gui.FLTextView
import flipboard.gui.TextFollowButton
import flipboard.gui.section.item.SectionViewHolder
import flipboard.model.CommentaryResult
import flipboard.model.FeedItem
import flipboard.model.Image
import flipboard.service.Flap
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.isCuratorMagazineNumericId
import flipboard.service.isMixSection
import flipboard.service.isSmixSection
import flipboard.toolbox.HttpUtil
import flipboard.util.ActivityUtil
import flipboard.util.FlipboardUtil
import flipboard.util.Load
import flipboard.util.formatCount
import flipboard.util.logger
import flipboard.util.share.SocialShareHelper

import java.util.LinkedList

class RedSectionCover
@JvmOverloads
constructor(context: Context, attr: AttributeSet, defStyle: Int = 0) : FrameLayout(context, attr, defStyle), SectionViewHolder {
    // The child views are looked up on first access, so they must not be touched before the layout
    // has been inflated into this view.
    private val backgroundImage by lazy { findViewById<FLMediaView>(R.id.cover_bg) }
    private val title by lazy { findViewById<FLTextView>(R.id.cover_title) }
    private val subtitle by lazy { findViewById<FLTextView>(R.id.cover_subtitle) }
    private val shareSectionView by bindView<View>(R.id.share_section)
    private val displayLeftInfoText by bindView<TextView>(R.id.display_left_info_text)
    private val displayRightInfoText by bindView<TextView>(R.id.display_right_info_text)
    private val dividerView by bindView<View>(R.id.divider)
    private val backButton by bindOptionalView<ImageView>(R.id.btn_back)
    private val followButton by bindOptionalView<TextFollowButton>(R.id.follow_button)
    private val coverLogo by bindView<ImageView>(R.id.cover_logo)
    private val fytCoverLogo by bindView<FrameLayout>(R.id.fyt_cover_logo)

    // Holds the last value passed to setSection. findCoverImage reads its items.
    private var section: Section? = null
    // Set only by bind. While it is null, setSection skips the background, logo, title and count
    // fetch, and the subtitle is hidden.
    private var feedItem: FeedItem? = null
    // Starts as this literal. notifySuccess replaces it with the formatted subscriber count, and
    // the share excerpt reads whatever value is current.
    private var followerCountText: String = "66,666"

    // Builds the share item's fields from the section. The image is the inlineImage of the first
    // section item that has one, or null. The URL is the configured section web base followed by
    // the UTF-8 URL-encoded remoteId.
    private fun createShareItem(section: Section): FeedItem {
        val item = FeedItem()
        item.type = "section"
        val image =
                section.items?.firstOrNull { it.inlineImage != null }?.inlineImage
        item.image = image
        // Chooses the type word from whether remoteId is a curator magazine numeric id.
        val sectionType = if (isCuratorMagazineNumericId(section.remoteId)) "主题" else "媒体"
        item.title = "我正在看『${section.title}』${sectionType} - 分享给你 ${context.getString(R.string.flipboard_app_title)}"
        item.strippedExcerptText = "${section.description}, $followerCountText 人正在关注，快来看看吧"
        item.sourceURL =
                FlipboardManager.instance.getConfigSetting().SectionWebUrl + HttpUtil.urlEncodeUtf8(section.remoteId)
        return item
    }


    // feedItem must be stored before setSection runs, because setSection reads it to decide what
    // to load.
    override fun bind(section: Section, feedItem: FeedItem) {
        this.feedItem = feedItem
        setSection(section)
    }

    // Adds CENTER_IN_PARENT only when the view's params are RelativeLayout.LayoutParams.
    // Reassigning the params makes the change take effect on the next layout.
    fun centerInRelativeLayout(viewInRelativeLayout: View) {
        val layoutParams = (viewInRelativeLayout.layoutParams as? RelativeLayout.LayoutParams)
        layoutParams?.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
        viewInRelativeLayout.layoutParams = layoutParams
    }

    // Collects every non-null item image in the section and returns whichever one
    // FlipboardUtil.getLargestImage picks. With no section or no images, it gets an empty list.
    private fun findCoverImage(): Image? {
        val largeImageList = LinkedList<Image>()
        section?.items?.forEach { item ->
            item.getImage()?.let { image -> largeImageList.add(image) }
        }
        return FlipboardUtil.getLargestImage(largeImageList)
    }

    // Chooses the background source in order: first the section meta's coverImageUrl if it is
    // non-empty, then the feed item's mainItem image, otherwise the largest section image. If that
    // image is null, it falls back to the configured default magazine image URL.
    private fun loadCoverBackground(section: Section, feedItem: FeedItem) {
        val coverImage = section.meta.coverImageUrl
        val completeLoader = if (TextUtils.isEmpty(coverImage)) {
            val image = if (feedItem.mainItem != null) feedItem.mainItem.getImage() else findCoverImage()
            image?.let {
                Load.with(context).loadImage(it).withImage(it)
            } ?: Load.with(context).load(FlipboardManager.instance.getConfigSetting().DefaultMagazineImageURLString)
        } else {
            Load.with(context).load(coverImage)
        }
        completeLoader.intoMediaView(backgroundImage)
    }

    fun setSection(newSection: Section?) {
        this.section = newSection
        backButton?.setColorFilter(-0x1)
        feedItem?.let { feedItem ->
            newSection?.let { newSection ->
                loadCoverBackground(newSection, feedItem)
                // The logo is loaded only when the section has a cover item.
                newSection.sectionCoverItem?.let { coverItem ->
                    Load.with(context)
                        .loadImage(coverItem.publisherImage)
                        .intoImageView(coverLogo)
                }

                title.text = feedItem.title
                FlipboardManager.instance.fetchActivityForItems(
                        listOf(feedItem),
                        object : Flap.CommentaryObserver {
                            // Runs off the main thread, so it only derives numbers here and
                            // touches views inside the posted Runnable.
                            override fun notifySuccess(result: CommentaryResult?) {
                                if (result == null) return
                                val item = result.items?.firstOrNull()
                                val followerCount = item?.subscribersCount ?: 0
                                // For example, displayCount 60 and readCount 50 give 110, which
                                // meets the 100 threshold. With 25 subscribers, both texts and the
                                // divider are shown. With 10 subscribers, only the right text is
                                // shown, centred.
                                val readCount = (item?.displayCount ?: 0) + (item?.readCount ?: 0)
                                val existManyFollower = followerCount >= 20
                                val existManyReads = readCount >= 100
                                FlipboardManager.instance.runOnMainThread (Runnable {
                                    followerCountText = formatCount(followerCount)
                                    if (existManyFollower) {
                                        displayLeftInfoText.text = "$followerCountText 个关注者"
                                    }
                                    if (existManyReads) {
                                        displayRightInfoText.text = "${formatCount(readCount)} 次阅读"
                                    }
                                    if (existManyReads && existManyFollower) {
                                        displayLeftInfoText.visibility = View.VISIBLE
                                        dividerView.visibility = View.VISIBLE
                                        displayRightInfoText.visibility = View.VISIBLE
                                    } else {
                                        dividerView.visibility = View.GONE
                                        // When neither threshold is met, only the divider is
                                        // hidden, and both texts keep their earlier visibility and
                                        // text.
                                        when {
                                            existManyReads -> {
                                                displayLeftInfoText.visibility = View.GONE
                                                displayRightInfoText.visibility = View.VISIBLE
                                                centerInRelativeLayout(displayRightInfoText)
                                            }

                                            existManyFollower -> {
                                                displayLeftInfoText.visibility = View.VISIBLE
                                                displayRightInfoText.visibility = View.GONE
                                                centerInRelativeLayout(displayLeftInfoText)
                                            }
                                        }
                                    }
                                })
                            }

                            override fun notifyFailure(message: String?) {
                            }
                        }
                )
            }
        }

        // The subtitle comes from the feed item's description, not the section's. A null or blank
        // value hides it.
        var description = feedItem?.description
        if (description.isNullOrBlank()) {
            subtitle.visibility = GONE
        } else {
            subtitle.visibility = VISIBLE
            subtitle.text = description
        }

        // Mix and smix sections get no share button, and the listener is cleared so a recycled
        // view does not keep an old handler.
        val remoteId = newSection?.remoteId
        if (isMixSection(remoteId) || isSmixSection(remoteId)) {
            shareSectionView.visibility = GONE
            shareSectionView.setOnClickListener(null)
        } else {
            shareSectionView.visibility = VISIBLE
            shareSectionView.setOnClickListener {
                Tracker.onClick(it)
                logger.info("点击了分享")
                // Copies the share title, excerpt and a 72 by 72 best-fit image URL onto the
                // section before sharing. The share sheet opens only when the context is a
                // FlipboardActivity.
                newSection?.let { newSection ->
                    val item = createShareItem(newSection)
                    newSection.sharingTitle = item.title
                    newSection.sharingExcerpt = item.strippedExcerptText
                    newSection.sharingImageUrl = item.image?.getBestFitUrl(72, 72)
                    ((context as? FlipboardActivity)?.let { activity ->
                        SocialShareHelper.shareToOther(item, item, activity, newSection, "section_cover_share")})
                }
            }
        }

        // Navigates back only when the context is a FlipboardActivity. Otherwise the tap is only
        // tracked.
        backButton?.setOnClickListener {
            Tracker.onClick(it)
            ((context as? FlipboardActivity)?.navigateBack())
        }

        // INVISIBLE keeps the follow button's space in the layout while no section is set.
        if (newSection == null) {
            followButton?.visibility = INVISIBLE
        } else {
            followButton?.visibility = VISIBLE
            followButton?.setSection(newSection)
            followButton?.setFollowText("关注")
        }

        // Publisher covers open the publisher's profile when the logo is tapped
        fytCoverLogo.setOnClickListener {
            // Opens the profile only when the cover item has a non-blank userid and its section
            // author is marked as a publisher.
            Tracker.onClick(it)
            newSection?.sectionCoverItem?.userid?.takeIf { it.isNotBlank() }?.let {
                newSection?.sectionCoverItem?.section?.author?.takeIf { it.isPublisher }?.let {
                    ActivityUtil.openBigVProfile(context,
                            newSection?.sectionCoverItem?.userid.orEmpty(),
                            "section_cover_share")
                }
                }
            }
    }

    override fun setActionClickListener(actionId: Int, listener: OnClickListener?) {

    }

    override fun getView(): View {
        return this
    }

    override fun getItem(): FeedItem? {
        return feedItem
    }

    // Always returns false and leaves the padding unchanged.
    override fun setTopPadding(paddingTopPx: Int): Boolean {
        return false
    }
}
