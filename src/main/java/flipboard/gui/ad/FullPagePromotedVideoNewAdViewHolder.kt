/*
 * Binds a promoted video ad into a list item: title, excerpt, ad mark, video scaling and size, a
 * mute toggle, a click that opens the ad's action URL and reports usage, and an optional button.
 * bind sets each view's visibility on every call, since holders are recycled. The video file
 * itself is set separately through loadVideoFile once it is on disk, and releaseVideo pauses
 * playback.
 */
package flipboard.gui.ad

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import butterknife.bindView
import flipboard.app.DeepLinkRouter
import flipboard.cn.R
import flipboard.gui.FLFlippableVideoView
import flipboard.gui.FLTextView
import flipboard.model.FeedItem
import flipboard.model.FlipboardAd
import flipboard.service.Section
import flipboard.util.Download
import flipboard.util.getScreenWidth
import flipboard.util.isNotNullOrEmpty
import flipboard.util.setLayoutSize

/**
 * fullHeight makes the video fill the item's own height instead of following the video's aspect
 * ratio.
 */
class FullPagePromotedVideoNewAdViewHolder(itemView: View, private val fullHeight: Boolean)
    : RecyclerView.ViewHolder(itemView) {

    private val viewAdVideo: FLFlippableVideoView by bindView(R.id.view_ad_video)
    private val titleView: FLTextView by bindView(R.id.title)
    private val excerptView: FLTextView by bindView(R.id.excerpt)
    private val buttonView: FLTextView by bindView(R.id.button)
    private val adIcon: ImageView by bindView(R.id.iv_ad_icon)
    private val audioPlaySwitch: ImageView by bindView(R.id.iv_audio_play_switch)

    fun bind(item: FeedItem, section: Section, ad: FlipboardAd) {
        // A blank title or excerpt hides its view; a view hidden on a recycled holder is shown
        // again when the new ad has text for it.
        ad.title.takeIf { it.isNullOrBlank().not() }?.let {
            titleView.visibility = View.VISIBLE
            titleView.text = ad.title
        } ?: run {
            titleView.visibility = View.GONE
        }
        ad.excerpt.takeIf { it.isNullOrBlank().not() }?.let {
            excerptView.visibility = View.VISIBLE
            excerptView.text = ad.excerpt
        } ?: run {
            excerptView.visibility = View.GONE
        }
        // Any non-null ad_icon_style shows the same mark drawable; the style's value is not looked
        // at here.
        if (item.ad_icon_style != null) {
            adIcon.visibility = View.VISIBLE
            adIcon.setImageResource(R.drawable.splash_ad_mark_icon)
        } else {
            adIcon.visibility = View.GONE
        }
        val screenWidth = getScreenWidth()
        // Height keeps the video's aspect ratio at screen width: a 1920×1080 video on a 1080-pixel
        // screen gives 1080 * 1080 / 1920 = 607 after integer division; with no video_info both
        // sides fall back to 1, giving a square.
        val screenHeight = (screenWidth * (ad.video_info?.height ?: 1)) / (ad.video_info?.width ?: 1)
        // A background value from the ad is used directly as the scale type, otherwise center
        // crop.
        ad.background?.let {
            viewAdVideo.scaleType = it
        } ?: run {
            viewAdVideo.scaleType = FLFlippableVideoView.ScaleType.CENTER_CROP.scaleType
        }
        viewAdVideo.setVideoSize(ad.video_info?.width ?: 0, ad.video_info?.height ?: 0)
        if (fullHeight) {
            // The item's height is read in a posted runnable, after layout has given itemView its
            // size.
            itemView.post(Runnable { viewAdVideo.setLayoutSize(getScreenWidth(), itemView.height) })
        } else {
            viewAdVideo.setLayoutSize(getScreenWidth(), screenHeight)
        }

        // When audio_play is true the video starts muted with the switch showing the off icon;
        // otherwise the switch is hidden.
        ad.video_info?.audio_play.takeIf { it == true }?.let {
            audioPlaySwitch.visibility = View.VISIBLE
            viewAdVideo.mute()
            audioPlaySwitch.setImageResource(R.drawable.ic_audio_play_off)
        } ?: run {
            audioPlaySwitch.visibility = View.GONE
        }
        audioPlaySwitch.setOnClickListener {
            if (viewAdVideo.isMuted()) {
                viewAdVideo.unmute()
                audioPlaySwitch.setImageResource(R.drawable.ic_audio_play_up)
            } else {
                viewAdVideo.mute()
                audioPlaySwitch.setImageResource(R.drawable.ic_audio_play_off)
            }
        }

        itemView.setOnClickListener {
            DeepLinkRouter.openActionURL(ad.actionURL)
            ad.submitClickUsage(section)
        }

        // INVISIBLE rather than GONE keeps the button's space in the layout; the button is shown
        // only when the first entry exists and its text is not the empty string.
        ad.buttons.takeIf { it.isNotNullOrEmpty() }?.let {
            val button = it[0]
            button?.takeIf { buttonInfo -> buttonInfo.text != "" }?.let { buttonInfo ->
                buttonView.visibility = View.VISIBLE
                buttonView.text = buttonInfo.text
            } ?: run {
                buttonView.visibility = View.INVISIBLE
            }
        } ?: kotlin.run {
            buttonView.visibility = View.INVISIBLE
        }
    }

    fun loadVideoFile(videoUrl: String) {
        Download.getTempFile(videoUrl).apply {
            // When the temp file for this URL is not on disk yet, the view's video file is left
            // untouched.
            if(this.exists()) {
                viewAdVideo.videoFile = this
            }
        }
    }

    fun releaseVideo() {
        viewAdVideo.pause()
    }

}
