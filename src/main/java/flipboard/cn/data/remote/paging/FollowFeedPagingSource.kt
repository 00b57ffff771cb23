/*
 * Loads the follow feed for one uid a page at a time, with the server cursor as the key. Each load
 * logs the request, the response status, the next key and the item count. Unsuccessful responses
 * and thrown exceptions both end as a LoadResult.Error, so the caller gets a failure state instead
 * of a crash.
 */
package flipboard.cn.data.remote.paging

import android.util.Log
import androidx.paging.PagingSource
import androidx.paging.PagingState
import flipboard.cn.data.remote.ApiService
import flipboard.cn.model.FeedResponse
import java.io.IOException
import retrofit2.HttpException

class FollowFeedPagingSource(
    private val apiService: ApiService,
    private val uid: String
) : PagingSource<String, FeedResponse>() {

    override suspend fun load(params: LoadParams<String>): LoadResult<String, FeedResponse> {
        // A missing key means the first page, which is requested with a blank cursor.
        val page = params.key ?: ""
        Log.d(TAG, "Loading follow feed for uid: $uid, page: $page")

        return try {
            val response = apiService.getFollowFeedData(
                uid = uid,
                after = page,
            )

            Log.d(TAG, "API response received for uid: $uid, success: ${response.isSuccess}")

            if (response.isSuccess && response.data != null) {
                val feedResponse = response.data
                // For example, hasMore true with cursor "c2" makes the next load send "c2".
                // hasMore false gives null, which stops appending.
                val nextKey = if (feedResponse.hasMore) feedResponse.cursor else null
                Log.d(TAG, "Next page key: $nextKey")

                // A null item list is treated as an empty page, so the load still succeeds.
                val items = feedResponse.items ?: emptyList()
                Log.d(TAG, "Loaded ${items.size} feed items")

                LoadResult.Page(
                    data = items,
                    prevKey = null,
                    nextKey = nextKey
                )
            } else {
                Log.e(TAG, "API error: ${response.message}")
                LoadResult.Error(Exception(response.message))
            }
        } catch (e: IOException) {
            Log.e(TAG, "IO Exception loading follow feed for uid: $uid", e)
            LoadResult.Error(e)
        } catch (e: HttpException) {
            Log.e(TAG, "HTTP Exception loading follow feed for uid: $uid", e)
            LoadResult.Error(e)
        } catch (e: Exception) {
            Log.e(TAG, "Unknown Exception loading follow feed for uid: $uid", e)
            LoadResult.Error(e)
        }
    }

    override fun getRefreshKey(state: PagingState<String, FeedResponse>): String? {
        return null
    }

    companion object {
        private const val TAG = "FollowFeedPagingSource"
    }
}
