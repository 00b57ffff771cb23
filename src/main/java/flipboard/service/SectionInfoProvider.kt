/*
 * Looks up a section's title, description and author image by remote ID. It reads a Room-backed
 * cache first and falls back to a network request, and a valid network answer is stored back into
 * the cache. Section lists can also be written to the cache in batches. Database work runs on the
 * io scheduler, and each database step asserts it is off the main thread.
 */
package flipboard.service

import flipboard.model.Section
import flipboard.model.SectionInfo
import flipboard.model.SectionInfoCache
import flipboard.room.SectionRoomBase
import flipboard.toolbox.AndroidUtil
import flipboard.util.FlipboardUtil
import flipboard.util.Log
import flipboard.util.appContext

import java.util.Arrays

import rx.Observable
import rx.schedulers.Schedulers

object SectionInfoProvider {
    /** The object itself, as its callers name it. */
    @JvmField
    val instance = this

    private val log = Log.create("SectionInfoProvider", FlipboardUtil.isCdnLogEnabled())
    /**
     * The database is opened on first use, which happens inside chains subscribed on the io
     * scheduler.
     */
    private val sectionRoomBaseLazy = lazy {
        SectionRoomBase.getInstance(appContext())
    }
    private val sectionRoomBase: SectionRoomBase
        get() = sectionRoomBaseLazy.value

    /**
     * Emits the locally cached info when it is valid; otherwise the network result, if that is
     * valid (the network is asked only when the cache has no valid entry). A cached entry never
     * carries the fourth field, which is passed as null.
     */
    fun getSectionInfo2(remoteId: String): Observable<SectionInfo?> = getSectionInfo(remoteId)

    /**
     * The cache-first order comes from concatWith, which subscribes to the network stream only
     * after the cache stream completes, and from takeFirst, which unsubscribes on the first valid
     * item. If neither source yields a valid item, the Observable completes without emitting.
     */
    fun getSectionInfo(remoteId: String): Observable<SectionInfo?> {
        return Observable.just(remoteId)
                .map {
                    AndroidUtil.ensureNotMainThread("getSectionInfo")

                    val info = sectionRoomBase.sectionInfoDao().getSectionInfoByRemoteId(it)
                    if (FlipboardUtil.isCdnLogEnabled()) {
                        log.debug("getSectionInfo cached info=$info")
                    }
                    // A missing row maps to null rather than an empty stream, and takeFirst then
                    // filters it out.
                    info?.let { cache ->
                        SectionInfo(cache.remoteId, cache.title,
                                    cache.authorImageUrl,
                                    null, cache.description)
                    }
                }
                .concatWith(FlapClient.getSectionInfo(Arrays.asList(remoteId))
                           .map {
                               // Only the first section of the response is used, and a null or
                               // empty list becomes null.
                               it.sections?.firstOrNull()
                           }
                           .doOnNext {
                               if (FlipboardUtil.isCdnLogEnabled()) {
                                   log.debug("getSectionInfo networkData=$it")
                               }
                               // The row is written in doOnNext, before takeFirst sees the item,
                               // and only when both the network item and its cache form are valid.
                               if (it?.isValid() == true) {
                                   val sectionInfoCache = it.toSectionInfoCache()
                                   if (sectionInfoCache.isValid()) {
                                       sectionRoomBase.sectionInfoDao().insertSectionInfo(sectionInfoCache)
                                   }
                               }
                           })
                .takeFirst {
                    it?.isValid() == true
                }
                .subscribeOn(Schedulers.io())
    }

    fun updateSectionInfoCache(sections: List<Section>) {
        // Invalid sections are dropped, and the rest are inserted in batches of up to 50, so 120
        // sections become inserts of 50, 50 and 20.
        Observable.from(sections)
                .map { SectionInfoCache(it.remoteid, it.title, it.description, it.authorImageURL) }
                .filter { it.isValid() }
                .buffer(50)
                .map {
                    if (FlipboardUtil.isCdnLogEnabled()) {
                        log.debug("updateSectionInfoCache ${it.map { it.title }}")
                    }
                    AndroidUtil.ensureNotMainThread("updateSectionInfoCache")
                    sectionRoomBase
                            .sectionInfoDao()
                            .insertSectionInfos(it)
                }
                .subscribeOn(Schedulers.io())
                .subscribe({
                    log.debug("updateSectionInfoCache rowids=${Arrays.toString(it)}")
                }) {
                    it.printStackTrace()
                }
    }

    /**
     * Emits at most once, and the URL may be null.
     */
    fun getSectionAuthorImage(remoteId: String): Observable<String> {
        return getSectionInfo(remoteId).map { it?.authorImageURL }
    }
}
