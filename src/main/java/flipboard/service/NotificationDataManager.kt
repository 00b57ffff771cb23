/*
 * Loads the notification list and pages through it, keeping the first page in a disk cache with a
 * memory layer. fetchNew tries the disk copy and then the network and takes the first valid
 * response. fetchNewFromNetwork skips the disk. Every path that receives a response with an
 * itemKey stores it in lastPageKey, which fetchMore then sends to request the next page and
 * replaces with each page's key. The last group of functions only forwards to these under other
 * names.
 */
package flipboard.service

import android.text.TextUtils
import flipboard.app.FlipboardApplication
import flipboard.json.FlipboardSerializer
import flipboard.model.NotificationResponse
import flipboard.toolbox.AndroidUtil
import flipboard.toolbox.persist.DiskPersister
import flipboard.toolbox.persist.MemoryBackedPersister
import flipboard.util.FlipboardUtil
import flipboard.util.Log
import rx.Observable
import rx.schedulers.Schedulers
import java.io.File

object NotificationDataManager {
    /** The object itself, as its callers name it. */
    @JvmField
    val instance = this

     val notificationsUrl: String = "http://cdn.example/notifications_6.29_v2.txt"
     val SECTION_TYPE: String = "section"
     val ITEM_TYPE: String = "item"
     val ALERT_TYPE: String = "alert"
     /**
      * The three type names in one list.
      */
     val types = listOf(SECTION_TYPE,ITEM_TYPE,ALERT_TYPE)
     var persistKey = "persist_key_notification"
     var cacheName = "notification_cache"
     /**
      * While false, the disk read emits null, so fetchNew always falls through to the network.
      */
     val diskDataEnabled: Boolean = false
     /**
      * Empty until a response carrying an itemKey arrives; while empty, fetchMore returns null
      * instead of an Observable.
      */
     private var lastPageKey: String = ""
     private val log = Log.getLog("NotificationDataManager", FlipboardUtil.isCdnLogEnabled())

    /**
     * Public and created on first use in the cache directory under cacheName.
     */
    val diskPersister: MemoryBackedPersister by lazy {
        val file = File(FlipboardApplication.instance.cacheDir, cacheName)
        val diskPersister = DiskPersister(file, FlipboardSerializer())
        MemoryBackedPersister(diskPersister)
    }

     fun deleteAllNotifications(){
        // Clears the local cache only once the server delete completes; a failed delete is logged
        // and the cache is kept.
        FlapClient.deleteNotifications2().subscribe({}, { e ->
            log.info("deleteAllNotifications failed: " + e)
        }, {
            diskPersister.remove(persistKey)
        })
    }

    /**
     * Callers must check for null before subscribing. A failed request becomes a null item, which
     * leaves lastPageKey unchanged.
     */
    fun fetchMore(): Observable<NotificationResponse>? {
        log.info("fetchMore lastPageKey="+lastPageKey)
        return if (TextUtils.isEmpty(lastPageKey)) {
            null
        } else {
            FlapClient.getNotifications(lastPageKey)
                    .onErrorReturn { null }
                    .doOnNext { responseMap ->
                        if (responseMap?.itemKey != null) {
                            lastPageKey = responseMap.itemKey!!
                        }
                    }
                    .subscribeOn(Schedulers.io())
        }
    }

    /**
     * Built once when the object initialises, but the loader body runs on each subscription, on
     * the io scheduler.
     */
    private val diskInitialData: Observable<NotificationResponse> = Observable.create<NotificationResponse> {
        val responseMap = diskPersister.load(persistKey, NotificationResponse::class.java)
        AndroidUtil.trace("notifications.diskInitialData")
        if (diskDataEnabled) {
            it.onNext(responseMap)
        } else {
            it.onNext(null)
        }
        it.onCompleted()
    }.subscribeOn(Schedulers.io())


    /**
     * The empty page key asks for the first page. Errors become a null item, and a non-null
     * response is saved with an expiry 30 minutes ahead before it is passed on.
     */
    private val networkInitialData: Observable<NotificationResponse> = FlapClient.getNotifications("")
            .onErrorReturn { null }
            .doOnNext {
                if (it != null) {
                    AndroidUtil.trace("notifications.networkInitialData")
                    // 1000 × 60 × 30 = 1,800,000 ms.
                    it.expireTime = System.currentTimeMillis() + 1000 * 60 * 30
                    diskPersister.save(persistKey, it)
                }
            }
            .subscribeOn(Schedulers.io())

    /**
     * Uses the same first-page source as fetchNew but never reads the disk copy, and resets paging
     * to the fresh response's key.
     */
    fun fetchNewFromNetwork(): Observable<NotificationResponse> {
        return networkInitialData
                .doOnNext { responseMap ->
                    if (responseMap?.itemKey != null) {
                        lastPageKey = responseMap.itemKey!!
                    }
                }
    }

    fun fetchNew(): Observable<NotificationResponse> {
        // takeFirst stops after the first valid response, so the network is subscribed only when
        // the disk item is null or invalid.
        return Observable.concat(diskInitialData, networkInitialData)
                .takeFirst { it != null && it.isValid() }
                .doOnNext {
                    if (it?.itemKey != null) {
                        lastPageKey = it.itemKey!!
                    }
                }
    }

    /** The names the notification screens use for the members above. */
    fun clearAllNotifications() = deleteAllNotifications()

    /**
     * Loading uses fetchNew, disk first; refreshing goes straight to the network.
     */
    fun loadNotifications(): Observable<NotificationResponse> = fetchNew()

    fun refreshNotifications(): Observable<NotificationResponse> = fetchNewFromNetwork()

    /**
     * Returns null when there is no page key yet.
     */
    fun loadMoreNotifications(): Observable<NotificationResponse>? = fetchMore()

    /**
     * Getters that return the type constants.
     */
    fun sectionType(): String = SECTION_TYPE

    fun itemType(): String = ITEM_TYPE

}
