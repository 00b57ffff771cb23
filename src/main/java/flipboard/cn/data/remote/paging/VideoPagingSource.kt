/*
 * Supplies the video feed to Paging 3 one cursor page at a time, moving only forward. Each load
 * calls getVideoFeedData with the current cursor. A successful body maps to its items, with the
 * cursor as next key while hasMore is true. An unsuccessful body or a caught exception is reported
 * as LoadResult.Error.
 */
package flipboard.cn.data.remote.paging

import android.util.Log
import androidx.paging.PagingSource
import androidx.paging.PagingState
import flipboard.cn.data.remote.ApiService
import flipboard.cn.model.VideoItem
import java.io.IOException
import retrofit2.HttpException

class VideoPagingSource(
    private val apiService: ApiService
) : PagingSource<String, VideoItem>() {

    companion object {
        private const val TAG = "VideoPagingSource"
    }

    override suspend fun load(params: LoadParams<String>): LoadResult<String, VideoItem> {
        // A null key, on the first load or after a refresh, is sent as an empty cursor.
        val cursor = params.key ?: ""
        Log.d(TAG, "Loading videos, page cursor: $cursor")

        return try {
            val response = apiService.getVideoFeedData(cursor)
            if (response.isSuccess() && response.data != null) {
                val data = response.data
                val nextPageKey = data.takeIf { it.hasMore }?.cursor
                // Null items become an empty page, so a successful call with no items still yields
                // a valid page.
                val items = data.items ?: emptyList()
                Log.d(TAG, "Loaded ${items.size} video items, nextKey=$nextPageKey")
                LoadResult.Page(
                    data = items,
                    prevKey = null,
                    nextKey = nextPageKey
                )
            } else {
                Log.e(TAG, "API error: ${response.message}")
                LoadResult.Error(Exception(response.message))
            }
        } catch (e: IOException) {
            Log.e(TAG, "IO Exception loading videos", e)
            LoadResult.Error(e)
        } catch (e: HttpException) {
            Log.e(TAG, "HTTP Exception loading videos", e)
            LoadResult.Error(e)
        } catch (e: Exception) {
            Log.e(TAG, "General Exception loading videos", e)
            LoadResult.Error(e)
        }
    }

    override fun getRefreshKey(state: PagingState<String, VideoItem>): String? {
        return null
    }
}
