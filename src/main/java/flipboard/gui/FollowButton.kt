/*
 * Shows a follow or an unfollow control for one feed link and turns taps on it into follow changes
 * for the current user. Subclasses supply the two child views in initViews, which each constructor
 * calls before click handlers are attached. setSectionLink or setSection binds the link and shows
 * the view that matches the user's follow state. While the button is attached, onAttachedToWindow
 * keeps it in step with user bus events. A follow request is sent at once, but an unfollow waits
 * for a confirmation dialog, and a profile link tapped without an account gets a login prompt
 * instead.
 */
package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout

import androidx.fragment.app.DialogFragment

import com.bytedance.applog.tracker.Tracker

import flipboard.activities.FlipboardActivity
import flipboard.cn.R
import flipboard.gui.dialog.FLAlertDialogFragment
import flipboard.gui.dialog.FLDialogAdapter
import flipboard.model.FeedSectionLink
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.User
import flipboard.toolbox.Format
import flipboard.toolbox.rx.BindTransformer
import flipboard.util.ActivityUtil
import flipboard.util.FlipboardUtil
import flipboard.util.Log

import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

/**
 * A button that initiates a follow/unfollow action.
 */
abstract class FollowButton : FrameLayout {

    /**
     * The link the button acts on. While it is null, taps still notify the click and state
     * listeners but never change any follow state. Its isFollowingAuthor flag is set before any
     * server result and is undone on SYNC_FAILED.
     */
    internal var sectionLink: FeedSectionLink? = null
    /**
     * Held here instead of on the FrameLayout because setOnClickListener is overridden. It is
     * invoked after either child view's follow action, with this button as the view, and is
     * cleared on detach.
     */
    internal var onClickListener: View.OnClickListener? = null
    val logger = Log.create("FollowButton", FlipboardUtil.isCdnLogEnabled())

    /**
     * A set, so adding the same listener twice notifies it once per tap. It is emptied on detach,
     * so listeners must be added again after the button is reattached.
     */
    private val stateListeners = mutableSetOf<OnFollowButtonStateChangedListener>()

    /**
     * Passed unchanged to the login, follow and unfollow calls. It is empty until setFrom is
     * called.
     */
    internal var from = ""

    constructor(context: Context) : super(context) {
        initListeners(context)
    }

    constructor(context: Context, attr: AttributeSet) : super(context, attr) {
        initListeners(context)
    }

    abstract fun initViews(context: Context)

    abstract val followView: View
    abstract val followingView: View

    fun setInverted(inverted: Boolean) {}

    private fun setFollowing(following: Boolean) {
        // Profile links need a Flipboard account. For a user without one, the method shows the
        // login dialog and returns before isFollowingAuthor or any section is touched. The cast
        // requires the button to sit in a FlipboardActivity.
        if ("profile" == sectionLink?.feedType) {
            if (FlipboardManager.instance.user.hasNoFlipboardAccount()) {
                val activity = context as FlipboardActivity
                val dialogFragment = FLAlertDialogFragment()
                dialogFragment.setTitleRes(R.string.login_alert_title)
                dialogFragment.setMessageRes(R.string.login_alert_follow_item_msg_format)
                dialogFragment.setPositiveTextRes(R.string.ok_button)
                dialogFragment.setNegativeTextRes(R.string.cancel_button)
                dialogFragment.setResponse(object : FLDialogAdapter() {
                    override fun onPositiveClicked(dialog: DialogFragment) {
                        ActivityUtil.openLogin(activity, from)
                    }
                })
                dialogFragment.show(activity.supportFragmentManager, "login")
                return
            }
        }
        // Uses the user's existing Section with the same remote id if there is one; otherwise it
        // builds one from the link, so the follow and unfollow calls always get a section.
        var section = FlipboardManager.instance.user.findSectionByRemoteId(sectionLink?.remoteid)
        if (section == null) {
            section = Section(sectionLink)
        }

        // set the temporary sectionLink follow state
        sectionLink?.isFollowingAuthor = following
        if (following) {
            logger.info("setFollowing ${section?.title};remoteId=${section?.remoteId};following=$following")
            FlipboardManager.instance.user.followSectionAsync(section, true, true, true, from)
        } else {
            // The dialog returns at once, so addTransientSection runs before the user answers, and
            // isFollowingAuthor is already false even if the user then cancels.
            sectionLink?.let { confirmUnfollow(section, it) }
            FlipboardManager.instance.user.addTransientSection(section)
        }
    }

    fun setFollowGravity(center: Boolean) {
        val followView = followView
        (followView.layoutParams as FrameLayout.LayoutParams).gravity = if (center) Gravity.CENTER else Gravity.RIGHT or Gravity.CENTER
        // Setting the same params object again is what makes the new gravity take effect through a
        // relayout; changing the field alone would not.
        followView.layoutParams = followView.layoutParams
    }

    /**
     * Only the positive button unfollows, by the section's remote id. Cancelling leaves the
     * transient section and the false isFollowingAuthor that setFollowing already set. The link's
     * title is formatted into the message.
     */
    fun confirmUnfollow(section: Section, link: FeedSectionLink) {
        val dialogFragment = FLAlertDialogFragment()
        dialogFragment.setTitleRes(R.string.remove_subscription_alert_title)
        dialogFragment.setMessage(Format.format(resources.getString(R.string.remove_subscription_alert_message), link.title))
        dialogFragment.setPositiveTextRes(R.string.unfollow_button)
        dialogFragment.setNegativeTextRes(R.string.cancel_button)
        dialogFragment.setResponse(object : FLDialogAdapter() {
            override fun onPositiveClicked(dialog: DialogFragment) {
                FlipboardManager.instance.user.unfollowSectionAsync(section.remoteId, true, from, null)
            }
        })
        dialogFragment.showDialog(context as FlipboardActivity, "unfollow_confirmation")
    }

