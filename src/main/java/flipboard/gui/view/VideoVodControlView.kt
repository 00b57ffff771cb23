/*
 * Draws on-demand video controls and keeps them in step with a player reached through a
 * ControlWrapper: play buttons, a mute toggle, a seek bar, time labels, a thin bottom progress bar
 * and a fullscreen button. The player calls attach first, which stores the wrapper and wires the
 * mute and center-play taps. Every later callback reads mControlWrapper, so none may run before
 * attach. Play-state callbacks switch visibility and button selection, and player-state callbacks
 * set margins for fullscreen. setProgress pushes position and buffer into both bars unless the
 * user is dragging, and the aspect ratio decides whether fullscreen uses landscape or stays
 * portrait.
 */
package flipboard.gui.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import com.dueeeke.videoplayer.controller.ControlWrapper
import com.dueeeke.videoplayer.controller.IControlComponent
import com.dueeeke.videoplayer.player.VideoView
import com.dueeeke.videoplayer.util.PlayerUtils

import flipboard.cn.R
import flipboard.toolbox.AndroidUtil
import flipboard.util.UsageEventUtils
import flipboard.util.setMarginBottom
import flipboard.util.setMarginLeft
import flipboard.util.setMarginRight

/**
 * VOD 点播控制器
 */
@SuppressLint("ViewConstructor")
class VideoVodControlView(context: Context, private val ratio: Float) : FrameLayout(context), View.OnClickListener, IControlComponent, SeekBar.OnSeekBarChangeListener {
    /**
     * Each view is looked up by id in init and is null if the layout lacks that id, yet many
     * methods unwrap these with !!, so the layout must provide them.
     */
    private val fullscreenButton: ImageView?
    private val bottomContainer: View?
    private val seekBar: SeekBar?
    private val totalTimeView: TextView?
    private val currTimeView: TextView?
    private val playButton: ImageView?
    private val bottomProgress: ProgressBar?
    private val muteButton: ImageView?
    private val centerPlayView: View?
    private val controlRoot: View?

    private var userMuted = false
    /**
     * Declared above the init block, so it is already set when init runs and inflates it.
     */
    val layoutId = R.layout.dkplayer_my_layout_vod_control_view
    override fun getView(): View = this
    /**
     * True while the seek bar is being dragged, so setProgress skips updates and player ticks
     * don't move the thumb under the finger.
     */
    private var touching = false
    /**
     * Never reassigned here, so it stays true; if it were false, the bottom bar would not replace
     * the hidden controls.
     */
    private var showProgressBar = true

    /**
     * Only changes the button's selected look; the player's mute state is left as it is.
     */
    fun setMute(mute: Boolean) {
        muteButton?.isSelected = mute
    }

    /**
     * Locking hides the controls and unlocking shows them, reusing the visibility path with no
     * animation.
     */
    override fun onLockStateChanged(isLocked: Boolean) {
        onVisibilityChanged(!isLocked, null)
    }

    lateinit var mControlWrapper: ControlWrapper
    /**
     * Resets both the button and the player to unmuted. A tap on the mute button sets userMuted,
     * which stops toggleFullScreen from unmuting on its own later, then flips the player's mute
     * and mirrors it on the button.
     */
    override fun attach(controlWrapper: ControlWrapper) {
        this.mControlWrapper = controlWrapper
        //监听静音按钮点击事件
        muteButton!!.isSelected = false
        controlWrapper.setMute(false)
        muteButton!!.setOnClickListener {
          userMuted = true
            if (mControlWrapper.isMute) {
                mControlWrapper.setMute(false)
                muteButton!!.isSelected = false
            } else {
                mControlWrapper.setMute(true)
                muteButton!!.isSelected = true
            }
        }
        centerPlayView?.setOnClickListener { mControlWrapper.togglePlay() }
    }

    /**
     * The controls and the bottom bar swap places: when the controls show, the bar hides; when
     * they hide, the bar fades in over 300 ms. The anim argument is ignored.
     */
    override fun onVisibilityChanged(isVisible: Boolean, anim: Animation?) {
        if (isVisible) {
            controlRoot!!.visibility = View.VISIBLE
            if (showProgressBar) {
                bottomProgress!!.visibility = View.GONE
            }
        } else {
            controlRoot!!.visibility = View.GONE
            if (showProgressBar) {
                bottomProgress!!.visibility = View.VISIBLE
                val animation = AlphaAnimation(0f, 1f)
                animation.duration = 300
                bottomProgress!!.startAnimation(animation)
            }
        }
    }

