/*
 * Picks one full-page ad layout from the bound item's ad kind, inflates it into this frame and
 * binds a matching view holder. For video ads, it also plays or releases the video as the page is
 * shown or hidden. Visibility reaches visibleLiveData from three sources: the enclosing
 * FlippingContainer, the app going to background or foreground, and section fragments turning
 * visible or invisible. The last two act only while the container reports itself visible. The
 * video observer is registered in bind against the FragmentActivity and is removed and re-added on
 * detach and attach, while the other listeners are added on attach only when a FlippingContainer
 * ancestor exists.
 */
package flipboard.gui.item

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import flipboard.app.flipping.FlippingContainer
import flipboard.cn.R
import flipboard.gui.AppFragmentStateHelper
import flipboard.gui.ad.FullPagePromotedItemViewHolder
import flipboard.gui.ad.FullPagePromotedVideoAdViewHolder
import flipboard.gui.ad.FullPagePromotedVideoNewAdViewHolder
import flipboard.gui.ad.FullPageStaticAdViewHolder
import flipboard.gui.ad.FullPageWebAdViewHolder
import flipboard.gui.section.SectionFragment
import flipboard.gui.section.SectionViewFragment
import flipboard.gui.section.item.PageboxView
import flipboard.model.FeedItem
import flipboard.model.SidebarGroup
import flipboard.service.Section
import flipboard.service.getAudioControl
import flipboard.toolbox.AndroidUtil
import flipboard.toolbox.AppStateHelper
import flipboard.toolbox.Observer

/**
 * 包含全屏广告的帖子
 */
class FullPageAdItemView(context: Context) : FrameLayout(context), PageboxView {

    /**
     * Set by bind and handed back by getItem; null until the first bind.
     */
    private var feedItem: FeedItem? = null
    private var section: Section? = null
    /**
     * Holds the holder for web and video ads; it stays null for static and promoted-item ads,
     * which are bound without keeping their holder.
     */
    var adViewHolder: RecyclerView.ViewHolder? = null
        private set
    /**
     * Nearest FlippingContainer ancestor, looked up again on every attach; when none is found, no
     * listeners are registered.
     */
    private var flippingContainer: FlippingContainer? = null
    /**
     * Latest known visibility of this page. LiveData only dispatches to observers whose activity
     * is at least started, and it replays the last value to an observer that is added later.
     */
    private val visibleLiveData = MutableLiveData<Boolean>()
    private val appStateObserver = AppStateObserver(this)
    private val appFragmentObserver = AppFragmentObserver(this)
    private val visibilityChangedListener = VisibilityChangedListener(this)
    /**
     * Kept so the same video observer can be removed on detach and added back on attach. It is
     * null for non-video ads, for a blank video URL, or when the context is not a
     * FragmentActivity.
     */
    private var videoAdObserver: androidx.lifecycle.Observer<Boolean>? = null

    override fun getView(): View = this

    init {
        initViews()
    }

    fun initViews() {

    }

