/*
 * Supplies a Paging 3 list with one user's follow entries of one type, moving forward only by
 * cursor. Each load calls getFollowList with uid, type and the current cursor. A successful body
 * becomes a page whose next key is the returned cursor while hasMore holds. An unsuccessful body
 * or any caught exception becomes LoadResult.Error, so the pager shows an error state instead of
 * crashing.
 */
package flipboard.cn.data.remote.paging

import android.util.Log
import androidx.paging.PagingSource
import androidx.paging.PagingState
import flipboard.cn.data.remote.ApiService
import flipboard.cn.model.FeedResponse
import java.io.IOException
import retrofit2.HttpException

class FollowListPagingSource(
    private val apiService: ApiService,
    private val uid: String,
    private val type: String
) : PagingSource<String, FeedResponse>() {

    companion object {
        private const val TAG = "FollowListPagingSource"
    }

    override suspend fun load(params: LoadParams<String>): LoadResult<String, FeedResponse> {
        // The first load and every refresh get a null key, which is sent as an empty cursor.
        val page = params.key ?: ""
        Log.d(TAG, "Loading follow list for uid: $uid, type: $type, page: $page")

        return try {
            val response = apiService.getFollowList(uid, type, page)
            Log.d(TAG, "API response received, success: ${response.isSuccess()}")
            if (response.isSuccess() && response.data != null) {
                // API 返回带 cursor/hasMore/items 的结构（用于分页判断）
                val nextPageKey = response.data.takeIf { it.hasMore }?.cursor
                Log.d(TAG, "Next page key: $nextPageKey")
                val items = response.data.items ?: emptyList()
                Log.d(TAG, "Loaded ${items.size} items")
                LoadResult.Page(
                    data = items,
                    prevKey = null, // Only forward pagination
                    nextKey = nextPageKey
                )
            } else {
                Log.e(TAG, "API error: ${response.message}")
                LoadResult.Error(Exception(response.message))
            }
        } catch (e: IOException) {
            Log.e(TAG, "IO Exception", e)
            LoadResult.Error(e)
        } catch (e: HttpException) {
            Log.e(TAG, "HTTP Exception", e)
            LoadResult.Error(e)
        } catch (e: Exception) {
            Log.e(TAG, "Unknown Exception", e)
            LoadResult.Error(e)
        }
    }

    /**
     * Returning null makes a refresh start again from the first page rather than near the last
     * viewed position.
     */
    override fun getRefreshKey(state: PagingState<String, FeedResponse>): String? {
        return null
    }
}
