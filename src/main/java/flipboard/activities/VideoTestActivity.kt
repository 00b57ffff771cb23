/*
 * Plays a fixed remote video on a test page, with error, completion, on-demand control and gesture
 * components. Playback starts at the end of onCreate, and the lifecycle methods pause, resume and
 * release that same player, so mVideoView must be bound before any of them runs.
 */
package flipboard.activities

import android.os.Bundle

import com.dueeeke.videocontroller.StandardVideoController
import com.dueeeke.videocontroller.component.ErrorView
import com.dueeeke.videocontroller.component.GestureView
import com.dueeeke.videoplayer.ijk.IjkPlayer
import com.dueeeke.videoplayer.ijk.IjkPlayerFactory
import com.dueeeke.videoplayer.player.VideoView
import com.dueeeke.videoplayer.player.VideoViewManager

import flipboard.cn.R
import flipboard.gui.view.VideoCompleteView
import flipboard.gui.view.VideoVodControlView

class VideoTestActivity : FlipboardActivity() {
    private lateinit var mVideoView: VideoView<IjkPlayer>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_test)
        mVideoView= findViewById(R.id.mVideoView)
        isSwipeBackEnabled=false
        val controller = StandardVideoController(this)
        // As on the preview page, this sets the flag on the shared VideoViewManager instance,
        // allowing playback on mobile data app-wide.
        VideoViewManager.instance().setPlayOnMobileNetwork(true)
        controller.addControlComponent(ErrorView(this))
        controller.addControlComponent(VideoCompleteView(this))
        controller.addControlComponent(VideoVodControlView(this,1.0f))
        controller.addControlComponent(GestureView(this))
        mVideoView.setPlayerFactory(IjkPlayerFactory.create()) //使用ijk解码
        mVideoView.setVideoController(controller) //设置控制器，如需定制可继承BaseVideoController
        // The URL is fixed in code, so every open plays the same remote file and needs network
        // access.
        mVideoView.setUrl("https://cdn.media-host.example/videos/sample.mp4")
        mVideoView.start() //开始播放
    }

    /**
     * 释放播放器
     */
    public override fun onDestroy() {
        super.onDestroy()
        mVideoView.release()
    }

    /**
     * 暂停播放
     */
    override fun onPause() {
        super.onPause()
        mVideoView.pause()
    }

    /**
     * 恢复播放
     */
    override fun onResume() {
        super.onResume()
        mVideoView.resume()
    }

    public override fun getPageName(): String {
        return "VideoAdActivity"
    }
}