    /**
     * Ad kinds are tested in this fixed order and the first true flag wins; if flipboardAd is null
     * or no flag matches, nothing is inflated and the frame stays empty. Passing this as root
     * attaches the inflated layout directly to the frame.
     */
    override fun bind(section: Section, item: FeedItem) {
        this.feedItem = item
        this.section = section
        val flipboardAd = item.flipboardAd
        when {
            flipboardAd?.isFullPageStaticAd == true -> {
                val view = View.inflate(context, R.layout.full_page_static_ad, this)
                FullPageStaticAdViewHolder(view).bind(item, section, flipboardAd)
            }

            flipboardAd?.isFullPagePromotedItemAd == true -> {
                val view = View.inflate(context, R.layout.full_page_promoted_item_ad, this)
                FullPagePromotedItemViewHolder(view).bind(section, flipboardAd)
            }

            flipboardAd?.isFullPageWebAd == true -> {
                val view = View.inflate(context, R.layout.full_page_web_ad, this)
                val holder = FullPageWebAdViewHolder(view)
                adViewHolder = holder
                holder.bind(section, flipboardAd)
                (context as? FragmentActivity)?.apply {
                    visibleLiveData.observe(this, SetItemObserver)
                }
            }

            flipboardAd?.isFullPagePromotedVideoAd == true -> {
                val videoInfo = flipboardAd.video_info
                // Only the exact orientation "vertical" selects the vertical layout on black with
                // the flag true; any other value, including missing video_info, uses the other
                // layout with false.
                if (videoInfo?.orientation == "vertical") {
                    setBackgroundColor(Color.BLACK)
                    val view = View.inflate(context, R.layout.full_page_promoted_video_ad_vertical, this)
                    val holder = FullPagePromotedVideoAdViewHolder(view, true)
                    adViewHolder = holder
                    holder.bind(item, section, flipboardAd)
                } else {
                    val view = View.inflate(context, R.layout.full_page_promoted_video_ad_view, this)
                    val holder = FullPagePromotedVideoAdViewHolder(view, false)
                    adViewHolder = holder
                    holder.bind(item, section, flipboardAd)
                }
                val videoUrl = flipboardAd.video_info?.url
                // Without a non-blank URL, no observer is attached, so visibility changes never
                // load or release this video.
                if (!videoUrl.isNullOrBlank()) {
                    (context as? FragmentActivity)?.apply {
                        val observer = object : androidx.lifecycle.Observer<Boolean> {
                            override fun onChanged(isVisible: Boolean) {
                                // The cast relies on adViewHolder having been set to this holder
                                // type just above in the same branch. On false, audio focus is
                                // given up after the video is released.
                                if (isVisible == true) {
                                    (adViewHolder as FullPagePromotedVideoAdViewHolder).loadVideoFile(videoUrl)
                                } else {
                                    (adViewHolder as FullPagePromotedVideoAdViewHolder).releaseVideo()
                                    getAudioControl().abandonFocus(context)
                                }
                            }
                        }
                        videoAdObserver = observer
                        visibleLiveData.observe(this, observer)
                    }
                }
            }

            // Same flow as the branch above, using the new video holder type and its own layouts.
            flipboardAd?.isFullPagePromotedVideoNewAd == true -> {
                val videoInfo = flipboardAd.video_info
                if (videoInfo?.orientation == "vertical") {

                    setBackgroundColor(Color.BLACK)
                    val view = View.inflate(context, R.layout.full_page_promoted_video_ad_new_vertical, this)
                    val holder = FullPagePromotedVideoNewAdViewHolder(view, true)
                    adViewHolder = holder
                    holder.bind(item, section, flipboardAd)
                } else {
                    val view = View.inflate(context, R.layout.full_page_promoted_video_ad_new_view, this)
                    val holder = FullPagePromotedVideoNewAdViewHolder(view, false)
                    adViewHolder = holder
                    holder.bind(item, section, flipboardAd)
                }
                val videoUrl = flipboardAd.video_info?.url
                if (!videoUrl.isNullOrBlank()) {
                    (context as? FragmentActivity)?.apply {
                        val observer = object : androidx.lifecycle.Observer<Boolean> {
                            override fun onChanged(isVisible: Boolean) {
                                // True loads the video from videoUrl, and false releases it and
                                // abandons audio focus, exactly as for the older video holder.
                                if (isVisible == true) {
                                    (adViewHolder as FullPagePromotedVideoNewAdViewHolder).loadVideoFile(videoUrl)
                                } else {
                                    (adViewHolder as FullPagePromotedVideoNewAdViewHolder).releaseVideo()
                                    getAudioControl().abandonFocus(context)
                                }
                            }
                        }
                        videoAdObserver = observer
                        visibleLiveData.observe(this, observer)
                    }
                }
            }
        }

    }

