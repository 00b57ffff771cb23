/*
 * Loads one video item into the base view model's request flow and drives the injected ExoPlayer
 * for it. A non-empty "videoId" navigation argument starts the fetch during construction.
 * currentMediaUri tracks what the player holds: prepareAndPlay sets a new item only for a
 * different URL, and stopPlayback clears both player and tracker.
 */
package flipboard.cn.ui.screens.video

import androidx.lifecycle.SavedStateHandle
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import dagger.hilt.android.lifecycle.HiltViewModel
import flipboard.cn.data.repository.FeedRepository
import flipboard.cn.model.VideoItem
import flipboard.cn.ui.analytics.AnalyticsHelper
import flipboard.cn.ui.base.BaseViewModel
import javax.inject.Inject

@HiltViewModel
class VideoDetailViewModel @Inject constructor(
    private val feedRepository: FeedRepository,
    analytics: AnalyticsHelper,
    savedStateHandle: SavedStateHandle,
    val player: ExoPlayer
) : BaseViewModel<VideoItem>(analytics) {

    /**
     * Last URL given to the player; null after stopPlayback, so the next prepareAndPlay sets the
     * item again.
     */
    private var currentMediaUri: String? = null

    /**
     * A missing argument falls back to empty, and init then skips fetching.
     */
    private val navVideoId: String = savedStateHandle.get<String>("videoId") ?: ""

    init {
        if (navVideoId.isNotEmpty()) {
            fetch(navVideoId)
        }
    }

    fun fetch(id: String) {
        // getOrThrow rethrows a failed Result's exception inside the launchRequest block.
        launchRequest { feedRepository.getVideoDetail(id).getOrThrow() }
    }

    fun prepareAndPlay(url: String) {
        // The same URL skips setMediaItem, so the loaded item and its position are kept and only
        // prepare and play run.
        if (url != currentMediaUri) {
            currentMediaUri = url
            player.setMediaItem(MediaItem.fromUri(url))
        }
        player.prepare()
        player.playWhenReady = true
    }

    fun pausePlayback() {
        player.playWhenReady = false
    }

    fun stopPlayback() {
        player.stop()
        // Clearing the item and the tracker together keeps them in step.
        player.clearMediaItems()
        currentMediaUri = null
    }

    override fun onCleared() {
        // Released before super; the player must not be used after this.
        player.release()
        super.onCleared()
    }
}
