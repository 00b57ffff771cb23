/*
 * Loads one feed, named by the feed string, a page at a time for the Paging library, with the
 * server cursor as the page key. Each load sends the current cursor and turns a successful
 * response into a page of items. Paging stops when the server reports no more items. Failures of
 * any kind come back as a LoadResult.Error rather than being thrown.
 */
package flipboard.cn.data.remote.paging

import android.util.Log
import androidx.paging.PagingSource
import androidx.paging.PagingState
import flipboard.cn.data.remote.ApiService
import flipboard.cn.data.repository.ConfigRepository
import flipboard.cn.model.FeedResponse
import java.io.IOException
import retrofit2.HttpException

class ArticlesPagingSource(
    private val apiService: ApiService,
    private val configRepository: ConfigRepository,
    private val feed: String
) : PagingSource<String, FeedResponse>() {

    override suspend fun load(params: LoadParams<String>): LoadResult<String, FeedResponse> {
        // The first load has no key, so a blank cursor is sent instead of null.
        val page = params.key ?: ""
        Log.d(TAG, "Loading feed: $feed, page: $page")

        return try {
            val response = apiService.getFeedData(feed = feed, after = page)
            Log.d(TAG, "API response received for feed: $feed, success: ${response.isSuccess}")

            if (response.isSuccess && response.data != null) {
                val feedResponseWrapper = response.data
                // A null next key tells Paging the list is finished. While hasMore is true, the
                // server cursor becomes the key of the next load.
                val nextKey = if (feedResponseWrapper.hasMore) feedResponseWrapper.cursor else null

                // A missing item list becomes an empty page, so the load still succeeds.
                val feedItems = feedResponseWrapper.items ?: emptyList()

                LoadResult.Page(
                    data = feedItems,
                    prevKey = null,
                    nextKey = nextKey
                )
            } else {
                Log.e(TAG, "API error: ${response.message}")
                LoadResult.Error(Exception(response.message))
            }
        } catch (e: IOException) {
            Log.e(TAG, "IO Exception loading feed: $feed", e)
            LoadResult.Error(e)
        } catch (e: HttpException) {
            Log.e(TAG, "HTTP Exception loading feed: $feed", e)
            LoadResult.Error(e)
        } catch (e: Exception) {
            Log.e(TAG, "General Exception loading feed: $feed", e)
            LoadResult.Error(e)
        }
    }

    // 分页刷新键
    override fun getRefreshKey(state: PagingState<String, FeedResponse>): String? {
        // Returning null makes a refresh restart from the initial key instead of near the last
        // visible item.
        return null
    }

    companion object {
        private const val TAG = "ArticlesPagingSource"
    }
}
