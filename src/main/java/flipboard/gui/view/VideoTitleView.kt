/*
 * A title-bar overlay for the video player controller, with back, title, clap and share buttons
 * and a clock, shown mainly in full screen. The controller must call attach first, because later
 * state and click handlers dereference the stored ControlWrapper. Player-state, play-state, lock
 * and visibility callbacks then toggle this view and fit its layout to the activity's requested
 * orientation. Outside code supplies click behaviour through the two callback properties, whose
 * setters wire listeners onto views inflated in init.
 */
package flipboard.gui.view

import android.content.Context
import android.content.pm.ActivityInfo
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.bytedance.applog.tracker.Tracker
import com.dueeeke.videoplayer.controller.ControlWrapper
import com.dueeeke.videoplayer.controller.IControlComponent
import com.dueeeke.videoplayer.util.PlayerUtils

import flipboard.cn.R
import flipboard.toolbox.AndroidUtil
import flipboard.util.makeGone
import flipboard.util.makeVisible
import flipboard.util.setMarginLeft
import flipboard.util.setMarginRight

class VideoTitleView(context: Context) : FrameLayout(context), IControlComponent {

    /**
     * Set by attach; every later use force-unwraps it.
     */
    private var controlWrapper: ControlWrapper? = null
    var titleContainer: LinearLayout? = null
    var backView: View? = null
    var titleView: TextView? = null
    var likeView: View? = null
    var clapIcon: View? = null
    var shareView: View? = null
    var timeView: TextView? = null
    var statusBarHeightView: View? = null

    /**
     * The listener is installed only when a value is assigned, and it reads the property at click
     * time, so reassigning swaps behaviour and null leaves a listener that only tracks the click.
     */
    var likeClickCallback: (() -> Unit)? = null
        set(value) {
            field = value
            likeView?.setOnClickListener {
                Tracker.onClick(it)
                this.likeClickCallback?.invoke()
            }
        }

    /**
     * Before running the callback, a full-screen player is returned to portrait and leaves full
     * screen, so the share action happens in normal layout.
     */
    var shareClickCallback: (() -> Unit)? = null
        set(value) {
            field = value
            shareView?.setOnClickListener {
                Tracker.onClick(it)
                PlayerUtils.scanForActivity(context)?.run {
                    if (controlWrapper!!.isFullScreen) {
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        controlWrapper!!.stopFullScreen()
                    }
                }
                this.shareClickCallback?.invoke()
            }
        }

    init {
        // Hidden until a full-screen player state or a visibility callback shows it.
        visibility = View.GONE
        // Attaching to this view lets the following findViewById calls locate the inflated
        // children.
        LayoutInflater.from(context).inflate(R.layout.dkplayer_my_layout_title_view, this, true)
        titleContainer = findViewById(R.id.title_container)
        backView = findViewById<View>(R.id.fl_back)?.apply {
            // Outside full screen this click is only tracked and does nothing else.
            setOnClickListener {
                Tracker.onClick(it)
                PlayerUtils.scanForActivity(this@VideoTitleView.context)?.run {
                    if (controlWrapper!!.isFullScreen) {
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        controlWrapper!!.stopFullScreen()
                    }
                }
            }
        }
        titleView = findViewById(R.id.tv_title)
        likeView = findViewById(R.id.fl_clap)
        clapIcon = findViewById(R.id.iv_clap)
        shareView = findViewById(R.id.fl_share)
        timeView = findViewById(R.id.tv_time)
        statusBarHeightView = findViewById(R.id.satusBarHeightView)
    }

    override fun attach(controlWrapper: ControlWrapper) {
        this.controlWrapper = controlWrapper
    }

    override fun getView(): View {
        return this
    }

    /**
     * Unlocking shows the bar and refreshes the clock, so the time is current when it reappears.
     */
    override fun onLockStateChanged(isLocked: Boolean) {
        if (isLocked) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
            timeView?.text = PlayerUtils.getCurrentSystemTime()
        }
    }

    override fun onPlayerStateChanged(playerState: Int) {
        when (playerState) {
            // full-screen player state
            11 -> {
                // Entering full screen shows the bar only if the controller is currently showing
                // and not locked.
                if (controlWrapper!!.isShowing && !controlWrapper!!.isLocked) {
                    visibility = View.VISIBLE
                }
                titleView?.run {
                    isSelected = true
                }
                PlayerUtils.scanForActivity(context)?.run {
                    // Portrait full screen hides the clock, removes side margins and shows the
                    // status-bar spacer; either landscape uses 40dp margins, shows the refreshed
                    // clock and hides the spacer. Any other orientation leaves the layout as it
                    // was.
                    when (requestedOrientation) {
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT -> {
                            timeView?.makeGone()
                            backView?.setMarginLeft(AndroidUtil.dpToPx(context, 0f))
                            shareView?.setMarginRight(AndroidUtil.dpToPx(context, 0f))
                            statusBarHeightView?.makeVisible()
                        }
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE -> {
                            timeView?.makeVisible()
                            timeView?.text = PlayerUtils.getCurrentSystemTime()
                            backView?.setMarginLeft(AndroidUtil.dpToPx(context, 40f))
                            shareView?.setMarginRight(AndroidUtil.dpToPx(context, 40f))
                            statusBarHeightView?.makeGone()
                        }
                    }
                }
            }
            else -> {
                // Any other player state hides the bar and clears the title's selected state.
                visibility = View.GONE
                titleView?.run {
                    isSelected = false
                }
            }
        }
    }

    override fun onPlayStateChanged(playState: Int) {
        // play states in which the title bar is hidden
        when (playState) {
            -1, 0, 1, 2, 5, 8 -> visibility = View.GONE
        }
    }

    /**
     * Playback progress does not affect this view.
     */
    override fun setProgress(duration: Int, position: Int) {

    }

    override fun onVisibilityChanged(isVisible: Boolean, anim: Animation?) {
        // Show and hide requests from the controller are ignored outside full screen.
        if (!controlWrapper!!.isFullScreen) return

        if (isVisible) {
            // Acting only on a real change keeps the animation from replaying when the view is
            // already in the requested state.
            if (visibility == View.GONE) {
                timeView?.text = PlayerUtils.getCurrentSystemTime()
                visibility = View.VISIBLE
                anim?.run { startAnimation(this) }
            }
        } else {
            if (visibility == View.VISIBLE) {
                visibility = View.GONE
                anim?.run { startAnimation(this) }
            }
        }
    }

    /**
     * Does nothing if the layout lacks the title view.
     */
    fun setTitle(title: String) {
        titleView?.run {
            text = title
        }
    }

    /**
     * Selection is applied to the clap icon, not to the clickable container.
     */
    fun setClapSelected(selected: Boolean) {
        clapIcon?.isSelected = selected
    }

}
