package flipboard.util

import android.util.LruCache
import com.dueeeke.videoplayer.player.ProgressManager

/**
 * Keeps where each video was left (by url) for the running app, so a video played again starts
 * from there. The last 100 videos are kept.
 */
class ProgressManagerImpl private constructor() : ProgressManager() {
    private val progressCache = LruCache<Int, Long>(100)

    override fun saveProgress(url: String?, progress: Long) {
        if (url.isNullOrEmpty()) return
        if (progress == 0L) {
            progressCache.remove(url.hashCode())
            return
        }
        progressCache.put(url.hashCode(), progress)
    }

    override fun getSavedProgress(url: String?): Long {
        if (url.isNullOrEmpty()) return 0
        return progressCache.get(url.hashCode()) ?: 0
    }

    companion object {
        @JvmStatic
        val instance: ProgressManagerImpl by lazy { ProgressManagerImpl() }
    }
}
