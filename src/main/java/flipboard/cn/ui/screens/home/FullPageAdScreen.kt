/*
 * Renders a full-page ad inside the feed. Cached video and image paths and the click URL are
 * resolved from AdCacheManager once per adItem. Impression tracking fires once per ad id, and a
 * tap fires click tracking before opening the click URL. The video branch builds a muted, looping
 * ExoPlayer with a VideoFrameCapture for the same file. It attaches a player listener that is
 * handed forceFallbackImage, and on each change of isScrollInProgress it pauses and overlays a
 * captured frame, or clears the frame and resumes. When there is no video path, or the fallback
 * flag is set, an AsyncImage shows the image path instead.
 */
package flipboard.cn.ui.screens.home

import android.net.Uri
import androidx.annotation.OptIn
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import coil.compose.AsyncImage
import flipboard.cn.data.remote.dto.ad.AdItem
import flipboard.cn.extension.noRippleClickable
import flipboard.cn.ui.components.AdIcon
import flipboard.cn.ui.components.AppText
import flipboard.cn.ui.components.SpacerHorizontal
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens
import flipboard.cn.util.AdCacheManager
import flipboard.cn.util.AdTracker
import kotlinx.coroutines.launch

/**
 * 信息流中的全屏广告页：优先播放缓存的视频（静音循环），否则或播放出错时显示广告图。
 * 翻页时视频画面无法被翻页快照捕获，所以滚动开始时截取当前帧盖在播放器上并暂停，滚动结束后继续播放。
 */
@OptIn(UnstableApi::class)
@Composable
fun FullPageAdScreen(
    adItem: AdItem,
    adCacheManager: AdCacheManager,
    isScrollInProgress: Boolean,
    modifier: Modifier = Modifier,
    onDeeplinkClick: (String) -> Unit = {},
    onDisplayed: () -> Unit = {},
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The paths and URL are recomputed only when adItem changes, not on every recomposition.
    val videoPath = remember(adItem) { adCacheManager.getAdVideoPath(adItem) }
    val imagePath = remember(adItem) { adCacheManager.getAdImagePath(adItem) }
    val target = remember(adItem) { adCacheManager.getAdClickUrl(adItem) }
    // Keyed on the id rather than the item, so an updated item with the same id keeps its fallback
    // flag and any captured frame.
    val forceFallbackImage = remember(adItem.id) { mutableStateOf(false) }
    var scrollFrame by remember(adItem.id) { mutableStateOf<ImageBitmap?>(null) }

    // 每个广告展示一次只上报一次
    LaunchedEffect(adItem.id) {
        // The effect is keyed on the id, so recompositions and scroll changes do not fire it
        // again. Leaving composition and coming back does start it again.
        onDisplayed()
        AdTracker.fire(adItem.impressionTracking)
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(AppColors.black)
            .noRippleClickable {
                // Click tracking is launched in the remembered scope and does not block the tap.
                // With a null target, the tap only fires tracking.
                scope.launch { AdTracker.fire(adItem.clickTracking) }
                target?.let(onDeeplinkClick)
            }
    ) {
        // Once forceFallbackImage turns true, this branch leaves composition. The player and
        // capture effects below are then disposed, and the image shows instead.
        if (!videoPath.isNullOrBlank() && !forceFallbackImage.value) {
            // One player per video path. It is muted, repeats the single item, and starts as soon
            // as it is prepared.
            val exoPlayer = remember(videoPath) {
                ExoPlayer.Builder(context).build().apply {
                    volume = 0f
                    repeatMode = Player.REPEAT_MODE_ONE
                    setMediaItem(MediaItem.fromUri(Uri.parse(videoPath)))
                    prepare()
                    playWhenReady = true
                }
            }
            val frameCapture = remember(exoPlayer) {
                // Rebuilt whenever the player changes and pointed at the same file path, so
                // captured frames come from the ad's own video.
                VideoFrameCapture(context, exoPlayer).apply { setMediaUri(videoPath) }
            }
            DisposableEffect(exoPlayer) {
                val listener = FullPageAdPlayerListener(forceFallbackImage)
                exoPlayer.addListener(listener)
                // The object returned here is the effect's DisposableEffectResult. It receives the
                // player and listener, and its dispose runs when this branch leaves composition or
                // the player changes.
                FullPageAdDisposable(exoPlayer, listener)
            }
            DisposableEffect(frameCapture) {
                // The capture helper is released on its own effect, separate from the player's.
                onDispose { frameCapture.release() }
            }
            // Restarts on every change of the scroll flag. A capture that yields a null bitmap
            // leaves scrollFrame null, so the paused player itself stays visible.
            LaunchedEffect(isScrollInProgress) {
                if (isScrollInProgress) {
                    exoPlayer.pause()
                    frameCapture.captureCurrentFrame { bitmap -> scrollFrame = bitmap?.asImageBitmap() }
                } else {
                    scrollFrame = null
                    exoPlayer.play()
                }
            }
            // The factory runs once per view. The player is attached there with controls hidden,
            // and RESIZE_MODE_ZOOM crops the video to fill the page.
            AndroidView(
                factory = { ctx ->
                    PlayerView(ctx).apply {
                        player = exoPlayer
                        useController = false
                        resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                    }
                },
                modifier = Modifier.fillMaxSize()
            )
            // Drawn after the AndroidView, so the captured frame covers the player while a scroll
            // is in progress.
            scrollFrame?.let { frame ->
                Image(
                    bitmap = frame,
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize()
                )
            }
        } else {
            // Used when there is no video path or playback has fallen back. The title, or "广告",
            // serves as the content description.
            AsyncImage(
                model = imagePath,
                contentDescription = adItem.title ?: "广告",
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize()
            )
        }

        // 底部：广告标题与广告角标
        Row(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth()
                .padding(AppDimens.padding16),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weight leaves room on the right for the ad badge; long titles are cut to two
            // lines.
            AppText(
                text = adItem.title ?: "",
                modifier = Modifier.weight(1f),
                color = AppColors.white,
                fontSize = AppDimens.textSize16,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            SpacerHorizontal(AppDimens.spacer8)
            AdIcon(adItem)
        }
    }
}
