/*
 * Shows a full-screen splash ad that plays the cached video creative when there is one and
 * otherwise shows the image creative, with a logo, an optional call-to-action button, an ad badge
 * and a skip control drawn on top. Creative paths come from AdCacheManager, and impression and
 * click tracking go through AdTracker. The countdown starts only once the video reaches the ready
 * state or the image finishes loading, and it calls onDismiss one second after reaching zero. A
 * prepare exception, a player error or the 1200 ms start check sets isVideoFailed, which swaps the
 * video branch for the image branch and releases the player. Most state is remembered per
 * uniqueKey, so a different ad starts fresh.
 */
package flipboard.cn.ui.components

import android.net.Uri
import android.util.Log
import androidx.annotation.OptIn
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import coil.compose.AsyncImage
import flipboard.cn.R
import flipboard.cn.data.remote.dto.ad.AdItem
import flipboard.cn.extension.noRippleClickable
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens
import flipboard.cn.util.AdCacheManager
import flipboard.cn.util.AdTracker
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 全屏开屏广告覆盖层：呈现本地缓存的广告视频（优先），否则显示广告图，支持点击与跳过。
 * @param adItem 广告对象（来自接口）
 * @param onDismiss 关闭广告的回调（如跳过按钮或倒计时结束后自动关闭）
 */
