/*
 * Drives a RecyclerView header that plays a single video above a detail page. The first bind
 * builds a StandardVideoController, attaches error, complete, gesture, prepare, title and VOD
 * control components, points the VideoView at the first play URL from the preview, starts playback
 * and sizes the container from the video's aspect ratio. Later binds skip that setup because
 * videoController is already set. They only refresh the like state, the like and share callbacks,
 * and the visibility of the review banner.
 */
package flipboard.gui.bigvcomment.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dueeeke.videocontroller.StandardVideoController
import com.dueeeke.videocontroller.component.ErrorView
import com.dueeeke.videocontroller.component.GestureView
import com.dueeeke.videocontroller.component.PrepareView
import com.dueeeke.videoplayer.ijk.IjkPlayer
import com.dueeeke.videoplayer.ijk.IjkPlayerFactory
import com.dueeeke.videoplayer.player.VideoView
import com.dueeeke.videoplayer.player.VideoViewManager
import flipboard.activities.FlipboardActivity
import flipboard.cn.R
import flipboard.gui.FLToast
import flipboard.gui.view.VideoCompleteView
import flipboard.gui.view.VideoTitleView
import flipboard.gui.view.VideoVodControlView
import flipboard.io.NetworkManager
import flipboard.model.CommentariesItem
import flipboard.model.PostPreview
import flipboard.model.UserStatusDetailV2Response
import flipboard.model.userstatus.StatusType
import flipboard.toolbox.AndroidUtil
import flipboard.util.ProgressManagerImpl
import flipboard.util.hide
import flipboard.util.setViewHeight
import flipboard.util.show

class DetailVideoHeadHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val playerContainer: View = itemView.findViewById(R.id.player_container)
    val prepareView: PrepareView = itemView.findViewById(R.id.prepare_view)
    val videoView: VideoView<IjkPlayer> = itemView.findViewById(R.id.video_view)
    val fytPostReview: View = itemView.findViewById(R.id.fyt_post_review)

    /**
     * Null until the first bind; once set it keeps the player setup below from running again for
     * this holder.
     */
    var videoController: StandardVideoController? = null
    var titleView: VideoTitleView? = null
    var completeView: VideoCompleteView? = null

    fun onBindViewHolder(
            preview: PostPreview?,
            userStatusDetail: UserStatusDetailV2Response? = null,
            commentariesItem: CommentariesItem? = null,
            onVideoViewCreateCallback: ((
                    videoView: VideoView<IjkPlayer>,
                    controller: StandardVideoController,
                    vodControlView: VideoVodControlView
            ) -> Unit)? = null,
            likeClickCallback: ((CommentariesItem) -> Unit)? = null,
            shareClickCallback: (() -> Unit)? = null
    ) {
        // Runs once per holder, so a rebind with a different preview keeps the player, URL and
        // container size from the first one.
        if (videoController == null) {
            if (NetworkManager.instance.isOnWifi().not()) {
                val context = itemView.context
                // The toast needs a FlipboardActivity; with any other context nothing is shown.
                if (context is FlipboardActivity) {
                    FLToast.showMessageToast(context, "\u5f53\u524d\u975eWiFi\u73af\u5883\uff0c\u8bf7\u6ce8\u610f\u6d41\u91cf\u6d88\u8017")
                }
            }
            // A missing or zero dimension falls back to 1 so the division below never divides by
            // zero; e.g. width 0 and height 720 gives a ratio of 1/720.
            val videoWidth = (preview?.playInfoList?.firstOrNull()?.width?.toFloat() ?: 1f).let {
                if (it == 0f) {
                    1f
                } else {
                    it
                }
            }
            val videoHeight = (preview?.playInfoList?.firstOrNull()?.height?.toFloat() ?: 1f).let {
                if (it == 0f) {
                    1f
                } else {
                    it
                }
            }
            // For example, 1920 by 1080 gives about 1.78, and 720 by 1280 gives 0.5625.
            val aspectRatio = videoWidth / videoHeight

            // controller
            videoController = StandardVideoController(itemView.context)

            videoController!!.let { controller ->
                VideoViewManager.instance().setPlayOnMobileNetwork(true)

                val errorView = ErrorView(itemView.context)
                controller.addControlComponent(errorView)

                completeView = VideoCompleteView(itemView.context)
                controller.addControlComponent(completeView)

                val gestureView = GestureView(itemView.context)
                controller.addControlComponent(gestureView)

                // prepareView comes from the inflated layout rather than being created here like
                // the other components.
                controller.addControlComponent(prepareView, true)

                //根据屏幕方向自动进入/退出全屏
                controller.setEnableOrientation(false)
                controller.setGestureEnabled(false)

                titleView = VideoTitleView(itemView.context)
                controller.addControlComponent(titleView)
                titleView?.setTitle("")

                // The control view gets the same ratio used to size the container, and it is also
                // handed to the creation callback.
                val vodControlView = VideoVodControlView(itemView.context, aspectRatio)
                controller.addControlComponent(vodControlView)


                videoView.let { view ->
                    view.setProgressManager(ProgressManagerImpl.instance);
                    //设置使用IjkPlayer解码
                    view.setPlayerFactory(IjkPlayerFactory.create())
                    //设置视频地址
                    view.setUrl(preview?.playInfoList?.firstOrNull()?.playURL ?: "")
                    view.setVideoController(controller)
                    // Playback starts as soon as the controller is attached, before the controls
                    // are shown.
                    view.start()

                    // Controls auto-hide 2000 ms after being shown.
                    controller.setDismissTimeout(2000)
                    controller.show()

                    view.setMute(false)

                    // Called only after playback has started, so the caller receives a view and
                    // controller that are already running.
                    onVideoViewCreateCallback?.invoke(view, controller, vodControlView)
                }
                // Wide or square videos fill the screen width, e.g. a 1080 px screen at ratio 16/9
                // gives a 607 px container. Taller videos get a square container as high as the
                // screen is wide.
                if (aspectRatio >= 1) {
                    val height = AndroidUtil.getScreenWidth() / aspectRatio
                    playerContainer.setViewHeight(height.toInt())
                } else {
                    playerContainer.setViewHeight(AndroidUtil.getScreenWidth())
                }
            }
        }

        // Runs on every bind; a null item shows the clap as not selected.
        titleView?.setClapSelected(commentariesItem?.is_liked ?: false)
        completeView?.setClapSelected(commentariesItem?.is_liked ?: false)
        // Without an item the like callbacks are left unchanged, so lambdas from an earlier bind
        // stay attached.
        commentariesItem?.let { item ->
            titleView?.likeClickCallback = {
                likeClickCallback?.invoke(item)
            }
            completeView?.likeClickCallback = {
                likeClickCallback?.invoke(item)
            }
        }
        // Reassigned on every bind; with a null shareClickCallback a tap does nothing.
        titleView?.shareClickCallback = {
            shareClickCallback?.invoke()
        }
        completeView?.shareClickCallback = {
            shareClickCallback?.invoke()
        }

        // 已审核状态
        fytPostReview.hide()
        // The banner is hidden first so a reused holder does not keep it. It comes back only for
        // posted or publishing status, and a null detail leaves it hidden.
        if (userStatusDetail?.userStatus?.status == StatusType.STATUS_POSTED.type
                || userStatusDetail?.userStatus?.status == StatusType.STATUS_PUBLISHING.type
        ) {
            fytPostReview.show()
        }

    }

    companion object

}
