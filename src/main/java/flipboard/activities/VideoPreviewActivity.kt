/*
 * Plays a local video file for preview and reports the user's choice back to the caller. onCreate
 * builds a controller with error, prepare, title and control components, points the player at the
 * file from the intent's VideoData and starts it. The title view's callbacks and onBackPressed
 * finish with RESULT_OK and the boolean extra "intent_back", true for going back and false for
 * moving on. onPause, onResume and onDestroy pause, resume and release the player in step with the
 * activity.
 */
package flipboard.activities

import android.net.Uri
import android.os.Bundle

import com.dueeeke.videocontroller.StandardVideoController
import com.dueeeke.videocontroller.component.ErrorView
import com.dueeeke.videocontroller.component.PrepareView
import com.dueeeke.videoplayer.ijk.IjkPlayer
import com.dueeeke.videoplayer.ijk.IjkPlayerFactory
import com.dueeeke.videoplayer.player.VideoView
import com.dueeeke.videoplayer.player.VideoViewManager

import flipboard.cn.R
import flipboard.gui.FLToast
import flipboard.gui.publishdynamic.VideoData
import flipboard.gui.view.VideoPreviewControlView
import flipboard.gui.view.VideoPreviewTitleView
import flipboard.io.NetworkManager
import flipboard.util.ProgressManagerImpl

import java.io.File

class VideoPreviewActivity : FlipboardActivity() {
    private var videoView: VideoView<IjkPlayer>? = null

    override fun onBackPressed() {
        // The launching intent itself is returned as the result, so its other extras, including
        // intent_video_data, go back to the caller too.
        intent.putExtra("intent_back", true)
        setResult(RESULT_OK, intent)
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isSwipeBackEnabled = false
        setContentView(R.layout.activity_video_preview)
        videoView = findViewById(R.id.video_view)
        val videoData = intent.getSerializableExtra("intent_video_data") as VideoData?

        if (NetworkManager.instance.canUseNetwork() && !NetworkManager.instance.isOnWifi) {
            FLToast.showMessageToast(this, "当前非WiFi环境，请注意流量消耗")
        }

        val controller = StandardVideoController(this)
        // This sets a flag on the shared VideoViewManager instance, so it holds for players
        // elsewhere in the app, not just this page.
        VideoViewManager.instance().setPlayOnMobileNetwork(true)
        controller.addControlComponent(ErrorView(this))
        val prepareView = findViewById<PrepareView>(flipboard.app.R.id.prepare_view)
        controller.addControlComponent(prepareView, true)
        controller.setEnableOrientation(false)

        val titleView = VideoPreviewTitleView(this)
        controller.addControlComponent(titleView)

        titleView.backClickCallback = {
            intent.putExtra("intent_back", true)
            setResult(RESULT_OK, intent)
            finish()
        }
        titleView.nextClickCallback = {
            intent.putExtra("intent_back", false)
            setResult(RESULT_OK, intent)
            finish()
        }

        controller.addControlComponent(VideoPreviewControlView(this, 1.0f))

        // 设置进度管理器
        videoView?.setProgressManager(ProgressManagerImpl.instance)
        // 使用IjkPlayer解码
        videoView?.setPlayerFactory(IjkPlayerFactory.create())
        val file = videoData?.path?.let { File(it) }
        // A missing path, or a path whose file no longer exists, leaves the URL empty rather than
        // skipping setUrl.
        val filePath: String = if (file != null && file.exists()) {
            Uri.parse("file://${file.absolutePath}").toString()
        } else {
            ""
        }
        videoView?.setUrl(filePath)
        videoView?.setVideoController(controller)      //设置控制器，如需定制可继承BaseVideoController
        videoView?.start()
        // Int.MAX_VALUE as the timeout keeps the controls showing instead of hiding after a delay.
        controller.setDismissTimeout(Int.MAX_VALUE)
        controller.show()
        videoView?.setOnStateChangeListener(object : VideoView.OnStateChangeListener {
            override fun onPlayerStateChanged(playerState: Int) {
            }

            override fun onPlayStateChanged(playState: Int) {
                // On play state 5 the player is prepared again and sought to 0, so the preview
                // returns to its start instead of staying in that state.
                if (playState == 5) {
                    videoView?.onPrepared()
                    videoView?.seekTo(0)
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        videoView?.release()
    }

    override fun onPause() {
        super.onPause()
        videoView?.pause()
    }

    override fun onResume() {
        super.onResume()
        videoView?.resume()
    }

    fun isStatusBarTransparent(): Boolean {
        return false
    }

    fun isStatusBarLightMode(): Boolean {
        return false
    }

    /**
     * 标题栏样式
     */
    fun getTitleBarStyle(): Int {
        return 0
    }

    override fun getPageName(): String {
        return "VideoPreviewActivity"
    }
}