    /**
     * Entering fullscreen logs an event and unmutes unless the user has used the mute button. For
     * a ratio above 1 the wrapper's own toggle runs with the found activity. Otherwise orientation
     * is pinned to portrait and fullscreen is started or stopped directly, returning early when
     * the activity is missing or finishing.
     */
    fun toggleFullScreen() {
        if (!mControlWrapper.isFullScreen) {
            UsageEventUtils.logPostEnterFullscreen()
          if (mControlWrapper.isMute && !userMuted) {
            // 用户未手动操作过静音按钮时，进入全屏取消静音
            mControlWrapper.setMute(false)
            muteButton?.isSelected = false
          }
        }

        val activity = PlayerUtils.scanForActivity(context)
        if (ratio > 1) { // 横屏点击策略
            mControlWrapper.toggleFullScreen(activity)
        } else { // 竖屏点击策略
            if (activity == null || activity.isFinishing) {
                return
            }
            if (mControlWrapper.isFullScreen) {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                mControlWrapper.stopFullScreen()
            } else {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                mControlWrapper.startFullScreen()
            }
        }
    }

    /**
     * Routes clicks from the fullscreen and play buttons, which init registered with this
     * listener.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.fullscreen -> toggleFullScreen()
            R.id.iv_play -> mControlWrapper.togglePlay()
        }
    }


    /**
     * Hides the whole view while preparing, on error and on an aborted start. On idle or
     * completion it hides again and resets both bars to zero. On playing, the buttons turn
     * selected, and either the controls or the bottom bar shows depending on isShowing. Progress
     * ticks then start, and in fullscreen the orientation is set again to landscape or portrait by
     * ratio.
     */
    override fun onPlayStateChanged(playState: Int) {
        when (playState) {
            VideoView.STATE_ERROR, VideoView.STATE_PREPARING, VideoView.STATE_PREPARED, VideoView.STATE_START_ABORT -> visibility = View.GONE
            VideoView.STATE_PLAYING -> {
                playButton!!.isSelected = true
                centerPlayView!!.isSelected = true
                if (showProgressBar) {
                    if (mControlWrapper.isShowing) {
                        bottomProgress!!.visibility = View.GONE
                        controlRoot!!.visibility = View.VISIBLE
                    } else {
                        controlRoot!!.visibility = View.GONE
                        bottomProgress!!.visibility = View.VISIBLE
                    }
                } else {
                    controlRoot!!.visibility = View.GONE
                }
                visibility = View.VISIBLE
                mControlWrapper.startProgress()
                if (mControlWrapper.isFullScreen) {
                    val activity = PlayerUtils.scanForActivity(context)
                    if (ratio > 1) { // 横屏点击策略
                        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    } else { // 竖屏点击策略
                        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    }
                }
            }
            VideoView.STATE_PAUSED -> {
                playButton!!.isSelected = false
                centerPlayView!!.isSelected = false
            }
            // While buffering, the buttons follow whatever isPlaying reports.
            VideoView.STATE_BUFFERING, VideoView.STATE_BUFFERED -> {
                playButton!!.isSelected = mControlWrapper.isPlaying
                centerPlayView!!.isSelected = mControlWrapper.isPlaying
            }
            VideoView.STATE_IDLE, VideoView.STATE_PLAYBACK_COMPLETED -> {
                visibility = View.GONE
                bottomProgress!!.progress = 0
                bottomProgress!!.secondaryProgress = 0
                seekBar!!.progress = 0
                seekBar!!.secondaryProgress = 0
            }
        }
    }