    /**
     * False when no FlippingContainer ancestor was found on attach.
     */
    private val isFlippingVisible: Boolean
        get() = flippingContainer?.isVisible() ?: false

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        flippingContainer = AndroidUtil.getParentOfType(this, FlippingContainer::class.java)
        // On the first attach, bind has already registered this observer with the same activity,
        // so LiveData ignores the repeat. After a detach, it is added fresh and immediately
        // receives the last visibility value, for example true, which loads the video again.
        videoAdObserver?.let { observer -> (context as? FragmentActivity)?.let { visibleLiveData.observe(it, observer) } }
        flippingContainer?.apply {
            markPending()
            addVisibilityListener(visibilityChangedListener)
            // App-wide observers are only added inside the container check, matching
            // onDetachedFromWindow, which removes them under the same check.
            AppStateHelper.getInstance().addObserver(appStateObserver)
            AppFragmentStateHelper.getInstance().addObserver(appFragmentObserver)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops video callbacks while detached; visibleLiveData keeps its last value for the next
        // attach.
        videoAdObserver?.let { visibleLiveData.removeObserver(it) }
        flippingContainer?.apply {
            removeVisibilityListener(visibilityChangedListener)
            AppStateHelper.getInstance().removeObserver(appStateObserver)
            AppFragmentStateHelper.getInstance().removeObserver(appFragmentObserver)
        }
    }

    override fun getItem(): FeedItem? {
        return feedItem
    }

    /**
     * No direction is ever selectable on a full-page ad.
     */
    override fun isItemSelectable(direction: Int): Boolean {
        return false
    }

    override fun setPagebox(pagebox: SidebarGroup) {

    }

    override fun setActionClickListener(direction: Int, onClickListener: OnClickListener) {

    }

    /**
     * Forwards the container's visibility directly, without the isFlippingVisible check the other
     * two observers apply.
     */
    private class VisibilityChangedListener(private val adItemView: FullPageAdItemView) : FlippingContainer.OnVisibilityChangedListener {
        override fun onVisibilityChanged(isVisible: Boolean) {
            adItemView.visibleLiveData.value = isVisible
        }
    }

    /**
     * For current item visible when switch to other fragment
     */
    private class AppFragmentObserver(private val adItemView: FullPageAdItemView) : Observer<AppFragmentStateHelper, AppFragmentStateHelper.Message, Fragment> {
        override fun onStateChanged(helper: AppFragmentStateHelper, message: AppFragmentStateHelper.Message, fragment: Fragment) {
            // Only the page currently shown in its container reacts, and only to section
            // fragments; other fragments and other messages leave the value unchanged.
            if (adItemView.isFlippingVisible) {
                if (fragment is SectionFragment || fragment is SectionViewFragment) {
                    if (message == AppFragmentStateHelper.Message.INVISIBLE) {
                        adItemView.visibleLiveData.value = false
                    } else if (message == AppFragmentStateHelper.Message.VISIBLE) {
                        adItemView.visibleLiveData.value = true
                    }
                }
            }
        }
    }

    /**
     * For current item visible when got Backgrounded and Foregrounded
     */
    private class AppStateObserver(private val adItemView: FullPageAdItemView) : Observer<AppStateHelper, AppStateHelper.Message, Activity> {
        override fun onStateChanged(helper: AppStateHelper, message: AppStateHelper.Message, activity: Activity) {
            if (adItemView.isFlippingVisible) {
                // Backgrounding posts false, which releases a playing video ad; foregrounding
                // posts true, which loads it again from its URL.
                if (message === AppStateHelper.Message.BACKGROUNDED) {
                    adItemView.visibleLiveData.value = false
                } else if (message === AppStateHelper.Message.FOREGROUNDED) {
                    adItemView.visibleLiveData.value = true
                }
            }
        }
    }

    private object SetItemObserver : androidx.lifecycle.Observer<Boolean> {
        override fun onChanged(isVisible: Boolean) {
            if (isVisible == true) {

            } else {
            }
        }
    }
}
