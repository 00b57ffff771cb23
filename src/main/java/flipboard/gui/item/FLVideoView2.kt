/*
 * A FrameLayout that shows a feed item's video teaser either as a still preview image or as a
 * muted, looping video player with no on-screen controls. The player is built when inflation
 * finishes, or on attach if none exists, and is released and cleared on detach. Playback follows
 * the enclosing FlippingContainer: when it reports this view visible and the player view is shown,
 * the teaser URL is loaded and played, and when it reports hidden, playback pauses. App
 * backgrounding and activity pause or stop, observed only while attached, also pause playback.
 */
package flipboard.gui.item

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import butterknife.bindView
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.common.PlaybackException
import androidx.media3.exoplayer.SimpleExoPlayer
import androidx.media3.extractor.DefaultExtractorsFactory
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.source.LoopingMediaSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import androidx.media3.datasource.DefaultDataSourceFactory
import androidx.media3.common.util.Util
import flipboard.app.ActivityLifecycleMonitor
import flipboard.app.SimpleActivityLifeCycleCallbacks
import flipboard.app.flipping.FlippingContainer
import flipboard.cn.R
import flipboard.gui.ExoPlayerSimpleEventListener
import flipboard.gui.FLMediaView
import flipboard.model.FeedItem
import flipboard.toolbox.AppStateHelper
import flipboard.toolbox.JavaUtil
import flipboard.toolbox.Observer
import flipboard.util.FlipboardUtil
import flipboard.util.Load
import flipboard.util.Log
import flipboard.util.dpToPx
import flipboard.util.findParentOfType
import flipboard.util.hideView
import flipboard.util.isViewVisible
import flipboard.util.runOnMainThread
import flipboard.util.setBottomMargin
import flipboard.util.setHidden
import flipboard.util.setViewSize
import flipboard.util.showView

