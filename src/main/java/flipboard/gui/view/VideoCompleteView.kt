/*
 * A player control component that stays hidden until playback completes, then covers the player
 * with replay, like, share and exit-fullscreen actions. The player calls attach first, and every
 * click handler and state callback relies on the wrapper stored there. onPlayStateChanged decides
 * whether the view is visible. onPlayerStateChanged lays out the clock, status-bar spacer and exit
 * button for fullscreen portrait or landscape. The like and share actions are wired only when
 * their callback properties are assigned.
 */
package flipboard.gui.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.applog.tracker.Tracker
import com.dueeeke.videoplayer.controller.ControlWrapper
import com.dueeeke.videoplayer.controller.IControlComponent
import com.dueeeke.videoplayer.util.PlayerUtils
import flipboard.cn.R
import flipboard.toolbox.AndroidUtil
import flipboard.util.hide
import flipboard.util.setMarginStart
import flipboard.util.show

/**
 * 播放完成界面
 */
class VideoCompleteView(context: Context) : FrameLayout(context), IControlComponent {

    private var controlWrapper: ControlWrapper? = null

    private var likeView: View? = null
    private var shareView: View? = null
    private var fullScreenButton: ImageView? = null
    private var clapIconView: View? = null
    private var clapTextView: View? = null
    private var timeView: TextView? = null
    private var statusBarHeightView: View? = null

    /**
     * The setter runs only when a value is assigned after construction, by which time init has
     * found likeView. The listener reads the field when tapped, so a later assignment takes
     * effect, and assigning null leaves a listener that does nothing.
     */
    var likeClickCallback: (() -> Unit)? = null
        set(value) {
            field = value
            likeView?.setOnClickListener {
                Tracker.onClick(it)
                likeClickCallback?.invoke()
            }
        }

    /**
     * Before the callback runs, this leaves fullscreen and forces portrait, so the share action
     * starts from the normal layout.
     */
    var shareClickCallback: (() -> Unit)? = null
        set(value) {
            field = value
            shareView?.setOnClickListener {
                Tracker.onClick(it)
                val activity = PlayerUtils.scanForActivity(this.context)

                if (activity != null && controlWrapper!!.isFullScreen()) {
                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    controlWrapper!!.stopFullScreen()

                }
                shareClickCallback?.invoke()
            }
        }

    /**
     * Progress updates do not affect this view.
     */
    override fun setProgress(duration: Int, position: Int) {
    }

    override fun onLockStateChanged(isLocked: Boolean) {
    }

    /**
     * Refreshes the clock text whenever the controller's visibility changes.
     */
    override fun onVisibilityChanged(isVisible: Boolean, anim: Animation) {
        timeView?.text = PlayerUtils.getCurrentSystemTime()
    }

    override fun attach(controlWrapper: ControlWrapper) {
        this.controlWrapper = controlWrapper
    }

    override fun getView(): View {
        return this
    }

    @SuppressLint("SetTextI18n")
    override fun onPlayStateChanged(playState: Int) {
        // Every state other than completion hides the view, so it disappears as soon as a replay
        // starts.
        when (playState) {
            // 5: 播放完成
            5 -> {
                visibility = View.VISIBLE
                //仅在全屏状态下显示退出全屏按钮
                fullScreenButton!!.visibility = if (controlWrapper!!.isFullScreen()) View.VISIBLE else View.GONE
                //置顶
                bringToFront()
            }
            else -> visibility = GONE
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onPlayerStateChanged(playerState: Int) {
        // 11: 全屏
        if (playerState == 11) {
            fullScreenButton?.visibility = View.VISIBLE
            val activity = PlayerUtils.scanForActivity(context)
            if (activity != null) {
                // Orientations other than portrait and the two landscape ones leave the current
                // layout unchanged.
                when (activity.requestedOrientation) {
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT -> {
                        timeView?.hide()
                        statusBarHeightView?.show()
                        //调整按钮偏移
                        fullScreenButton?.setMarginStart(AndroidUtil.dpToPx(context, 0f))
                    }
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE -> {
                        timeView?.show()
                        timeView?.text = PlayerUtils.getCurrentSystemTime()
                        statusBarHeightView?.hide()
                        //调整按钮偏移
                        fullScreenButton?.setMarginStart(AndroidUtil.dpToPx(context, 40f))
                    }
                }
            }
        } else {
            // Outside fullscreen, neither the clock nor the exit button is shown.
            timeView?.hide()

            fullScreenButton?.visibility = View.GONE
        }
    }

    /**
     * Sets the selected state on both the icon and the text so their selectors match the liked
     * state.
     */
    fun setClapSelected(isChecked: Boolean) {
        clapIconView?.isSelected = isChecked
        clapTextView?.isSelected = isChecked
    }

    init {
        // Hidden until onPlayStateChanged reports completion.
        visibility = View.GONE
        LayoutInflater.from(context).inflate(R.layout.dkplayer_my_layout_complete_view, this, true);
        val replay: View = findViewById(R.id.ll_reply)
        replay.setOnClickListener {
            Tracker.onClick(it)
            // After the restart, the wrapper's own mute flag is applied again, then the controller
            // is shown.
            controlWrapper!!.replay(true)
            controlWrapper!!.setMute(controlWrapper!!.isMute())
            controlWrapper?.show()
        }
        //横竖屏切换
        fullScreenButton = findViewById<ImageView?>(R.id.stop_fullscreen)
        fullScreenButton?.setOnClickListener {
            Tracker.onClick(it)
            if (controlWrapper!!.isFullScreen()) {
                val activity = PlayerUtils.scanForActivity(context)
                // Skips the orientation change and fullscreen exit while the activity is
                // finishing.
                if (activity != null && !activity.isFinishing) {
                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    controlWrapper!!.stopFullScreen()
                }
            }
        }

        likeView = findViewById(R.id.ll_like)
        shareView = findViewById(R.id.ll_share)

        clapIconView = findViewById(R.id.iv_clap)
        clapTextView = findViewById(R.id.tv_clap)

        // A clickable view consumes taps on its empty areas, so they do not reach the player
        // beneath.
        isClickable = true
        timeView = findViewById(R.id.tv_time)
        statusBarHeightView = findViewById(R.id.satusBarHeightView)
    }
}
