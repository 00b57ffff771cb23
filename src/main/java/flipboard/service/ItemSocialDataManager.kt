/*
 * Keeps per-item social data (commentary plus comment count) in a disk cache with a memory layer,
 * keyed by a hash of the item's oid. getData emits the cached entry first and then the result of a
 * fresh network fetch, dropping null or invalid results. The network path caches each valid result
 * with an expiry 30 minutes ahead. The persist methods read the cached entry, adjust one counter
 * in place and write it back; they never touch the network. describeCounts turns an item's like
 * and share counts into a short label, or an empty string.
 */
package flipboard.service

import flipboard.app.FlipboardApplication
import flipboard.json.FlipboardSerializer
import flipboard.model.ActivityResponse
import flipboard.model.CommentaryResult
import flipboard.model.CommentsCount
import flipboard.toolbox.persist.DiskPersister
import flipboard.toolbox.persist.MemoryBackedPersister
import flipboard.util.formatCount
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func2
import rx.schedulers.Schedulers
import java.io.File

object ItemSocialDataManager {
    /** The object itself, as its callers name it. */
    @JvmField
    val instance = this

    /**
     * The same oid always yields the same key, so save and load calls for one item meet at one
     * entry.
     */
    private fun buildCacheKey(key: String): String = "prefix.key.item.social.data_" + key.hashCode()

    /**
     * Created on first use, since the application's cache directory is needed; reads and writes
     * then go through the memory layer over the disk file.
     */
    private val diskPersister: MemoryBackedPersister by lazy {
        val file = File(FlipboardApplication.instance.cacheDir, "item_social_data_cache")
        val diskPersister = DiskPersister(file, FlipboardSerializer())
        MemoryBackedPersister(diskPersister)
    }

    /**
     * Runs the load on the io scheduler; getData filters out null or invalid results, so a missing
     * entry produces no item there.
     */
    fun getLocalData(oid: String): Observable<ActivityResponse> =
            Observable.just(diskPersister)
                    .map<ActivityResponse> { it.load(buildCacheKey(oid), ActivityResponse::class.java) }
                    .subscribeOn(Schedulers.io())

    /**
     * zip waits for both requests and pairs their first results; a null count becomes 0 with
     * comments enabled. The expiry is now plus 1000 × 60 × 30 = 1,800,000 ms.
     */
    fun getNetworkData(oid: String, sourceUrl: String): Observable<ActivityResponse> =
            Observable.zip(getItemCommentary(oid), getCommentsCount(sourceUrl),
                    Func2<CommentaryResult.Item, CommentsCount, ActivityResponse> { item, commentsCount ->
                        val activityResponse = ActivityResponse(item, commentsCount?.count ?: 0,
                                commentsCount?.commentDisabled ?: false, System.currentTimeMillis() + 1000 * 60 * 30)
                        return@Func2 activityResponse
                    })
                    .doOnNext {
                        // Only valid responses reach the cache, so a bad fetch leaves any older
                        // cached entry in place.
                        if (it != null && it.isValid) {
                            diskPersister.save(buildCacheKey(oid), it)
                        }
                    }
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * concat subscribes to the network only after the local read completes, so the network is
     * always queried and a caller can receive two items: the cached one, then the fresh one.
     */
    fun getData(oid: String, sourceUrl: String): Observable<ActivityResponse> =
            Observable.concat(getLocalData(oid), getNetworkData(oid, sourceUrl))
                    .filter { it != null && it.isValid }

    /**
     * Emits Unit when a cached entry existed and was rewritten, and null when nothing was cached;
     * for example, a cached likeCount of 12 with a change of -1 is saved as 11.
     */
    fun persistWhenLikeChanged(oid: String, likeCountChange: Int): Observable<Unit?> =
            Observable.just<Void?>(null)
                    .map {
                        var activityResponse = diskPersister.load(buildCacheKey(oid), ActivityResponse::class.java)
                        if (activityResponse != null) {
                            if (activityResponse.item?.likeCount != null) {
                                activityResponse.item?.likeCount = activityResponse.item?.likeCount!! + likeCountChange
                            }
                            diskPersister.save(buildCacheKey(oid), activityResponse)
                            return@map Unit
                        }
                        return@map null
                    }
                    .subscribeOn(Schedulers.io())

    /**
     * Same read-adjust-save path as the like version, applied to shareCount.
     */
    fun persistWhenShareChanged(oid: String, shareCountChange: Int): Observable<Unit?> =
            Observable.just<Void?>(null)
                    .map {
                        var activityResponse = diskPersister.load(buildCacheKey(oid), ActivityResponse::class.java)
                        if (activityResponse != null) {
                            if (activityResponse.item?.shareCount != null) {
                                activityResponse.item?.shareCount = activityResponse.item?.shareCount!! + shareCountChange
                            }
                            diskPersister.save(buildCacheKey(oid), activityResponse)
                            return@map Unit
                        }
                        return@map null
                    }
                    .subscribeOn(Schedulers.io())

    /**
     * Subscribes itself and swallows errors, so callers get no result. Nothing is saved unless an
     * entry is already cached.
     */
    fun persisteWhenCommentChanged(oid: String, commentChange: Int) {
        Observable.just<Void?>(null)
                .map {
                    var activityResponse = diskPersister.load(buildCacheKey(oid), ActivityResponse::class.java)
                    if (activityResponse != null && activityResponse.commentaryCount != null) {
                        activityResponse.commentaryCount = activityResponse.commentaryCount + commentChange
                        diskPersister.save(buildCacheKey(oid), activityResponse)
                    }
                }
                .subscribeOn(Schedulers.io())
                .subscribe({}, {})
    }

    /**
     * Shows the like or share count once either reaches 10; the share count wins only if it leads by more than 10.
     */
    fun describeCounts(item: CommentaryResult.Item): String {
        val likeCount = item.likeCount
        val shareCount = item.shareCount

        if (likeCount < 10 && shareCount < 10) {
            return ""
        }

        // Example: 15 likes and 26 shares give 26 − 15 = 11 > 10, so the share count shows; with
        // 25 shares the gap is 10 and the like count shows.
        if (likeCount >= 10 && shareCount >= 10) {
            return if (shareCount - likeCount > 10) {
                formatCount(shareCount) + "分享"
            } else {
                formatCount(likeCount) + "赞"
            }
        }

        if (likeCount >= 10 && shareCount < 10) {
            return formatCount(likeCount) + "赞"
        }

        if (likeCount < 10 && shareCount >= 10) {
            return formatCount(shareCount) + "分享"
        }

        return ""
    }

    /** The names the comment screens use for persisteWhenCommentChanged. */
    fun persistWhenCommentChanged(oid: String, commentChange: Int) = persisteWhenCommentChanged(oid, commentChange)

    /**
     * Another caller-facing name for the same comment-count update.
     */
    fun addCommentCount(oid: String, commentChange: Int) = persisteWhenCommentChanged(oid, commentChange)
}