    /**
     * initViews must run first because the handlers attach to the views that subclasses create
     * there. On each tap the order is follow action, then the external click listener, then the
     * state listeners with the new state. The listeners are notified even when a login dialog was
     * shown instead of a change.
     */
    fun initListeners(context: Context) {
        initViews(context)
        followView.setOnClickListener {
            Tracker.onClick(it)
            if (sectionLink != null) {
                setFollowing(true)
            }
            onClickListener?.onClick(this@FollowButton)
            stateListeners.forEach { listener: OnFollowButtonStateChangedListener ->
                listener.onFollowStateChanged(true)
            }
        }
        followingView.setOnClickListener {
            Tracker.onClick(it)
            if (sectionLink != null) {
                setFollowing(false)
            }
            onClickListener?.onClick(this@FollowButton)
            stateListeners.forEach { listener: OnFollowButtonStateChangedListener ->
                listener.onFollowStateChanged(false)
            }
        }
    }

    /**
     * followView wins if both views are visible; if neither is VISIBLE, nothing happens.
     */
    fun clickVisibleButton() {
        val followView = followView
        val followingView = followingView
        if (followView.visibility == View.VISIBLE) {
            followView.performClick()
        } else if (followingView.visibility == View.VISIBLE) {
            followingView.performClick()
        }
    }

    /**
     * Fades out the view that does not match isFollowing and then fades in the one that does. With
     * animate, the fade-out runs from 0 to 100 ms and the fade-in from 100 to 200 ms; without it,
     * both last 0 ms. Visibility and clickability change only in onAnimationEnd. For example,
     * isFollowing=true makes followView GONE and not clickable, and followingView VISIBLE and
     * clickable.
     */
    fun updateState(isFollowing: Boolean, animate: Boolean) {
        val followingView = followingView
        val followView = followView
        val inVisibleView = if (!isFollowing) followingView else followView
        val visibleView = if (isFollowing) followingView else followView
        val animationDuration = if (animate) 100 else 0
        AlphaAnimation(1f, 0f).apply {
            duration = animationDuration.toLong()
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                    inVisibleView.visibility = GONE
                    inVisibleView.isClickable = false
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }
            })
        }.also {
            inVisibleView.startAnimation(it)
        }

        AlphaAnimation(0f, 1f).apply {
            duration = animationDuration.toLong()
            // The start offset holds back the fade-in until the fade-out has ended, so the two
            // views never fade at the same time.
            startOffset = animationDuration.toLong()
            setAnimationListener(object : Animation.AnimationListener{
                override fun onAnimationStart(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                    visibleView.visibility = VISIBLE
                    visibleView.isClickable = true
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }

            })
        }.also {
            visibleView.startAnimation(it)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Re-syncs on attach without animation, since the follow state may have changed while the
        // button was detached.
        val link = sectionLink
        if (link != null) {
            val isFollowing = FlipboardManager.instance.user.isLinkFollowed(link)
            updateState(isFollowing, false)
        }

        // Skipped in layout editor previews. bindView ties the subscription to this view, and
        // events are handled on the main thread.
        if (!isInEditMode) {
            FlipboardManager.instance.user.userBus
                    .events(User.Message.SECTION_ADDED, User.Message.SECTION_REMOVED, User.Message.FOLLOWING_CHANGED, User.Message.SYNC_FAILED)
                    .compose(BindTransformer.bindView<User.UserEvent>(this))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(Action1<User.UserEvent> { event: User.UserEvent ->
                        val section: Section? = event.section
                        when (event.message) {
                            User.Message.SYNC_FAILED -> {
                                // A failed sync for this link undoes the flip that setFollowing
                                // made to isFollowingAuthor, copies the result to the section's
                                // tocSection and shows a failure toast. The return skips the
                                // updateState below for this event.
                                if (section != null && section.remoteId == sectionLink?.remoteid) {
                                    sectionLink?.let {
                                        it.isFollowingAuthor = !it.isFollowingAuthor
                                        section.tocSection.isFollowingAuthor = it.isFollowingAuthor
                                        FLToast.showFailureToast(context as FlipboardActivity, resources.getString(R.string.generic_social_error_message_generic))
                                    }
                                }
                                return@Action1
                            }
                            else -> {
                            }
                        }

                        // For added, removed and changed events about this link, the visible view
                        // follows section.isFollowed without animation.
                        if (section != null && section.isSection(sectionLink)) {
                            updateState(section.isFollowed, false)
                        }
                    }
                    ).subscribe({
                        // do nothing
                    }, {
                        // do nothing
                    })
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The bus subscription is left to bindView; only the listeners held here are dropped.
        stateListeners.clear()
        onClickListener = null
    }

    fun setSectionLink(sectionLink: FeedSectionLink) {
        this.sectionLink = sectionLink
        val following = FlipboardManager.instance.user.isLinkFollowed(sectionLink)
        logger.info("setSectionLink sectionLink=$sectionLink;following=$following")
        updateState(following, false)
    }

    fun addStateListener(listener: OnFollowButtonStateChangedListener) {
        stateListeners.add(listener)
    }

    fun setFrom(from: String) {
        this.from = from
    }

    /**
     * A null argument is ignored, so a listener set earlier stays until detach.
     */
    override fun setOnClickListener(onClickListener: View.OnClickListener?) {
        if (onClickListener != null) {
            this.onClickListener = onClickListener
        }
    }

    fun setSection(section: Section) {
        // Wraps the section in a link with the section's own feed type.
        setSectionLink(FeedSectionLink(section, section.feedType))
    }
}