class FLVideoView2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    init {
        LayoutInflater.from(context).inflate(R.layout.fl_video_view, this)
    }

    private val log = Log.create("FLVideoView2", FlipboardUtil.isCdnLogEnabled())

    private var flippingContainer: FlippingContainer? = null
    private var feedItem: FeedItem? = null

    private val normalDurationView: TextView by bindView(R.id.duration_normal)
    private val smallDurationView: TextView by bindView(R.id.duration_small)
    private val previewImageView: FLMediaView by bindView(R.id.preview_image)
    private val simpleExoPlayerView: PlayerView by bindView(R.id.exoplayer)
    private val playButton: View by bindView(R.id.play_button)

    /**
     * Stores the item for the visibility listener to read later. The preview image is fetched only
     * if the preview view is visible at this moment, so the preview mode must already be set,
     * which bind ensures. The article image URL is used first, and the item's own image only when
     * that URL is null or blank.
     */
    private fun setItem(item: FeedItem?) {
        feedItem = item
        if (previewImageView.isViewVisible()) {
            log.debug("previewImage is visible load image ${item?.title}")
            // Posted to the view's message queue so the load runs after pending layout work rather
            // than inside this call.
            previewImageView.post {
                if (!item?.videoContent?.articleimage.isNullOrBlank()) {
                    val imageUrl = item?.videoContent?.articleimage
                    imageUrl?.let {
                        Load.with(previewImageView.context).load(imageUrl).placeholder(R.drawable.light_gray_box).into(previewImageView)
                    }
                } else if (item?.hasImage() == true) {
                    val image = item.getImage()
                    image?.let {
                        Load.with(previewImageView.context).load(image).into(previewImageView)
                    }
                }

            }
        } else {
            log.debug("previewImage is not visible do NOT load image ${item?.title}")
        }
        // For example, a videolength of "1:23" becomes 1'23" here. A null length leaves both
        // duration labels with null text.
        val duration = item?.videoContent?.videolength?.replace(":", "\'")?.plus("\"")
        normalDurationView.text = duration
        smallDurationView.text = duration
    }

    /**
     * Decides which of the two views is shown, and so whether the visibility listener will start
     * playback. A type other than the two constants changes nothing.
     */
    private fun setPreviewMode(type: Int) {
        when (type) {
            PREVIEW_MODE_IMAGE -> {
                simpleExoPlayerView.hideView()
                previewImageView.showView()
            }
            PREVIEW_MODE_VIDEO -> {
                simpleExoPlayerView.showView()
                previewImageView.hideView()
            }
        }
    }

    /**
     * Builds a player with an adaptive track selector and default load control and attaches it to
     * the player view.
     */
    private fun initVideoComponent() {
        simpleExoPlayerView.useController = false
        val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory()
        val trackSelector = DefaultTrackSelector(context, videoTrackSelectionFactory)
        simpleExoPlayerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
        val player = SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).setLoadControl(DefaultLoadControl()).build()
        simpleExoPlayerView.requestFocus()
        simpleExoPlayerView.player = player
        // mute casts the player it reads from the view, so it has to run after the player is
        // assigned above.
        mute()
        player.addListener(object : ExoPlayerSimpleEventListener() {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            }

            // A playback error stops the player and nothing retries it; the next visible event
            // sets a new media source and prepares again.
            override fun onPlayerError(error: PlaybackException) {
                error.printStackTrace()
                player.stop()
            }
        })
    }

    /**
     * Media items use the MD5 of the URL as a custom cache key. The loop count of 2 makes the clip
     * play twice and then end rather than repeat forever.
     */
    private fun createMediaSource(url: String): MediaSource {
        val factory = DefaultDataSourceFactory(context, Util.getUserAgent(context, "Flipboard_Android"), null)
        val extractorMediaSource = ProgressiveMediaSource.Factory(factory, DefaultExtractorsFactory()).createMediaSource(MediaItem.Builder().setUri(Uri.parse(url)).setCustomCacheKey(JavaUtil.md5(url)).build())
        return LoopingMediaSource(extractorMediaSource, 2)
    }

    /**
     * Runs on the main thread. Once detach has cleared the player, the call does nothing.
     */
    fun pause() {
        log.debug("pause video")
        runOnMainThread {
            simpleExoPlayerView.player?.playWhenReady = false
        }
    }

    fun play() {
        log.debug("play video")
        runOnMainThread {
            simpleExoPlayerView.player?.playWhenReady = true
        }
    }

    /**
     * Sets the mode before the item, because setItem checks the preview view's visibility to
     * decide whether to load the image.
     */
    fun bind(item: FeedItem, type: Int) {
        setPreviewMode(type)
        setItem(item)
    }

    /**
     * Switches to the compact layout: a 32dp play button, and the small duration label shown in
     * place of the normal one.
     */
    fun updateViews() {
        playButton.post{
            val playButtonSize = context.dpToPx(32f)
            playButton.setViewSize(playButtonSize, playButtonSize)
        }
        normalDurationView.setHidden()
        smallDurationView.showView()
    }

    /**
     * Each visible event sets a new media source and prepares it, so the teaser restarts from the
     * beginning rather than resuming. A hidden event only pauses. With no teaser URL, nothing
     * plays.
     */
    private val visibilityChangedListener = object : FlippingContainer.OnVisibilityChangedListener {
        override fun onVisibilityChanged(isVisible: Boolean) {
            if (isVisible) {
                if (simpleExoPlayerView.isViewVisible()) {
                    val videoUrl = feedItem?.videoContent?.videoteaserurl
                    if (!videoUrl.isNullOrBlank()) {
                        log.debug("prepare videoUrl=$videoUrl")
                        (simpleExoPlayerView.player as? SimpleExoPlayer)?.setMediaSource(createMediaSource(videoUrl!!))
                        // prepare is called even when the player is not a SimpleExoPlayer and the
                        // media source was therefore not set.
                        simpleExoPlayerView.player?.prepare()
                        play()
                    }
                }
            } else {
                pause()
            }
        }
    }

    /**
     * Only the backgrounded message pauses playback. Other app state messages are ignored.
     */
    private val onAppStateChangedListener = object : Observer<AppStateHelper, AppStateHelper.Message, Activity> {
        override fun onStateChanged(appState: AppStateHelper, message: AppStateHelper.Message, arg: Activity?) {
            if (message == AppStateHelper.Message.BACKGROUNDED) {
                pause()
            }
        }
    }
    /**
     * Stored under the context's hash code, so there is one slot per context. A later view
     * attached with the same context replaces this callback, and detaching either view removes the
     * entry.
     */
    private val lifeCycleCallback = object : SimpleActivityLifeCycleCallbacks() {
        override fun onActivityStopped(activity: Activity) {
            super.onActivityStopped(activity)
            log.debug("onActivityStopped")
            pause()
        }

        override fun onActivityPaused(activity: Activity) {
            super.onActivityPaused(activity)
            log.debug("onActivityPaused ")
            pause()
        }
    }

    /**
     * A player released by an earlier detach is rebuilt here. If construction throws
     * IllegalArgumentException, the error is printed and the view stays without a player, so play
     * and pause then do nothing.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (simpleExoPlayerView.player == null) {
            try {
                initVideoComponent()
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
        }
        flippingContainer = findParentOfType(this, FlippingContainer::class.java)
        flippingContainer?.addVisibilityListener(visibilityChangedListener)
        flippingContainer?.markPending()
        AppStateHelper.getInstance().addObserver(onAppStateChangedListener)
        ActivityLifecycleMonitor.callbacks[context.hashCode()] = lifeCycleCallback
    }

    /**
     * Listeners are unregistered before the player is released, so no pause is posted afterwards
     * against the player being torn down.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        log.debug("onDetachedFromWindow from window release simpleExoPlayerView.player.release")
        flippingContainer?.removeVisibilityListener(visibilityChangedListener)
        AppStateHelper.getInstance().removeObserver(onAppStateChangedListener)
        ActivityLifecycleMonitor.callbacks.remove(context.hashCode())
        // The player is released and cleared, so a view reattached after detach builds a new
        // instance.
        simpleExoPlayerView.player?.release()
        simpleExoPlayerView.player = null
    }

    /**
     * Builds the player as soon as the child views exist. The small duration label starts hidden
     * until updateViews shows it.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        try {
            initVideoComponent()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
        smallDurationView.setHidden()
    }

    /**
     * The cast requires a player of that type to already be set on the view. Volume 0 keeps the
     * teaser silent, and nothing in this view restores the sound.
     */
    private fun mute() {
        val player = simpleExoPlayerView.player as SimpleExoPlayer
        player.volume = 0f
    }

    /**
     * Adds 6dp to the given pixel value. For example, 10 becomes 10 plus the pixel size of 6dp on
     * this device.
     */
    fun setNormalDurationMarginBottom(value: Int) {
        normalDurationView.setBottomMargin(value + context.dpToPx(6f))
    }

    /**
     * Values for the type argument of bind.
     */
    companion object {
        const val PREVIEW_MODE_IMAGE = 0
        const val PREVIEW_MODE_VIDEO = 1
    }
}
