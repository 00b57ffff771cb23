/*
 * Supplies the content guide and the category group listing, each read from the disk cache first
 * and then fetched from the network on the IO scheduler. Network results get an expiry stamp and
 * are saved through the shared memory-backed persister before subscribers see them.
 */
package flipboard.service

import flipboard.app.FlipboardApplication
import flipboard.json.FlipboardSerializer
import flipboard.model.CategoryGroup
import flipboard.model.CollectionGroup
import flipboard.model.ContentGuide
import flipboard.toolbox.AndroidUtil
import flipboard.toolbox.persist.DiskPersister
import flipboard.toolbox.persist.MemoryBackedPersister
import flipboard.util.FlipboardUtil
import flipboard.util.Log
import flipboard.util.fetchJson

import rx.Observable
import rx.schedulers.Schedulers

import java.io.File
import java.net.URL

object ContentGuideDataSource {
    /** The object itself, as its callers name it. */
    @JvmField
    val instance = this

    private val DEBUG = false
    private val log = Log.getLog("ContentGuideDataSource", FlipboardUtil.isDebug())
    /**
     * Created on first use; layers memory over a disk file in the app cache directory, and backs
     * both the guide and the category caches.
     */
    private val diskPersister: MemoryBackedPersister by lazy {
        val cacheDir = FlipboardApplication.instance.cacheDir
        val file = File(cacheDir, "contentguide_cache")
        val serializer = FlipboardSerializer()
        val des = DiskPersister(file, serializer)
        MemoryBackedPersister(des)
    }
    private val diskObservable = Observable.create<ContentGuide>(Observable.OnSubscribe<ContentGuide> { subscriber ->
        log.debug("load from disk")
        AndroidUtil.checkThread("ContentGuide.diskObservable")
        val tiles = diskPersister.load(cacheKey, ContentGuide::class.java)
        if (DEBUG) {
            // With DEBUG on, emits null, so the cached guide is filtered out and getContentGuide
            // falls through to the network.
            subscriber.onNext(null)
        } else {
            subscriber.onNext(tiles)
        }
        subscriber.onCompleted()
    }).subscribeOn(Schedulers.io())

    /**
     * Saves each non-null network guide to disk under cacheKey as a side effect, before it reaches
     * subscribers.
     */
    private val networkObservable = FlapClient.getContentGuide().doOnNext { tiles ->
        tiles?.let {
            log.debug("load from network")
            AndroidUtil.checkThread("ContentGuide.networkObservable")
            //保存30分钟，自动更新
            tiles.expireTime = System.currentTimeMillis() + 30 * 60 * 1000
            diskPersister.save(cacheKey, tiles)
        }
    }

    private const val CATEGORY_GROUP_DATA_URL = "http://flipboard-cn-static.oss-cn-hangzhou.aliyuncs.com/api/content-guide/v4cg.json"
    private var categoryCacheKey = "category_group"
    private val categoryDiskPersister: MemoryBackedPersister by lazy {
        flipboardManager.createMemoryBackedPersister("cg_listing")
    }
    private var cacheKey = "tile_key"

    private val categoryNetworkDataSource = Observable.just(CATEGORY_GROUP_DATA_URL).map {
        log.debug("using network data")
        return@map fetchJson(URL(it), CategoryGroup::class.java)
    }.subscribeOn(Schedulers.io()).doOnNext {
        it?.let {
            AndroidUtil.checkThread("persist")
            it.expireTime = System.currentTimeMillis() + 30 * 60 * 1000
            // Saved under categoryCacheKey, which categoryDiskDataSource reads back through the
            // same literal key.
            diskPersister.save(categoryCacheKey, it)
        }
    }
    private val categoryDiskDataSource =
        Observable.just("category_group").map {
            log.debug("using disk data")
            return@map diskPersister.load(it, CategoryGroup::class.java)
        }.subscribeOn(Schedulers.io())

    fun getCategoryGroupData(): Observable<CategoryGroup> {
        // Concat subscribes to the network only after the disk read completes, so a valid disk
        // copy is emitted first and a network result can follow as a second value.
        return Observable.concat(categoryDiskDataSource, categoryNetworkDataSource)
            .subscribeOn(Schedulers.io())
            .filter { it != null && it.isValid() }.map { it!! }
    }

    fun getContentGuide(): Observable<ContentGuide> =
        Observable.concat(diskObservable, networkObservable)
            .filter { it != null && it.valid }
            .switchIfEmpty(diskObservable)
            .filter { it != null }


    /**
     * 使缓存的合集失效，用户修改合集后
     */
    fun invalidateCollectionGroup(
        old: CollectionGroup,
        new: CollectionGroup
    ) {
        getContentGuide().subscribe({ contentGuide ->
            val index = contentGuide.collectionGroups.indexOf(old)
            if (index != -1) {
                contentGuide.collectionGroups.set(index, new)
                diskPersister.save(cacheKey, contentGuide)
            }

        }, { e ->
            log.debug("invalidateCollectionGroup failed: ${e.message}")
        })
    }

    fun refreshContentGuide(): Observable<ContentGuide> {
        // Network only; an error becomes a single null emission instead of an error signal.
        return networkObservable.onErrorReturn { null }
    }

}
