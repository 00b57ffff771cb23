/*
 * Shows the detail page of one sharp tag. It reads the tag name and navigation source from its
 * arguments and builds a one-tab pager holding a SharpTagsDetailListFragment. It then fetches the
 * tag from FlapClient and fills the header, the horizontal hashtag strip and the publish buttons.
 * The list fragment reports scrolling and toolbar visibility back through callbacks, and these
 * drive the toolbar title and the slide of the publish button. EventBus registration lasts only as
 * long as the fragment's view, from onViewCreated to onDestroyView.
 */
package flipboard.gui.sharptags

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.bytedance.applog.tracker.Tracker
import com.flyco.tablayout.SlidingTabLayout
import com.mivotro.newton.animation.AnimatorBuilder

import flipboard.activities.FlipboardActivity
import flipboard.activities.FlipboardPageFragment
import flipboard.app.ActivityLifecycleMonitor
import flipboard.app.R
import flipboard.event.FollowHashTagInterface
import flipboard.event.FollowUserInterface
import flipboard.event.RefreshCircleDetailListEvent
import flipboard.event.SkipCircleDetailAllListEvent
import flipboard.gui.sharptags.adapter.SharpTagsHashTagsAdapter
import flipboard.gui.view.CanNotSwipeRecyclerView
import flipboard.model.SharpTag
import flipboard.model.SharpTagStatusResponse
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.toolbox.rx.ObserverAdapter
import flipboard.util.ActivityUtil
import flipboard.util.BindPhoneNumManager
import flipboard.util.PermissionManager
import flipboard.util.UsageEventUtils
import flipboard.util.hasItems
import flipboard.util.hide
import flipboard.util.show
import flipboard.util.showMuteDialog
import flipboard.util.showToast
import flipboard.util.share.SocialShareHelper

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SharpTagsDetailFragment : FlipboardPageFragment(), FollowHashTagInterface, FollowUserInterface {

    private var currentPage = 0
    /**
     * These flags are set in the animator's start callback and cleared in its end callback.
     * animatePublishButton reads them so a second request of the same kind does not start a second
     * animation.
     */
    private var showAnimating = false
    private var hideAnimating = false
    /**
     * Set only by the response in loadSharpTagData. Any handler that reads it before the response
     * arrives must check isInitialized first.
     */
    lateinit var sharpTag: SharpTag
    private var pagerAdapter: FragmentPagerAdapter? = null
    private var showAnimator: Animator? = null
    private var hideAnimator: Animator? = null
    /**
     * Read from the arguments in onCreateView, so it is empty until then. It is also empty when
     * the argument is absent.
     */
    var sharpTagName: String = ""
        private set
    var navFrom: String = ""
        private set
    /**
     * Flips only when a slide animation ends, not when it starts.
     */
    private var publishVisible = true
    private val interpolator by lazy { LinearInterpolator() }
    /**
     * These three flags choose which publish entries bindActionButtons shows. While useDefaultTabs
     * is true, hasPosts and isCreator are not consulted.
     */
    private var useDefaultTabs = true
    private var hasPosts = true
    private var isCreator = true

    /**
     * Fetches the tag once and fills the header, the hashtag strip and the action buttons from the
     * single SharpTagStatusResponse it receives.
     */
    private fun loadSharpTagData() {
        FlapClient.getSharpTagDetail(sharpTagName).subscribe(object : ObserverAdapter<SharpTagStatusResponse>() {
            override fun onNext(resultSharpTagStatus: SharpTagStatusResponse) {
                // The tag is stored even when the view is gone; in that case only the view updates
                // are skipped.
                sharpTag = resultSharpTagStatus.sharptag
                if (this@SharpTagsDetailFragment.view == null) return
                requireView().findViewById<TextView>(R.id.tv_tool_name).text = sharpTag.name
                requireView().findViewById<TextView>(R.id.tv_title).text = sharpTag.name
                // The description row is only ever made visible here. A null description leaves
                // the row as the layout defines it.
                if (sharpTag.description != null) {
                    requireView().findViewById<TextView>(R.id.tv_description).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_description).text = sharpTag.description
                }
                requireView().findViewById<TextView>(R.id.tv_post_num).text = sharpTag.postCount.toString()
                // The strip is hidden first and shown again only for a non-empty list, so a tag
                // without hashtags shows no empty row.
                requireView().findViewById<CanNotSwipeRecyclerView>(R.id.recyclerView).visibility = View.GONE
                val hashTags = sharpTag.hashtags
                if (!hashTags.isNullOrEmpty()) {
                    requireView().findViewById<CanNotSwipeRecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                    // Items are replaced, so the adapter holds only what this load delivered.
                    hashtagsAdapter.getItems().clear()
                    hashtagsAdapter.getItems().addAll(sharpTag.hashtags!!)
                    hashtagsAdapter.notifyDataSetChanged()
                }
                // Buttons are bound only after sharpTag is set, because their click handlers read
                // sharpTag.hashtags.
                bindActionButtons()
                UsageEventUtils.logSharpTagEnter(sharpTag.name, navFrom)
            }

            // Errors are only logged. The header keeps its layout defaults and the publish buttons
            // stay unbound.
            override fun onError(e: Throwable?) {
                super.onError(e)
                e?.printStackTrace()
            }
        })
    }

    /**
     * Builds the pager's single tab and wires its callbacks back into this fragment.
     */
    private fun initViewPager() {
        val allTab = SharpTagsDetailListFragment.newInstance(sharpTagName, navFrom, "SharpTagsDetailNewListFragment", true)
        allTab.toolbarVisibilityListener = { visible -> animatePublishButton(visible) }
        allTab.scrollCallback = {
            updateTitleVisibility()
        }
        // The list is cleared first so a repeated call leaves exactly one tab. fragmentList and
        // titleList must stay the same length, because getPageTitle indexes titleList by pager
        // position.
        fragmentList.clear()
        fragmentList.add(allTab)
        pagerAdapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getCount(): Int {
                return fragmentList.size
            }

            override fun getItem(position: Int): Fragment {
                return fragmentList[position]
            }

            override fun getPageTitle(position: Int): CharSequence {
                return titleList[position]
            }
        }
        // The adapter is set before setViewPager because the tab layout builds its tabs from the
        // pager's adapter.
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = pagerAdapter
        requireView().findViewById<SlidingTabLayout>(R.id.tab_layout).setViewPager(requireView().findViewById<ViewPager>(R.id.viewPager))
    }

    /**
     * Shows the toolbar icon and name only once the header has scrolled off. For example, a header
     * whose visible rect starts 120px down the screen hides them. Once the header is fully
     * scrolled out, the rect check fails and they show.
     */
    private fun updateTitleVisibility() {
        val scrollBounds = Rect()
        // getGlobalVisibleRect returns false when no part of the header is on screen. A missing
        // header also counts as not visible.
        val longDescVisible = requireView().findViewById<LinearLayout>(R.id.ll_header)?.getGlobalVisibleRect(scrollBounds) ?: false
        if (scrollBounds.top > 0 && longDescVisible) {
            requireView().findViewById<ImageView>(R.id.iv_sharp_tag).hide()
            requireView().findViewById<TextView>(R.id.tv_tool_name).hide()
        } else {
            requireView().findViewById<ImageView>(R.id.iv_sharp_tag).show()
            requireView().findViewById<TextView>(R.id.tv_tool_name).show()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun bindActionButtons() {
        // 添加发帖按钮
        if (useDefaultTabs) {
            requireView().findViewById<FrameLayout>(R.id.fl_publish_entry)?.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_publish_post)?.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_publish_picture)?.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_publish_video)?.visibility = View.VISIBLE
        } else {
            // A tag with posts viewed by a non-creator offers only picture publishing. A creator
            // of a tag with no posts gets only the text post entry. The other two combinations
            // leave the visibilities unchanged.
            if (hasPosts && !isCreator) {
                requireView().findViewById<FrameLayout>(R.id.fl_publish_entry)?.visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_publish_post)?.visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_publish_picture)?.visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_publish_video)?.visibility = View.GONE
            } else if (!hasPosts && isCreator) {
                requireView().findViewById<FrameLayout>(R.id.fl_publish_entry)?.visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_publish_post)?.visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_publish_picture)?.visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_publish_video)?.visibility = View.GONE
            }
        }
        // 遮罩层初始化时隐藏
        requireView().findViewById<FrameLayout>(R.id.fl_publish_mask)?.hide()
        requireView().findViewById<TextView>(R.id.tv_publish)?.show()
        // The checks run in order: account, phone binding, then NOPOST_SETTING. Each earlier check
        // can return before the later ones run.
        requireView().findViewById<TextView>(R.id.tv_publish)?.setOnClickListener {
            Tracker.onClick(it)
            // Without a flipboard account, the button opens the login screen instead of the
            // publish menu.
            if (hasNoFlipboardAccount) {
                ActivityUtil.openLogin(context, "sharptag_${sharpTagName}", false)
                return@setOnClickListener
            }
            // A true result ends the click here without opening the publish menu.
            if (BindPhoneNumManager.needBindNewPhoneNum(this.activity as FlipboardActivity)) {
                return@setOnClickListener
            }

            // When NOPOST_SETTING's expiredAt is earlier than now, the mask with the publish
            // entries opens and the button hides. A later expiredAt shows the mute dialog with
            // that time instead.
            var noPost = PermissionManager.permissionData.instance.permission.NOPOST_SETTING
            if (noPost != null) {
                if (noPost.expiredAt < System.currentTimeMillis()) {
                    requireView().findViewById<FrameLayout>(R.id.fl_publish_mask)?.show()
                    requireView().findViewById<TextView>(R.id.tv_publish)?.hide()
                } else {
                    showMuteDialog(this.activity as FlipboardActivity, noPost.expiredAt, true)
                }
            }
        }
        // Cancel, a touch on the mask and each publish entry all restore the same pair of states:
        // mask hidden and publish button shown.
        requireView().findViewById<RelativeLayout>(R.id.rl_publish_cancel)?.setOnClickListener {
            Tracker.onClick(it)
            requireView().findViewById<FrameLayout>(R.id.fl_publish_mask)?.hide()
            requireView().findViewById<TextView>(R.id.tv_publish)?.show()
        }
        // Returning true consumes every touch on the mask, so the views beneath it receive none
        // while it is open.
        requireView().findViewById<FrameLayout>(R.id.fl_publish_mask)?.setOnTouchListener { _, _ ->
            requireView().findViewById<FrameLayout>(R.id.fl_publish_mask)?.hide()
            requireView().findViewById<TextView>(R.id.tv_publish)?.show()
            true
        }
        requireView().findViewById<TextView>(R.id.tv_publish_post).let { view ->
            view?.setOnClickListener {
                Tracker.onClick(it)
                requireView().findViewById<FrameLayout>(R.id.fl_publish_mask)?.hide()
                requireView().findViewById<TextView>(R.id.tv_publish)?.show()

                // The tag's first hashtag, if there is one, is passed along. It is null when the
                // tag has no hashtags.
                ActivityUtil.openPublishingDynamics(context, sharpTag.hashtags?.firstOrNull(), false, false, null, "circle_post_btn", sharpTagName, "sharptag_${sharpTagName}")
            }
        }
        requireView().findViewById<TextView>(R.id.tv_publish_picture).let { view ->
            view?.setOnClickListener {
                Tracker.onClick(it)
                (activity as FlipboardActivity).requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe { hasPermission ->
                    if (hasPermission) {
                        requireView().findViewById<FrameLayout>(R.id.fl_publish_mask)?.hide()
                        requireView().findViewById<TextView>(R.id.tv_publish)?.show()
                        ActivityUtil.openPublishingPicture(context, "circle_post_btn", sharpTag.hashtags?.firstOrNull(), sharpTagName, "sharptag_${sharpTagName}")
                    } else {
                        showToast(activity as FlipboardActivity, "请开启存储权限")
                    }
                }
            }
        }
        requireView().findViewById<TextView>(R.id.tv_publish_video).let { view ->
            view?.setOnClickListener {
                Tracker.onClick(it)
                (activity as FlipboardActivity).requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe { hasPermission ->
                    if (hasPermission) {
                        requireView().findViewById<FrameLayout>(R.id.fl_publish_mask)?.hide()
                        requireView().findViewById<TextView>(R.id.tv_publish)?.show()
                        ActivityUtil.openPublishingVideo(context, "circle_post_btn", sharpTag.hashtags?.firstOrNull(), sharpTagName, "sharptag_${sharpTagName}")
                    } else {
                        showToast(activity as FlipboardActivity, "请开启存储权限")
                    }
                }
            }
        }
    }

    /**
     * Slides the publish button along X by its own width over 200ms. For example, a 160px-wide
     * button moves from 0 to 160 to hide and from 160 back to 0 to show. A show request during a
     * running hide is ignored, because publishVisible is still true until the hide ends.
     */
    private fun animatePublishButton(visible: Boolean) {
        if (!visible) {
            if (publishVisible && !hideAnimating) {
                hideAnimator = AnimatorBuilder.create().setView(requireView().findViewById<TextView>(R.id.tv_publish)).translateX(0F, requireView().findViewById<TextView>(R.id.tv_publish).width.toFloat()).setInterpolator(interpolator).setDuration(200).addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        hideAnimating = true
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        publishVisible = false
                        hideAnimating = false
                    }
                }).start().getAnimator()
            }
        } else {
            if (!publishVisible && !showAnimating) {
                showAnimator = AnimatorBuilder.create().setView(requireView().findViewById<TextView>(R.id.tv_publish)).translateX(requireView().findViewById<TextView>(R.id.tv_publish).width.toFloat(), 0F).setInterpolator(interpolator).setDuration(200).addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        showAnimating = true
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        publishVisible = true
                        showAnimating = false
                    }
                }).start().getAnimator()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // These keys must match the ones written by newInstance.
        sharpTagName = arguments?.getString("intent_sharp_tag") ?: ""
        navFrom = arguments?.getString("intent_nav_from") ?: ""
        // Inflated without a parent, so the root's layout params come from the fragment container
        // when it is attached.
        return inflater.inflate(flipboard.cn.R.layout.sharptags_detail_fragment_layout, null)
    }

    /**
     * Pairs with the register call in onViewCreated. This keeps requireView in the event handler
     * valid whenever an event can arrive.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        requireView().findViewById<FrameLayout>(R.id.fl_back).setOnClickListener {
            Tracker.onClick(it)
            // When this is the only live activity, the back button returns to the main screen
            // rather than finishing and leaving nothing behind. In every other case it finishes
            // the activity.
            if ((activity == null || activity is FlipboardActivity) && ActivityLifecycleMonitor.instance.activityCount == 1) {
                (activity as FlipboardActivity?)?.backToMain()
            } else {
                activity?.finish()
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = hashtagsAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<CanNotSwipeRecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Swipe-back is turned off while the hashtag strip is being dragged and turned on
                // again in every other scroll state. This lets a horizontal drag scroll the strip.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    (context as FlipboardActivity).setSwipeBackEnabled(false)
                } else {
                    (context as FlipboardActivity).setSwipeBackEnabled(true)
                }
            }
        })

        initViewPager()
        // The pager does not depend on the fetched tag, so it is built before the request starts.
        loadSharpTagData()
        requireView().findViewById<ImageView>(R.id.iv_share).setOnClickListener {
            Tracker.onClick(it)
            // This handler reads sharpTag, so a tap before loadSharpTagData has delivered a
            // result does nothing.
            if (!::sharpTag.isInitialized) return@setOnClickListener
            // The title is "#" plus the tag name. When the tag has hashtags, the first one's
            // displayName is appended after a fixed separator.
            var shareTitle = "#${sharpTag.name}"
            if (sharpTag.hashtags.hasItems()) {
                var topicName = sharpTag.hashtags?.get(0)?.displayName
                shareTitle = "#${sharpTag.name}" + "|来自" + topicName
            }
            var shareDes = "已有${sharpTag.postCount}次参与，快来看看吧~"
            // Falls back to a fixed icon when the creator has no image URL.
            var shareLogo = if (TextUtils.isEmpty(sharpTag.creatorObj?.imageUrl)) "http://cdn.example/app_icon.png" else sharpTag.creatorObj?.imageUrl
            // Built from sharpTagName taken from the arguments, percent-encoded by Uri.encode, not
            // from the fetched sharpTag.name.
            val shareUrl = "https://share.example/sharptag/" + Uri.encode(sharpTagName)
            SocialShareHelper.shareSharpTag(this.activity as FlipboardActivity, navFrom, shareTitle, shareDes, shareLogo, shareUrl, sharpTag.name)
        }
        requireView().findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                currentPage = position
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun skipCircleDetailAllList(skipCircleDetailAllListEvent: SkipCircleDetailAllListEvent?) {
        requireView().findViewById<ViewPager>(R.id.viewPager)?.currentItem = 0
        EventBus.getDefault().post(RefreshCircleDetailListEvent())
    }

    /**
     * True when the current user has no account stored under the "flipboard" key. This is read on
     * every publish tap.
     */
    private val hasNoFlipboardAccount: Boolean
        get() {
            val flipboardManager: FlipboardManager = FlipboardManager.instance
            return flipboardManager.user.getAccount("flipboard") == null
        }

    companion object {
        /**
         * Builds the fragment with the two argument keys read in onCreateView. The returned value
         * is never null, despite the nullable return type.
         */
        fun newInstance(sharpTag: String?, navFrom: String?): SharpTagsDetailFragment? {
            val fragment = SharpTagsDetailFragment()
            val bundle = Bundle()
            bundle.putString("intent_sharp_tag", sharpTag)
            bundle.putString("intent_nav_from", navFrom)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Declared after the companion object, but property initializers still run during
     * construction, before any lifecycle method uses them.
     */
    private val hashtagsAdapter = SharpTagsHashTagsAdapter()
    private val fragmentList = ArrayList<Fragment>()
    /**
     * Holds one title for the one tab built in initViewPager. A tab added there needs a matching
     * title here.
     */
    private val titleList: ArrayList<String> = arrayListOf("最新")
}
