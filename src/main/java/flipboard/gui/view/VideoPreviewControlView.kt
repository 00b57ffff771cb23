/*
 * Bottom control strip for a video preview that plugs into the player's controller as a control
 * component. The player calls attach once, then feeds it play-state changes, visibility changes
 * and progress ticks. Progress ticks move the seek bar, the thin bottom progress bar and the time
 * labels, except while the user drags the seek bar, when isSeeking blocks them. A drag shows the
 * target time live and seeks only on release, with progress updates and auto-hide paused in
 * between. The aspect ratio passed in decides how full screen is entered and which orientation is
 * requested.
 */
package flipboard.gui.view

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

import com.bytedance.applog.tracker.Tracker
import com.dueeeke.videoplayer.controller.ControlWrapper
import com.dueeeke.videoplayer.controller.IControlComponent
import com.dueeeke.videoplayer.util.PlayerUtils

import flipboard.cn.R

class VideoPreviewControlView(context: Context, aspectRatio: Float) : FrameLayout(context),
    IControlComponent, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    val layoutId: Int
    private var bottomContainer: View? = null
    private var seekBar: SeekBar? = null
    private var totalTimeView: TextView? = null
    private var currTimeView: TextView? = null
    private var playButton: ImageView? = null

    private var bottomProgressBar: ProgressBar? = null
    private var controlRoot: View? = null
    /**
     * Set only in attach; every handler that touches it throws if it runs before attach.
     */
    private lateinit var controlWrapper: ControlWrapper

    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; meanwhile setProgress returns
     * early, so the player's ticks don't pull the thumb away from the user's finger.
     */
    private var isSeeking = false

    /**
     * Last positive duration seen by setProgress, reused when states 0 and 5 reset the bars so the
     * total time label still shows it.
     */
    private var duration = 0

    /**
     * Stays 1.0 until initView copies the constructor value; values above 1 take the wrapper's own
     * full-screen toggle path and landscape orientation.
     */
    private var aspectRatio = 1.0F

    /**
     * When false, the visibility and play-state handlers never show the thin bottom bar.
     */
    private var showBottomProgress = true

    /**
     * Inflation must come first, because initView looks up the inflated children.
     */
    init {
        layoutId = R.layout.dkplayer_my_layout_preview_control_view
        LayoutInflater.from(context).inflate(layoutId, this, true)
        initView(aspectRatio)
    }

    private fun initView(aspectRatio: Float) {
        bottomContainer = findViewById(R.id.bottom_container)
        seekBar = findViewById<SeekBar>(R.id.seekBar)
            ?.apply {
                setOnSeekBarChangeListener(this@VideoPreviewControlView)
            }
        totalTimeView = findViewById(R.id.total_time)
        currTimeView = findViewById(R.id.curr_time)

        playButton = findViewById<ImageView>(R.id.iv_play)
            ?.apply {
                setOnClickListener(this@VideoPreviewControlView)
            }
        bottomProgressBar = findViewById(R.id.bottom_progress)
        controlRoot = findViewById(R.id.rl_control_root)

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            seekBar!!.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        this.aspectRatio = aspectRatio
    }


    /**
     * For a ratio above 1 the wrapper handles the switch itself; otherwise the activity is pinned
     * to portrait in both directions and full screen is started or stopped directly, and nothing
     * happens if no live activity is found.
     */
    fun toggleFullScreen() {
        val activity = PlayerUtils.scanForActivity(context)
        if (aspectRatio > 1) {
            controlWrapper.toggleFullScreen(activity)
            return
        }

        if (activity != null && !activity.isFinishing) {
            if (controlWrapper.isFullScreen) {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                controlWrapper.stopFullScreen()
            } else {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                controlWrapper.startFullScreen()
            }
        }
    }

    override fun attach(controlWrapper: ControlWrapper) {
        this.controlWrapper = controlWrapper
        // Preview playback starts muted as soon as the component joins a controller.
        controlWrapper.setMute(true)
    }

    override fun getView(): View {
        return this
    }

    override fun onClick(v: View) {
        Tracker.onClick(v)
        val id = v.id
        if (id == R.id.fullscreen) {
            toggleFullScreen()
        } else if (id == R.id.iv_play) {
            controlWrapper.togglePlay()
        }
    }

    /**
     * The full controls and the thin bottom bar take turns: showing the controls hides the bar,
     * and hiding them reveals the bar with a 300 ms fade-in.
     */
    override fun onVisibilityChanged(isVisible: Boolean, anim: Animation?) {
        if (isVisible) {
            controlRoot!!.visibility = View.VISIBLE
            if (showBottomProgress) {
                bottomProgressBar!!.visibility = View.GONE
            }
        } else {
            controlRoot!!.visibility = View.GONE
            if (showBottomProgress) {
                bottomProgressBar!!.visibility = View.VISIBLE
                val animation = AlphaAnimation(0F, 1F)
                animation.duration = 300
                bottomProgressBar!!.startAnimation(animation)
            }
        }
    }

    override fun onPlayStateChanged(playState: Int) {
        when (playState) {
            // States 0 and 5 reset both bars, clear the play button's selected state and show the
            // cached total time.
            0, 5 -> {
                bottomProgressBar!!.progress = 0
                bottomProgressBar!!.secondaryProgress = 0
                seekBar!!.progress = 0
                seekBar!!.secondaryProgress = 0
                playButton!!.isSelected = false
                // total time
                totalTimeView!!.text = PlayerUtils.stringForTime(duration)
            }
            4 -> playButton!!.isSelected = false
            // States 6 and 7 mirror whether the player reports that it is still playing.
            6, 7 -> playButton!!.isSelected =
                controlWrapper.isPlaying
            // State 3 marks the button as playing and shows either the controls or the thin bar,
            // depending on whether the controller is showing. It then makes this view visible and
            // restarts progress ticks; in full screen it also re-requests landscape for ratios
            // above 1 and portrait otherwise.
            3 -> {
                playButton!!.isSelected = true
                if (showBottomProgress) {
                    if (controlWrapper.isShowing) {
                        bottomProgressBar!!.visibility = View.GONE
                        controlRoot!!.visibility = View.VISIBLE
                    } else {
                        controlRoot!!.visibility = View.GONE
                        bottomProgressBar!!.visibility = View.VISIBLE
                    }
                } else {
                    controlRoot!!.visibility = View.GONE
                }
                this@VideoPreviewControlView.visibility = View.VISIBLE
                controlWrapper.startProgress()
                if (controlWrapper.isFullScreen) {
                    val activity = PlayerUtils.scanForActivity(context)
                    if (aspectRatio > 1) {
                        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    } else {
                        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    }
                }
            }
        }
    }

    override fun onPlayerStateChanged(playerState: Int) {

    }

    override fun setProgress(duration: Int, position: Int) {
        // 拖动进度条时不更新
        if (isSeeking) {
            return
        }
        // Example with a max of 1000: duration 60000 and position 15000 give pos 0.25 and progress
        // 250 on both bars; a duration of 0 or less disables the seek bar and leaves the cached
        // duration unchanged.
        if (seekBar != null) {
            if (duration > 0) {
                seekBar!!.isEnabled = true
                val pos = 1.0 * position / duration
                val progress = (pos * seekBar!!.max).toInt()
                seekBar!!.progress = progress
                bottomProgressBar!!.progress = progress
                this.duration = duration
            } else {
                seekBar!!.isEnabled = false
            }
            // The buffered percent is scaled by 10, so 40 becomes secondary progress 400; from 95
            // up, both bars are filled to their max instead.
            val percent = controlWrapper.bufferedPercentage
            if (percent >= 95) { // 缓冲达到95%及以上时视为已缓冲满
                seekBar!!.secondaryProgress = seekBar!!.max
                bottomProgressBar!!.secondaryProgress = bottomProgressBar!!.max
            } else {
                seekBar!!.secondaryProgress = percent * 10
                bottomProgressBar!!.secondaryProgress = percent * 10
            }
        }

        // total time
        totalTimeView?.text = PlayerUtils.stringForTime(duration)
        currTimeView?.text = PlayerUtils.stringForTime(position)
    }

    /**
     * Only user drags count; the target time is computed as in onStopTrackingTouch but only shown
     * in the current-time label, e.g. duration 60000 at progress 250 of 1000 shows 15000 ms.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (!fromUser) {
            return
        }
        var newPosition = controlWrapper.duration * progress / this.seekBar!!.max
        var timeString = PlayerUtils.stringForTime(newPosition.toInt())
        if (currTimeView != null) {
            currTimeView!!.text = timeString
        }
    }

    /**
     * Stops progress ticks and auto-hide so the controls stay put during the drag.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar) {
        isSeeking = true
        // 取消隐藏
        controlWrapper.stopProgress()
        controlWrapper.stopFadeOut()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        Tracker.onStopTrackingTouch(seekBar)
        // The seek happens before isSeeking is cleared, and ticks and fade-out restart only after
        // that.
        val newPosition = controlWrapper.duration * seekBar.progress / this.seekBar!!.max
        controlWrapper.seekTo(newPosition)
        isSeeking = false
        // 触发滑动以后，重新开始隐藏
        controlWrapper.startProgress()
        controlWrapper.startFadeOut()
    }

    /**
     * Locking hides the controls and unlocking shows them, reusing the visibility logic with the
     * flag inverted and no animation.
     */
    override fun onLockStateChanged(isLocked: Boolean) {
        onVisibilityChanged(!isLocked, null)
    }

}
