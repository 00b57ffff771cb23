/*
 * Shows a paged video feed as full-width image rows, with a view model from hiltViewModel
 * supplying the paging flow that the screen collects into lazy items. One of three states is
 * picked from the refresh load state: a spinner for a first load with no items, tappable retry
 * text after a failed refresh, or otherwise a pull-to-refresh box around a lazy column. A local
 * flag drives the pull indicator: the pull callback sets it and starts a paging refresh, and an
 * effect clears it after the refresh settles. Each row shows media, title and duration, and
 * reports the item id on tap.
 */
package flipboard.cn.ui.screens.video

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import flipboard.cn.model.VideoItem
import flipboard.cn.ui.components.AppImage
import flipboard.cn.ui.components.AppText
import flipboard.cn.ui.components.PullToRefreshBox
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens
import kotlinx.coroutines.delay

/**
 * 视频频道列表页。
 */
@Composable
fun VideoFeedScreen(
    modifier: Modifier = Modifier,
    onVideoClick: (String) -> Unit = {},
    viewModel: VideoFeedViewModel = hiltViewModel()
) {
    // Reading loadState and itemCount from these lazy items during composition makes the branches
    // below recompose as paging progresses.
    val lazyItems = viewModel.videos.collectAsLazyPagingItems()
    val loadState = lazyItems.loadState
    // The status bar height is passed to the refresh box as top padding so its indicator sits
    // below the status bar.
    val statusBarTop = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()

    // The itemCount == 0 check means a refresh over items already shown keeps the list on screen
    // instead of switching to the spinner.
    if (loadState.refresh is LoadState.Loading && lazyItems.itemCount == 0) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = AppColors.tomato)
        }
    } else if (loadState.refresh is LoadState.Error) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // Tapping the text calls retry, which re-runs the failed load.
            Text("加载失败", modifier = Modifier.clickable { lazyItems.retry() })
        }
    } else {
        // 刷新状态管理
        val isRefreshing = remember { mutableStateOf(false) }

        // 监听刷新状态变化
        LaunchedEffect(loadState.refresh, lazyItems.itemCount) {
            // The effect is keyed on both refresh state and item count, so a change to either
            // restarts it and cancels a pending delay; the flag clears only after a second passes
            // with no further change.
            if (loadState.refresh !is LoadState.Loading && isRefreshing.value) {
                // The indicator is cleared once the refresh has finished, whether or not it
                // produced items.
                if (loadState.refresh is LoadState.NotLoading || lazyItems.itemCount > 0) {
                    delay(1000) // 刷新完成，保持1秒
                    isRefreshing.value = false
                }
            }
        }

        // isRefreshing is set true only by this callback, so the first load never shows the pull
        // indicator; setting it before refresh shows the indicator at once.
        PullToRefreshBox(
            isRefreshing = isRefreshing.value,
            onRefresh = {
                isRefreshing.value = true
                lazyItems.refresh()
            },
            modifier = modifier.fillMaxSize(),
            topPadding = statusBarTop
        ) {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                items(lazyItems.itemCount) { index ->
                    val video = lazyItems[index]
                    // A null entry renders nothing for that index.
                    if (video != null) {
                        VideoItemRow(item = video, onClick = { onVideoClick(video.id) })
                    }
                }
            }
        }
    }
}

@Composable
private fun VideoItemRow(item: VideoItem, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(AppDimens.height280)
            .clickable { onClick() },
        contentAlignment = Alignment.TopStart
    ) {
        // The clip URL is used first, then the cover image, and an empty URL when both are null.
        AppImage(
            url = item.clipGifUrl ?: item.coverImageUrl ?: "",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // 半透明渐变蒙层
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        colors = listOf(
                            Color(0x66000000),
                            Color.Transparent,
                            Color(0x99000000)
                        )
                    )
                )
                .padding(AppDimens.padding16),
            contentAlignment = Alignment.TopStart
        ) {
            // 视频标题（居中）
            AppText(
                text = item.title ?: "",
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(horizontal = AppDimens.padding16),
                color = Color.White,
                fontSize = AppDimens.textSize20,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            // 时长（右下角）
            AppText(
                text = formatDuration(item.duration),
                modifier = Modifier.align(Alignment.BottomEnd),
                color = Color.White,
                fontSize = AppDimens.textSize12
            )
        }
    }
}

/**
 * Whole seconds are split into minutes and seconds, each padded to two digits, so 125 gives
 * "02:05". Minutes are not wrapped into hours, so 3725 gives "62:05". A null duration gives an
 * empty label.
 */
private fun formatDuration(seconds: Int?): String {
    if (seconds == null) return ""
    val m = seconds / 60
    val s = seconds % 60
    return "%02d:%02d".format(m, s)
}