@OptIn(UnstableApi::class)
@Composable
fun SplashAdOverlay(
        adItem: AdItem,
        adCacheManager: AdCacheManager,
        onDismiss: () -> Unit,
        onDeeplinkClick: (String) -> Unit = {}
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // id wins over adId; when both are null, uniqueKey falls back to the item's hashCode so the
    // remember and effect keys below are never null.
    val adId = adItem.id ?: adItem.adId
    val uniqueKey = adId ?: adItem.hashCode()
    val videoCreative = adCacheManager.getAdVideoPath(adItem)
    val imageCreative = adCacheManager.getAdImagePath(adItem)
    // A missing duration becomes 3 and shorter ones are raised to 3: null gives 3, 1 gives 3, 5
    // stays 5.
    val totalSeconds = ((adItem.duration ?: 3).coerceAtLeast(3))
    val progress = remember(uniqueKey) { mutableIntStateOf(totalSeconds) }
    var isVideoStarted by remember(uniqueKey) { mutableStateOf(false) }
    var isVideoFailed by remember(uniqueKey) { mutableStateOf(false) }
    // 初始倒计时基于 duration
    var skipSeconds by remember(uniqueKey) { mutableIntStateOf(totalSeconds) }
    // Starts true, but the countdown effect also waits for isContentLoaded; the skip control sets
    // it false so the running loop stops.
    var isCountdownStarted by remember(uniqueKey) { mutableStateOf(true) }
    var isContentLoaded by remember(uniqueKey) { mutableStateOf(false) }
    
    var isMuted by remember(uniqueKey) { mutableStateOf(true) } // Default to muted

    // 运行时校验：若既无视频也无图片则直接关闭
    LaunchedEffect(uniqueKey) {
        // Runs once per uniqueKey: when both paths are null or blank there is nothing to show, so
        // the overlay closes right away.
        if (videoCreative.isNullOrBlank() && imageCreative.isNullOrBlank()) {
            Log.w("SplashAd", "no creative url, dismiss")
            onDismiss()
        }
    }

    // 曝光跟踪
    LaunchedEffect(adItem.impressionTracking) {
        // Keyed on the tracking value, so impressions fire again only if that value changes, and
        // they fire even when the overlay closes at once for lack of creatives.
        AdTracker.fire(adItem.impressionTracking
        )
    }

    // 倒计时：只有当内容已加载且倒计时启用时才运行
            LaunchedEffect(uniqueKey, isCountdownStarted, isContentLoaded) {
                // Changing any key cancels and restarts this coroutine; when isContentLoaded turns
                // true it resumes from the current skipSeconds rather than resetting it.
                if (!isCountdownStarted || !isContentLoaded) return@LaunchedEffect

        // With totalSeconds 3 the label goes 3, 2, 1, 0 over about three seconds, then the extra
        // one-second delay below closes the overlay about four seconds after content loaded.
        while (skipSeconds > 0 && isCountdownStarted) {
            delay(1000)
            // Rechecked after the delay so a skip that happened during the wait does not lower the
            // counter.
            if (isCountdownStarted) skipSeconds--
        }

        // Only the natural end reaches here; a skip leaves isCountdownStarted false, so the timer
        // cannot call onDismiss a second time.
        if (isCountdownStarted && skipSeconds == 0) {
            delay(1000)
            onDismiss()
        }
    }

    Box(
            modifier = Modifier
                    .fillMaxSize()
                    .background(Color.White),
            contentAlignment = Alignment.TopEnd
    ) {
        // When isVideoFailed becomes true this branch leaves composition, its DisposableEffect
        // releases the player, and the image branch takes over.
        val shouldRenderVideo = !videoCreative.isNullOrBlank() && !isVideoFailed
        if (shouldRenderVideo) {
            // 用 ExoPlayer 实现循环无声（不显示控件）
                val exoPlayer = remember {
                    ExoPlayer.Builder(context).build().apply {
                        volume = if (isMuted) 0f else 1f
                        repeatMode = Player.REPEAT_MODE_ONE
                    }
                }
            // Reapplies volume whenever isMuted changes; the builder already set the initial
            // value.
            LaunchedEffect(isMuted) {
                exoPlayer.volume = if (isMuted) 0f else 1f
            }
            // isVideoStarted turns true once setMediaItem and prepare return without throwing, not
            // when the first frame appears; actual readiness arrives through the listener.
            LaunchedEffect(videoCreative) {
                try {
                        val mediaItem = MediaItem.fromUri(Uri.parse(videoCreative))
                    exoPlayer.setMediaItem(mediaItem)
                    exoPlayer.prepare()
                    exoPlayer.playWhenReady = true
                    isVideoStarted = true
                    Log.d("SplashAd", "ExoPlayer prepared, start play: ${videoCreative}")
                } catch (e: Exception) {
                    Log.e("SplashAd", "ExoPlayer prepare error", e)
                    isVideoFailed = true
                }
            }
            DisposableEffect(exoPlayer) {
                val listener = object : Player.Listener {
                    override fun onPlaybackStateChanged(state: Int) {
                                // Only the first ready state starts the countdown; later ready
                                // states are ignored.
                                if (state == Player.STATE_READY && !isContentLoaded) {
                            isContentLoaded = true
                                    Log.d("SplashAd", "video ready, start countdown")
                        }
                                // With REPEAT_MODE_ONE the player loops instead of ending; if the
                                // mode was changed elsewhere, this restores looping and restarts
                                // from the beginning.
                                if (state == Player.STATE_ENDED) {
                            Log.d("SplashAd", "video playback ended, wait for countdown")
                            if (exoPlayer.repeatMode != Player.REPEAT_MODE_ONE) {
                                    exoPlayer.repeatMode = Player.REPEAT_MODE_ONE
                                    exoPlayer.seekTo(0)
                                    exoPlayer.play()
                                }
                            }
                        }

                    // Switches to the image; if the video had already reached ready,
                    // isContentLoaded stays true and the countdown keeps running without waiting
                    // for the image.
                    override fun onPlayerError(error: PlaybackException) {
                        Log.w("SplashAd", "ExoPlayer error, fallback image", error)
                        isVideoFailed = true
                    }
                }
                exoPlayer.addListener(listener)
                onDispose {
                    Log.d("SplashAd", "ExoPlayer release")
                    exoPlayer.removeListener(listener)
                    exoPlayer.release()
                }
            }
            // No playback controls, and RESIZE_MODE_ZOOM fills the whole screen by cropping the
            // video instead of letterboxing it.
            AndroidView(
                factory = { ctx ->
                    PlayerView(ctx).apply {
                        player = exoPlayer
                        layoutParams = android.view.ViewGroup.LayoutParams(
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        useController = false
                        resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                    }
                },
                modifier = Modifier.fillMaxSize()
            )
        } else {
            // Fallback to image if no video or video failed
            Log.d("SplashAd", "use image creative")
            // Used only as the image's content description; the visible title below falls back to
            // an empty string instead.
            val imageTitle = adItem.title ?: "广告"
                    // If no video reached ready and the image never succeeds, isContentLoaded
                    // stays false, the countdown never runs, and only the skip control closes the
                    // overlay.
                    AsyncImage(
                        model = imageCreative,
                        contentDescription = imageTitle,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                        onSuccess = {
                    if (!isContentLoaded) {
                                    isContentLoaded = true
                            Log.d("SplashAd", "image loaded, start countdown")
                        }
                    }
                )
            }

            // 底部内容：标题、按钮与广告标识

        Column(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                .padding(bottom = AppDimens.padding24),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
            // A null title still renders, as an empty text line.
            val imageTitle = adItem.title ?: ""
            AppText(imageTitle, color = AppColors.white, fontSize = AppDimens.textSize18)
            // 中间按钮：有按钮文案才显示
            adItem.buttonTitle?.takeIf { it.isNotBlank() }?.let { title ->
                    Row(
                        modifier = Modifier
                        .border(width = 1.dp, color = Color(0xFF979797), shape = RoundedCornerShape(AppDimens.radius32))
                            .clip(RoundedCornerShape(AppDimens.radius32))
                            .background(AppColors.black50)
                            .padding(start = 36.dp, end = 34.dp, top = 12.dp, bottom = 14.dp)
                            .noRippleClickable {
                                // deeplink is used when it is not blank, otherwise
                                // browserSafeLink; when both are absent the tap does nothing and
                                // no click tracking fires.
                                val link = adItem.deeplink?.takeIf { it.isNotBlank() }
                                    ?: adItem.browserSafeLink
                                if (link != null) {
                                // Click tracking runs in the composition's scope, and
                                // onDeeplinkClick is called at once without waiting for it.
                                scope.launch {
                                    AdTracker.fire(adItem.clickTracking)
                                }
                                    onDeeplinkClick(link)
                                }
                            },
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                    AppText(text = title, color = AppColors.white, fontSize = AppDimens.textSize20, lineHeight = AppDimens.textSize20, modifier = Modifier.padding(end = AppDimens.padding4))

                    AppImage(
                        painterResource(id = R.drawable.ic_ad_go_arrow),
                        modifier = Modifier.padding(top = 1.dp).size(16.dp)
                    )

                    }
                }
            // The weighted spacer pushes the ad badge to the left edge of this row.
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start, modifier = Modifier.padding(start = 27.dp, top = AppDimens.padding24, end = AppDimens.padding24, bottom = AppDimens.padding24)) {
                    AppImage(
                        painterResource(id = R.drawable.ic_ad_text_flag),
                        modifier = Modifier.size(26.dp, 13.dp)
                    )
                SpacerHorizontalWeight()
            }
        }

            // 顶部 app logo（左）与跳过控件（右）水平排列，整体靠近状态栏
            Row(
                modifier = Modifier
                    .align(Alignment.TopCenter)
            .padding(start = 27.dp, top = AppDimens.padding56, end = AppDimens.padding24),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Only the exact value "white" picks the white logo; any other value, including
                // null, uses the default one.
                AppImage(
                painterResource(id = if (adItem.logoColor == "white") R.drawable.ic_ad_app_white else R.drawable.ic_ad_app),
                modifier = Modifier.size(width = 62.dp, height = 21.dp),
                contentScale = ContentScale.Fit
            )
            // Fills the free width so the logo sits at the left and the skip control at the right.
            SpacerHorizontalWeight()
                // 跳过控件
                    AppText(
                    modifier = Modifier
                    .background(
                        color = AppColors.gray900.copy(alpha = 0.9f),
                            shape = RoundedCornerShape(AppDimens.radius32)
                        )
                    .padding(horizontal = 10.dp)
                    .noRippleClickable {
                            // Clearing the flag first makes the countdown effect restart and
                            // return early, so the timer cannot dismiss again after this tap.
                            isCountdownStarted = false
                            onDismiss()
                        },
                    text = if (skipSeconds > 0) "跳过 ${skipSeconds}" else "跳过",
                        color = AppColors.white,
                            fontSize = AppDimens.textSize10
                    )
                }
            }

    // Keyed on the path and uniqueKey so the 1200 ms window restarts for a new ad or creative;
    // with no video path there is nothing to wait for.
    LaunchedEffect(videoCreative, uniqueKey) {
        // 视频在 1200ms 内未开始播放则回退到图片
        if (videoCreative.isNullOrBlank()) return@LaunchedEffect
        kotlinx.coroutines.delay(1200)
        // isVideoStarted is still false only if the prepare effect has not finished without an
        // exception within the window.
        if (!isVideoStarted) {
             isVideoFailed = true
            Log.w("SplashAd", "video not started, fallback to image")
        }
    }
}
