/*
 * Shows one video's details from the view model's UiState: centred text while loading or on error,
 * and on success a black player area followed by the title, description and date. Playback is
 * driven by one saved isPlaying flag. Tapping the play button sets it, and a LaunchedEffect turns
 * the flag and the chosen URL into prepareAndPlay, pausePlayback or stopPlayback calls. A
 * PlayerView is composed only while the flag is true and a URL exists. It borrows the view model's
 * shared player, is tracked in remembered state so it can be unbound, and follows the host
 * lifecycle to pause and resume.
 */
package flipboard.cn.ui.screens.video

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.ui.PlayerView
import flipboard.cn.R
import flipboard.cn.extension.formatDate
import flipboard.cn.model.VideoItem
import flipboard.cn.ui.base.UiState
import flipboard.cn.ui.components.AppIcon
import flipboard.cn.ui.components.AppImage
import flipboard.cn.ui.components.AppScaffold
import flipboard.cn.ui.components.AppText
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens

@Composable
fun VideoDetailScreen(
    videoId: String,
    onBackClick: () -> Unit,
    viewModel: VideoDetailViewModel = hiltViewModel()
) {
    // collectAsState recomposes the screen on every new state the view model emits.
    val uiState by viewModel.uiState.collectAsState()
    // This is declared outside the when, so the flag survives switches between Loading, Error and
    // Success as well as configuration changes. A Success that arrives after a reload resumes in
    // the same playing or cover mode.
    var isPlaying by rememberSaveable { mutableStateOf(false) }

    // Back pauses the shared player before navigating, so leaving through this button does not
    // leave playback running in the view model.
    AppScaffold(
        title = "视频",
        showBackButton = true,
        onBackClick = {
            viewModel.pausePlayback()
            onBackClick()
        }
    ) { padding ->
        when (val state = uiState) {
            is UiState.Loading -> {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(padding),
                    contentAlignment = Alignment.Center
                ) {
                    Text("加载中…")
                }
            }

            is UiState.Error -> {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(padding),
                    contentAlignment = Alignment.Center
                ) {
                    // A null error message falls back to the default text.
                    Text(state.message ?: "出错了")
                }
            }

            is UiState.Success -> {
                val data = state.data
                // An empty playUrl is treated like null. For example, playUrl "" with clipVideoUrl
                // "a.mp4" yields "a.mp4". clipVideoUrl itself may be null or empty, so the result
                // can still be unusable.
                val playUrl = data.playUrl?.takeIf { it.isNotEmpty() } ?: data.clipVideoUrl
                // The player belongs to the view model and outlives this composition. Views only
                // attach to it and detach from it.
                val player = viewModel.player
                // This holds the PlayerView currently bound to the player, so factory, update and
                // onDispose can detach the right one. It resets whenever the Success branch leaves
                // composition.
                var playerView by remember { mutableStateOf<PlayerView?>(null) }

                // This re-runs on any change of the flag or the URL. No URL means stop, playing
                // means prepare and play, and otherwise pause.
                LaunchedEffect(isPlaying, playUrl) {
                    if (playUrl.isNullOrEmpty()) {
                        if (isPlaying) {
                            // Clearing the flag keeps the cover shown when there is nothing to
                            // play. It also re-launches this effect, which with the URL still
                            // empty only calls stopPlayback again.
                            isPlaying = false
                        }
                        viewModel.stopPlayback()
                    } else if (isPlaying) {
                        // This runs again whenever the URL changes while playing, so the new URL
                        // gets prepared.
                        viewModel.prepareAndPlay(playUrl)
                    } else {
                        viewModel.pausePlayback()
                    }
                }

                Column(
                    modifier = Modifier
                        .padding(padding)
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // 视频区域：优先使用真实视频 URL 播放，否则显示封面和播放按钮
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(AppDimens.height280)
                            .background(Color.Black),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // Both conditions are needed. Without the URL check, a tap could never
                        // show a player, but a flag restored by rememberSaveable could.
                        if (isPlaying && !playUrl.isNullOrEmpty()) {
                            // This is read here so the observer below attaches to the lifecycle of
                            // whatever hosts this composable.
                            val lifecycleOwner = LocalLifecycleOwner.current

                            // factory runs once per AndroidView node. Before creating the new
                            // view, it detaches the player from any previously tracked view so
                            // that two views never share it.
                            AndroidView(
                                factory = { ctx ->
                                    playerView?.player = null
                                    PlayerView(ctx).apply {
                                        useController = true
                                        controllerAutoShow = true
                                        // Colour 0 is fully transparent ARGB, so the black Box
                                        // shows through before the first frame.
                                        setShutterBackgroundColor(0)
                                        playerView = this
                                    }
                                },
                                modifier = Modifier.fillMaxSize(),
                                update = { view ->
                                    if (view != playerView) {
                                        playerView?.player = null
                                        playerView = view
                                    }
                                    if (view.player !== player) {
                                        view.player = player
                                    }
                                }
                            )

                            // Keyed on owner, player and flag. When the flag turns false this
                            // branch leaves composition, which runs onDispose.
                            DisposableEffect(lifecycleOwner, player, isPlaying) {
                                val observer = LifecycleEventObserver { _, event ->
                                    when (event) {
                                        Lifecycle.Event.ON_RESUME -> {
                                            // The captured flag comes from the composition that
                                            // created this effect, which exists only while the
                                            // flag is true.
                                            if (isPlaying) {
                                                player.playWhenReady = true
                                            }
                                        }

                                        // Pause and stop only clear playWhenReady, leaving the
                                        // player prepared, so ON_RESUME continues from the same
                                        // position.
                                        Lifecycle.Event.ON_PAUSE,
                                        Lifecycle.Event.ON_STOP -> {
                                            player.playWhenReady = false
                                        }

                                        else -> {}
                                    }
                                }
                                lifecycleOwner.lifecycle.addObserver(observer)
                                // Besides removing the observer, this unbinds and forgets the view
                                // so a later factory call won't touch a discarded one. It also
                                // stops playback when the flag clears, the URL empties or the
                                // screen leaves.
                                onDispose {
                                    lifecycleOwner.lifecycle.removeObserver(observer)
                                    playerView?.player = null
                                    playerView = null
                                    player.playWhenReady = false
                                }
                            }
                        } else {
                            // The cover falls back to the GIF, and then to an empty string when
                            // both are null.
                            val cover = data.coverImageUrl ?: data.clipGifUrl.orEmpty()
                            AppImage(
                                url = cover,
                                modifier = Modifier.fillMaxSize()
                            )

                            // 播放按钮
                            Box(
                                modifier = Modifier
                                    .align(Alignment.Center)
                                    .size(64.dp)
                                    .clip(CircleShape)
                                    .border(
                                        width = AppDimens.borderWidth1,
                                        color = AppColors.white,
                                        shape = CircleShape
                                    )
                                    .clickable(enabled = !playUrl.isNullOrEmpty()) {
                                        // Setting the flag swaps the cover for the player and
                                        // makes the LaunchedEffect call prepareAndPlay. The click
                                        // is disabled when no URL was found.
                                        isPlaying = true
                                    },
                                contentAlignment = Alignment.Center
                            ) {
                                AppIcon(
                                    resId = R.drawable.ic_audio_play_arrow
                                )
                            }
                        }
                    }

                    // The title is limited to two lines with an ellipsis, while the description
                    // has no line limit.
                    Spacer(modifier = Modifier.height(AppDimens.padding16))

                    // 标题
                    AppText(
                        text = data.title ?: "",
                        modifier = Modifier.padding(horizontal = AppDimens.padding16),
                        fontSize = AppDimens.textSize20,
                        fontWeight = FontWeight.Bold,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        color = AppColors.black
                    )

                    Spacer(modifier = Modifier.height(AppDimens.padding8))

                    // 描述
                    AppText(
                        text = data.description.orEmpty(),
                        modifier = Modifier.padding(horizontal = AppDimens.padding16),
                        fontSize = AppDimens.textSize14,
                        color = AppColors.gray600
                    )

                    Spacer(modifier = Modifier.height(AppDimens.padding16))

                    // 时间信息
                    AppText(
                        text = data.createdAt.formatDate(),
                        modifier = Modifier.padding(
                            horizontal = AppDimens.padding16,
                            vertical = AppDimens.padding8
                        ),
                        fontSize = AppDimens.textSize12,
                        color = AppColors.gray500
                    )

                    // The bottom spacer keeps the date clear of the scroll end.
                    Spacer(modifier = Modifier.height(AppDimens.padding24))
                }
            }

            // Initial draws nothing inside the scaffold, so the content stays blank until the
            // state changes.
            UiState.Initial -> Unit
        }
    }
}