    /**
     * In fullscreen the margins depend on the activity's requested orientation: portrait gets 34
     * dp bottom, 16 dp left and 8 dp right, while landscape gets 22, 56 and 48 dp. Every other
     * player state restores 0, 16 and 8 dp.
     */
    override fun onPlayerStateChanged(playerState: Int) {
        when (playerState) {
            VideoView.PLAYER_FULL_SCREEN -> {
                fullscreenButton?.isSelected = true
                val activity = PlayerUtils.scanForActivity(context)
                activity?.requestedOrientation?.apply {
                    if (this == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        bottomContainer?.setMarginBottom(AndroidUtil.dpToPx(context, 34f))
                        currTimeView?.setMarginLeft(AndroidUtil.dpToPx(context, 16f))
                        fullscreenButton?.setMarginRight(AndroidUtil.dpToPx(context, 8f))
                    } else if (this == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || this == 8) {
                        bottomContainer?.setMarginBottom(AndroidUtil.dpToPx(context, 22f))
                        currTimeView?.setMarginLeft(AndroidUtil.dpToPx(context, 56f))
                        fullscreenButton?.setMarginRight(AndroidUtil.dpToPx(context, 48f))
                    }
                }
            }
            else -> {
                fullscreenButton?.isSelected = false
                bottomContainer?.setMarginBottom(AndroidUtil.dpToPx(context, 0f))
                currTimeView?.setMarginLeft(AndroidUtil.dpToPx(context, 16f))
                fullscreenButton?.setMarginRight(AndroidUtil.dpToPx(context, 8f))
            }
        }
    }

    /**
     * Only user drags update the current-time label, and the seek itself waits for
     * onStopTrackingTouch. Example: with a duration of 200000 ms, progress 250 and max 1000, the
     * label shows 50000 ms.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (!fromUser) {
            return
        }
        val duration = mControlWrapper.duration
        val newPosition = duration * progress / this.seekBar!!.max
        currTimeView?.text = PlayerUtils.stringForTime(newPosition.toInt())
    }

    /**
     * Stops progress ticks and auto-hide so the controls stay in place while dragging;
     * onStopTrackingTouch restarts both.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar) {
        touching = true
        mControlWrapper.stopProgress()
        mControlWrapper.stopFadeOut()
    }

    /**
     * Seeks to the same fraction of the duration as the thumb, then clears touching before
     * restarting progress ticks and fade-out.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        val duration = mControlWrapper.duration
        val newPosition = duration * seekBar.progress / this.seekBar!!.max
        mControlWrapper.seekTo(newPosition)
        touching = false
        mControlWrapper.startProgress()
        mControlWrapper.startFadeOut()
    }

    /**
     * Maps the position onto the seek bar's scale. For example, 30000 of 120000 is 0.25, so with
     * max 1000 the progress is 250, and that value is copied to the bottom bar. A duration of zero
     * or less disables seeking and leaves the progress as it was. Buffering of 95 percent or more
     * fills both secondary bars; below that the percent is scaled by ten, so 40 gives 400.
     */
    override fun setProgress(duration: Int, position: Int) {
        if (touching) {
            return
        }
        seekBar?.apply {
            if (duration > 0) {
                isEnabled = true
                val pos = 1.0 * position / duration
                val progress = (pos * this.max).toInt()
                this.progress = progress
                bottomProgress!!.progress = progress
            } else {
                isEnabled = false
            }
            val percent = mControlWrapper.bufferedPercentage
            if (percent >= 95) {
                secondaryProgress = this.max
                bottomProgress!!.secondaryProgress = bottomProgress!!.max
            } else {
                secondaryProgress = percent * 10
                bottomProgress!!.secondaryProgress = percent * 10
            }
        }
        totalTimeView?.text = PlayerUtils.stringForTime(duration)
        currTimeView?.text = PlayerUtils.stringForTime(position)
    }

    /**
     * Starts hidden until onPlayStateChanged reports playing. It inflates the layout into this
     * view, looks up the children, and registers this as the click and seek listener.
     */
    init {
        visibility = View.GONE
        LayoutInflater.from(context).inflate(layoutId, this, true)
        fullscreenButton = findViewById(R.id.fullscreen)
        fullscreenButton?.setOnClickListener(this)
        bottomContainer = findViewById(R.id.bottom_container)
        seekBar = findViewById(R.id.seekBar)
        seekBar?.setOnSeekBarChangeListener(this)
        totalTimeView = findViewById(R.id.total_time)
        currTimeView = findViewById(R.id.curr_time)
        playButton = findViewById(R.id.iv_play)
        playButton?.setOnClickListener(this)
        bottomProgress = findViewById(R.id.bottom_progress)
        muteButton = findViewById(R.id.iv_mute)
        centerPlayView = findViewById(R.id.iv_play_center)
        controlRoot = findViewById(R.id.rl_control_root)
        // Android 6.0 以下，进度条高度改为 wrap_content
        if (Build.VERSION.SDK_INT <= 22) {
            seekBar!!.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }
}
