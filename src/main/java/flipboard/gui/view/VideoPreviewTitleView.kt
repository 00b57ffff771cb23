/*
 * Title bar for the video preview, attached to a controller like the other control components. In
 * full screen its back button restores portrait and leaves full screen, until backClickCallback is
 * assigned; that setter replaces the listener on the same view. nextClickCallback wires the next
 * label the same way. The bar hides or shows with the controls only while in full screen, and
 * every play, player or lock state change forces it visible.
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

class VideoPreviewTitleView : FrameLayout, IControlComponent {

    private var controlWrapper: ControlWrapper? = null
    /**
     * The listener reads the field at click time, so setting it to null later leaves clicks that
     * only reach the tracker.
     */
    var backClickCallback: (() -> Unit)? = null
        set(value) {
            field = value
            findViewById<FrameLayout>(flipboard.app.R.id.fl_back).setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(view: View) {
                    Tracker.onClick(view)
                    backClickCallback?.invoke()
                }
            })
        }

    var nextClickCallback: (() -> Unit)? = null
        set(value) {
            field = value
            findViewById<TextView>(flipboard.app.R.id.tv_next).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    Tracker.onClick(view)
                    nextClickCallback?.invoke()
                }
            })
        }

    private var titleContainer: LinearLayout? = null

    constructor(context: Context) : super(context)

    /**
     * This default back listener does nothing when no activity is found or when not in full
     * screen, and it requires attach to have run first.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.dkplayer_my_layout_preview_title_view, this, true)
        titleContainer = findViewById(R.id.title_container)
        val backButton = findViewById<FrameLayout>(flipboard.app.R.id.fl_back)
        backButton.setOnClickListener(object : View.OnClickListener{

            override fun onClick(v: View?) {
                Tracker.onClick(v)
                val activity = PlayerUtils.scanForActivity(this@VideoPreviewTitleView.context)
                if (null != activity) {
                    if (controlWrapper!!.isFullScreen) {
                        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        controlWrapper!!.stopFullScreen()
                    }
                }
            }
        })
    }

    /**
     * Outside full screen it never toggles itself; inside, the animation runs only when the
     * visibility actually flips.
     */
    override fun onVisibilityChanged(isVisible: Boolean, anim: Animation?) {
        if (!controlWrapper!!.isFullScreen) {
            return
        }
        if (isVisible) {
            if (this.visibility == View.GONE) {
                this.visibility = View.VISIBLE
                anim?.let {
                    startAnimation(anim)
                }
            }
        } else {
            if (this.visibility == View.VISIBLE) {
                this.visibility = View.GONE
                anim?.let {
                    startAnimation(anim)
                }
            }
        }
    }

    override fun attach(controlWrapper: ControlWrapper) {
        this.controlWrapper = controlWrapper
    }

    override fun getView(): View {
        return this
    }

    /**
     * Any play state shows the bar again, even outside full screen, where onVisibilityChanged
     * would ignore it.
     */
    override fun onPlayStateChanged(playState: Int) {
        visibility = View.VISIBLE
    }

    override fun onPlayerStateChanged(playerState: Int) {
        visibility = View.VISIBLE
    }

    override fun setProgress(duration: Int, position: Int) {}

    override fun onLockStateChanged(isLocked: Boolean) {
        setVisibility(View.VISIBLE)
    }

}
