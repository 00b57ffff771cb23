/*
 * Plays a local video file in a TextureView inside a flippable page, with an ImageView poster
 * underneath that is removed once playback starts. Setting videoFile hands the file to the one
 * player built during construction, and startPlayback later applies scaling, prepares the player
 * and plays. Flip-state callbacks start playback at page offset zero when autoPlay is on, and
 * pause otherwise. Flip messages set the flipping flag that makes onDraw paint a copy of the
 * current frame. The surface listener connects the texture's surface to the player, and releases
 * both when the texture is destroyed.
 */
package flipboard.gui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.net.Uri
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.common.PlaybackException
import androidx.media3.exoplayer.LoadControl
import androidx.media3.exoplayer.SimpleExoPlayer
import androidx.media3.extractor.DefaultExtractorsFactory
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.source.LoopingMediaSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.trackselection.TrackSelector
import androidx.media3.datasource.DefaultDataSourceFactory
import androidx.media3.common.util.Util

import flipboard.app.R
import flipboard.app.flipping.FLViewIntf
import flipboard.app.flipping.FlipUtil
import flipboard.app.flipping.FlippingContainer
import flipboard.app.flipping.ViewScreenshotCreator
import flipboard.toolbox.Observer
import flipboard.util.Callback
import flipboard.util.FlipboardUtil

import io.sweers.barber.Barber

import java.io.File

class FLFlippableVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0,
) : FrameLayout(context, attrs, defStyle), FLViewIntf, Observer<Any, FlipUtil.FlippingMessages, FlipUtil.Direction> {

    /**
     * Last offset passed to onFlipStateChanged; zero is the only offset at which autoPlay starts
     * playback and a flip start pauses it.
     */
    var pageOffset = 0
    private var selected: Boolean = false
    var flipping: Boolean = false
    var surface: Surface? = null
    var player: SimpleExoPlayer? = null
    /**
     * Zero until prepareVideo first records the player's session id; later prepares push this
     * stored id back onto the player, so each prepare uses the same session.
     */
    var audioSessionId = 0
    /**
     * Every assignment, including null, reruns prepareVideo, which does nothing unless the file is
     * non-null and exists.
     */
    var videoFile: File? = null
        set(value) {
            field = value
            prepareVideo()
        }
    var videoWidth = 0
    var videoHeight = 0
    val transformMatrix: Matrix = Matrix()
    /**
     * Axis factors computed by updateScale; when cropToFit is set, both updateTransform and onDraw
     * apply them about the texture view's centre.
     */
    var _scaleX = 1f
    var _scaleY = 1f
    val visibleRect: Rect = Rect()
    val paint: Paint = Paint()
    /**
     * Compared against ScaleType.scaleType strings; a value matching neither leaves the scale
     * factors untouched.
     */
    var scaleType: String = ScaleType.CENTER_CROP.scaleType

    private var surfaceTextureListener = object : TextureView.SurfaceTextureListener {
        override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
            surface = Surface(surfaceTexture)
            player?.setVideoSurface(surface)
        }

        override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        }

        // Returning true lets the framework release the SurfaceTexture; the player is released and
        // nulled first, so later player calls through ?. do nothing.
        override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
            releasePlayer()
            surface?.release()
            surface = null
            return true
        }

        override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
        }
    }

    val textureView: TextureView
    val posterView: ImageView

    var cropToFit: Boolean = false
    var autoPlay: Boolean = false
    var looping: Boolean = false
    var muted: Boolean = false

    init {
        // Attributes are read by position in the styleable array: index 0 is autoPlay, 1
        // cropToFit, 2 looping and 3 muted. Each defaults to false when the theme or the array is
        // null.
        val a = context.theme?.obtainStyledAttributes(attrs, R.styleable.FLFlippableVideoView, defStyle, 0)
        cropToFit = a?.getBoolean(1, false) ?: false
        autoPlay = a?.getBoolean(0, false) ?: false
        looping = a?.getBoolean(2, false) ?: false
        muted = a?.getBoolean(3, false)?:false
        a?.recycle()
        Barber.style(this, attrs, R.styleable.FLFlippableVideoView, defStyle)
        setBackgroundColor(Color.BLACK)

        textureView = TextureView(context)
        textureView.isOpaque = false
        _scaleY = 1f
        _scaleX = _scaleY

        textureView.surfaceTextureListener = surfaceTextureListener

        posterView = ImageView(context)
        posterView.setBackgroundColor(Color.BLACK)

        // Added first, the poster lies beneath the non-opaque texture view and shows through it
        // until startPlayback removes it.
        addView(posterView)
        addView(textureView)

        // Runs after the attributes are read, so initPlayer already sees the muted flag.
        initPlayer()
    }

    override fun onFlipStateChanged(selected: Boolean, pageOffset: Int) {
        this.pageOffset = pageOffset
        this.selected = selected
        // Only offset zero with autoPlay on starts playback; every other combination, including a
        // selected page with autoPlay off, just pauses.
        if (pageOffset == 0 && autoPlay) {
            startPlayback()
        } else {
            pause()
        }
    }

    private fun initPlayer() {
        // Create a default TrackSelector
        val trackSelectionFactory = AdaptiveTrackSelection.Factory()
        val trackSelector: TrackSelector = DefaultTrackSelector(context, trackSelectionFactory)
        val loadControl: LoadControl = DefaultLoadControl()
        player = SimpleExoPlayer.Builder(context )
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl).build()

        player?.addListener(object : ExoPlayerSimpleEventListener() {

            // A playback error is printed and the player is stopped, not released.
            override fun onPlayerError(error: PlaybackException) {
                error.printStackTrace()
                player?.stop()
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {

            }
        })
        if (muted) player?.volume = 0f
    }

    override fun onChanged(sender: Any?, message: FlipUtil.FlippingMessages?, direction: FlipUtil.Direction?) {
        // Only flipStarted sets flipping; any other message, including null, clears it. Only the
        // selected page at offset zero is paused.
        if (message == FlipUtil.FlippingMessages.flipStarted) {
            flipping = true
            if (selected && pageOffset == 0) pause()
        } else {
            flipping = false
        }
    }

    private fun prepareVideo() {
        videoFile?.let {
            if (it.exists()) {
                if (audioSessionId != 0) {
                    player?.audioSessionId = audioSessionId
                } else {
                    audioSessionId = player!!.audioSessionId
                }
                player?.setVideoTextureView(textureView)
                // Only sets the source; preparing and playing wait for startPlayback.
                player?.setMediaSource(createMediaSource())

            }
        }
    }

    private fun createMediaSource(): MediaSource {
        val dataSourceFactory = DefaultDataSourceFactory(
                context, Util.getUserAgent(context, "Flipboard_Android"), null)
        val videoSource: MediaSource = ProgressiveMediaSource.Factory(
                dataSourceFactory,
                DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(Uri.fromFile(videoFile)))
        // The source repeats 50 times when looping is on and plays once otherwise.
        return LoopingMediaSource(videoSource, if (looping) 50 else 1)
    }


    fun pause() {
        // The explicit true/false comparisons make both calls no-ops when the player is null.
        if (player?.isPlaying == true)
            player?.pause()
    }

    fun play() {
        if (player?.isPlaying == false)
            player?.play()
    }

    fun releasePlayer() {
        player?.release()
        player = null
    }

    @Synchronized
    private fun updateTransform() {
        updateScale()
        transformMatrix.reset()

        // Without cropToFit the matrix stays at identity, so the texture gets no extra transform
        // even though updateScale has run.
        if (cropToFit) {
            transformMatrix.setScale(_scaleX, _scaleY, textureView.width / 2f, textureView.height / 2f)
        }
        textureView.setTransform(transformMatrix)
        textureView.postInvalidate()
    }

    @Synchronized
    private fun updateScale() {
        // For CENTER_INSIDE, a 1920x1080 video in a 1000x1000 view is the wider one (1920000 >
        // 1080000), so ratio = 1000/1920 ≈ 0.52, newHeight = 562.5 and _scaleY = 0.5625, while
        // _scaleX keeps its previous value.
        if (scaleType == ScaleType.CENTER_INSIDE.scaleType) {
            if (videoWidth * height > width * videoHeight) {
                // scale the width
                val ratio = width.toFloat() / videoWidth
                val newHeight = videoHeight * ratio
                _scaleY = newHeight / height
            } else {
                // scale the height
                val ratio = height.toFloat() / videoHeight
                val newWidth = videoWidth * ratio
                _scaleX = newWidth / width

            }
        }

        if (scaleType == ScaleType.CENTER_CROP.scaleType) {
            // For a 1920x1080 video in a 1000x1000 view, ratio = 1000/1080 and newWidth ≈ 1777.8,
            // so the X axis scales by about 1.78.
            if (videoWidth * height > width * videoHeight) {
                // scale the width
                val ratio = height.toFloat() / videoHeight
                val newWidth = videoWidth * ratio
                _scaleX = newWidth / width
                _scaleY = 1f
            } else {

                // scale the height
                val ratio = width.toFloat() / videoWidth
                // A taller video, such as 1080x1920 in 1000x1000, gives ratio = 1000/1080,
                // newHeight ≈ 1777.8 and _scaleY ≈ 1.78; this branch leaves _scaleX as it was.
                val newHeight = videoHeight * ratio
                _scaleY = newHeight / height
            }
        }
    }

    fun setVideoSize(width: Int, height: Int) {
        // A zero in either dimension keeps the previous size. updateScale divides by these values,
        // so finite scales need a nonzero size before startPlayback.
        if (width != 0 && height != 0) {
            videoWidth = width
            videoHeight = height
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Receives flip messages only while attached, and marks every FlippingContainer ancestor
        // pending; onDetachedFromWindow unregisters.
        FlipUtil.addFlipObserver(this)
        FlipboardUtil.forEachAncestorOfType(this, FlippingContainer::class.java, object : Callback<FlippingContainer> {
            override fun call(item: FlippingContainer?) {
                item?.markPending()
            }
        })
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        FlipUtil.removeFlipObserver(this)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // While flipping, copies the current video frame into a pooled screenshot bitmap and
        // paints it into the texture view's visible rect, scaled like the transform when cropToFit
        // is set. The frame then appears in this view's own drawing, and the bitmap is returned to
        // the pool.
        if (flipping && ViewScreenshotCreator.getInstance(context, 0).hasBitmaps()) {
            val bitmap = ViewScreenshotCreator.getInstance(context, 0).createScreenshot(textureView)
            textureView.getBitmap(bitmap.bitmap)
            textureView.getLocalVisibleRect(visibleRect)
            val save = canvas.save()
            if (cropToFit) {
                canvas.scale(_scaleX, _scaleY, textureView.width / 2f, textureView.height / 2f)
            }
            canvas.drawBitmap(bitmap.bitmap, null, visibleRect, paint)
            canvas.restoreToCount(save)
            ViewScreenshotCreator.recycle(bitmap)
        }
    }

    override fun isOpaque(): Boolean {
        return false
    }

    enum class ScaleType(val scaleType: String) {
        CENTER_CROP("crop"), CENTER_INSIDE("scale")
    }

    fun startPlayback() {
        // Scales are computed from the current video size before the player is prepared; the
        // poster is removed after play is requested, even when there is no player.
        updateTransform()
        player?.prepare()
        play()
        removeView(posterView)
    }

    fun unmute() {
        player?.volume = 1f
    }

    fun isMuted(): Boolean {
        // Returns false when there is no player, since null never equals 0f.
        return player?.volume==0f
    }

    fun mute() {
        player?.volume = 0f
    }

}
