/*
 * Sends a GET to each tracking URL in list order on the IO dispatcher. Every error is swallowed,
 * so one bad URL does not stop the rest.
 */
package flipboard.cn.util

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Fires 3rd-party ad tracking URLs.
 */
object AdTracker {
    /**
     * Created on the first fire call and reused for all later requests.
     */
    private val client: OkHttpClient by lazy { OkHttpClient() }

    suspend fun fire(urls: List<String>?) {
        if (urls.isNullOrEmpty()) return
        withContext(Dispatchers.IO) {
            for (url in urls) {
                try {
                    val request = Request.Builder().url(url).get().build()
                    // The response is closed unread, which releases its connection.
                    client.newCall(request).execute().close()
                } catch (e: Throwable) {
                    // failures are ignored
                }
            }
        }
    }
}
