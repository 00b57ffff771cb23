/*
 * Extends the feed-item holder for video items. It sets the medium typeface on the title, shows
 * topic and duration in the subtitle, and starts muted autoplay when the item has a non-empty
 * preview URL. playVideo releases any player already on the PlayerView and attaches a new one, fed
 * by the progressive source that createMediaSource builds. The click listener set by super.bind is
 * replaced with one that opens WebVideoActivity.
 */
package flipboard.gui.contentguide

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import butterknife.bindView

import androidx.media3.exoplayer.SimpleExoPlayer
import androidx.media3.extractor.DefaultExtractorsFactory
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import androidx.media3.datasource.DefaultDataSourceFactory
import androidx.media3.common.util.Util

import flipboard.activities.WebVideoActivity
import flipboard.app.DeepLinkRouter
import flipboard.cn.R
import flipboard.model.SectionItem
import flipboard.service.FlipboardManager
import flipboard.toolbox.JavaUtil

class HotMixVideoItemViewHolder(itemView: View) : HotMixItemBaseViewHolder(itemView) {
    val videoView: PlayerView by bindView(R.id.exoplayer)
    val subtitleTextView: TextView by bindView(R.id.subtitle)

    override fun bind(b: SectionItem?) {
        super.bind(b)
        titleTextView.typeface = FlipboardManager.instance.mediumTypeface
        // Topic "Tech" with duration "03:20" shows "Tech | 03:20"; a null value is printed by the
        // string template as "null".
        subtitleTextView.text = "${b?.topic} | ${b?.duration}"

        val preview = b?.preview
        // If the preview is null or empty, no new player is started.
        if(!preview.isNullOrEmpty()) {
            playVideo(preview)
        } 

        // This replaces the listener from super.bind, so video rows never go through
        // openActionURL. Only an item with itemType "video" and a non-empty URL extracted from
        // actionURL opens the video activity.
        itemView?.setOnClickListener {
            if (b?.itemType == "video") {
                b?.actionURL?.let {
                    val videoUrl = DeepLinkRouter.extractUrlParam(it)
                    if (!TextUtils.isEmpty(videoUrl)) {
                        val intent = Intent(itemView.context, WebVideoActivity::class.java)
                        intent.putExtra("extra.video.url", videoUrl)
                        itemView.context.startActivity(intent)
                    }
                }
            }
        }
    }

    fun createMediaSource(url: String): MediaSource {
        // The user agent is built from the context and "Flipboard_Android"; no transfer listener
        // is passed.
        val dataSourceFactory: DefaultDataSourceFactory = DefaultDataSourceFactory(itemView.context, Util.getUserAgent(itemView.context, "Flipboard_Android"), null)
        // The cache key is the MD5 of the URL, so the same URL always maps to the same cache
        // entry.
        return ProgressiveMediaSource.Factory(dataSourceFactory, DefaultExtractorsFactory()).createMediaSource(MediaItem.Builder().setUri(Uri.parse(url)).setCustomCacheKey(JavaUtil.md5(url)).build())
    }

    fun playVideo(videoUrl: String) {
        videoView.useController = false
        videoView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
        // Holders are recycled and each bind builds a new player, so releasing the previous one
        // first keeps old players from running on.
        videoView.player?.release()
        val player = SimpleExoPlayer.Builder(itemView.context).build()
        videoView.requestFocus()
        // After the player is attached it is muted, given the source, prepared, and set to start
        // as soon as it is ready.
        videoView.player = player
        (videoView.player as SimpleExoPlayer).volume = 0f
        (videoView.player as SimpleExoPlayer).setMediaSource(createMediaSource(videoUrl))
        (videoView.player as SimpleExoPlayer).prepare()
        (videoView.player as SimpleExoPlayer).playWhenReady = true
    }
}
