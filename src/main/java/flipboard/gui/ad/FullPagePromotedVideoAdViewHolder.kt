/*
 * Fills a full-page promoted video row. bind sets the text and ad icon, and sizes the video view
 * to the full screen width. An autoplaying row waits for layout and matches the item height; any
 * other row keeps the video's aspect ratio. It also wires the row click and the first ad button.
 * loadVideoFile attaches a video only if Download has already stored its temp file, and
 * releaseVideo pauses playback.
 */
package flipboard.gui.ad

import android.text.SpannableString
import android.text.style.UnderlineSpan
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
import flipboard.util.setViewSize

class FullPagePromotedVideoAdViewHolder(itemView: View, private val autoplay: Boolean): RecyclerView.ViewHolder(itemView) {

    private val viewAdVideo by bindView<FLFlippableVideoView>(R.id.view_ad_video)

    private val titleView by bindView<FLTextView>(R.id.title)

    private val excerptView by bindView<FLTextView>(R.id.excerpt)

    private val buttonView by bindView<FLTextView>(R.id.button)

    private val adIcon by bindView<ImageView>(R.id.iv_ad_icon)

    fun bind(item: FeedItem, section: Section, ad: FlipboardAd) {
        titleView.text = ad.title
        excerptView.text = ad.excerpt

        // "light" and "dark" pick the matching drawable. Any other value, or a null style, hides
        // the icon.
        item.ad_icon_style?.let {
            when (it) {
                "light" -> {
                    adIcon.visibility = View.VISIBLE
                    adIcon.setImageResource(R.drawable.ad_icon_light)
                }
                "dark" -> {
                    adIcon.visibility = View.VISIBLE
                    adIcon.setImageResource(R.drawable.ad_icon)
                }
                else -> {
                    adIcon.visibility = View.GONE
                }
            }
        } ?: run {
            adIcon.visibility = View.GONE
        }

        // Height that keeps the video's aspect ratio at full screen width
        val height = (getScreenWidth() * (ad.video_info?.height ?: 1)) / (ad.video_info?.width ?: 1)

        // Uses the ad's background value as the scale type, defaulting to center crop.
        viewAdVideo.scaleType =
            ad.background
                ?: FLFlippableVideoView.ScaleType.CENTER_CROP.scaleType
        // Missing video_info reports a 0x0 video size.
        viewAdVideo.setVideoSize(
            ad.video_info?.width ?: 0,
            ad.video_info?.height ?: 0
        )

        if (autoplay) {
            // Posting waits until the row has been laid out, so itemView.height holds its real
            // value.
            itemView.post {
                viewAdVideo.setViewSize(getScreenWidth(), itemView.height)
            }
        } else {
            viewAdVideo.setViewSize(getScreenWidth(), height)
        }

        itemView.setOnClickListener {
            DeepLinkRouter.instance.openActionURL(ad.actionURL)
            ad.submitClickUsage(section)
        }

        // Only the first button is used. With no buttons, buttonView keeps whatever text and
        // listener it had before.
        ad.buttons?.firstOrNull()?.let { info ->
            buttonView.text = SpannableString(info.text).apply {
                // The underline spans the whole label, from 0 to its length.
                setSpan(UnderlineSpan(), 0, info.text.length, 0)
            }
            buttonView.setOnClickListener {
                DeepLinkRouter.instance.openActionURL(info.actionURL)
                // Usage is reported with both the ad and the section after the URL is opened.
                info.submitClickUsage(ad, section)
            }
        }
    }

    fun loadVideoFile(videoUrl: String) {
        // Only a file already present on disk is attached; otherwise the video view is left
        // unchanged.
        val file = Download.getTempFile(videoUrl)
        if (file.exists()) {
            viewAdVideo.videoFile = file
        }
    }

    fun releaseVideo() {
        // Only pauses playback; the attached video file stays set.
        viewAdVideo.pause()
    }

}
