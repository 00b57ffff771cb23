package flipboard.toolbox.persist

import android.os.AsyncTask
import android.util.LruCache
import java.lang.reflect.Type

class MemoryBackedPersister
/**
 * Wraps a [Persister] instance object with a [LruCache].
 *
 * [load] and [loadWithType] will first attempt to get the persisted object from the cache, before delegating loading
 * to the wrapped persister.
 *
 * [save] and [remove] will delegate saving to the wrapped persister in a background task.
 *
 * @param persister       the persister instance to wrap.
 * @param maxMemoryCount the maximum number of objects to cache.
 */
(val persister: Persister, maxMemoryCount: Int = 10) : Persister {
    // Bounded by entry count, not memory size; default 10 entries.
    private val cache = LruCache<String, Any>(maxMemoryCount)

    override fun <T> load(key: String, type: Class<T>): T? {
        // A null cache hit falls through to the wrapped persister, so missing keys are looked up
        // on disk every time.
        var `object`: Any? = cache.get(key)
        if (`object` == null) {
            `object` = persister.load(key, type)
        }
        if (`object` != null) {
            // Re-putting a cache hit marks it most recently used.
            cache.put(key, `object`)
        }

        // Unchecked cast; a cached object of another type fails only where the caller uses it.
        return `object` as T?
    }

    override fun <T> loadWithType(key: String, type: Type): T? {
        var `object`: Any? = cache.get(key)
        if (`object` == null) {
            `object` = persister.loadWithType<Any>(key, type)
        }
        if (`object` != null) {
            cache.put(key, `object`)
        }

        return `object` as T?
    }

    override fun save(key: String, `object`: Any) {
        // Cache is updated first so a load right after save sees the new value before the
        // background write finishes.
        cache.put(key, `object`)

        // Later loads of this key are served from the cache while it stays cached, even if the
        // background write fails.
        object : AsyncTask<Void, Void, Void>() {
            override fun doInBackground(vararg params: Void?): Void? {
                persister.save(key, `object`)
                return null
            }
        }.execute()
    }

    override fun remove(key: String) {
        // Removed from the cache synchronously; the persisted copy disappears only when the
        // background task runs.
        cache.remove(key)

        object : AsyncTask<Void, Void, Void>() {
            override fun doInBackground(vararg params: Void?): Void? {
                persister.remove(key)
                return null
            }
        }.execute()
    }
}
