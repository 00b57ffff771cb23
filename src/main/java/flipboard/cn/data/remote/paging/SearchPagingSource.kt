/*
 * Pages search results for one fixed query, forward only, by passing the previous response's
 * cursor back as the after token. A successful body gives the articles wrapper's items, with a
 * next key taken from its cursor while hasMore holds. A failed body or any caught exception
 * becomes LoadResult.Error.
 */
package flipboard.cn.data.remote.paging

import android.util.Log
import androidx.paging.PagingSource
import androidx.paging.PagingState
import flipboard.cn.data.remote.ApiService
import flipboard.cn.model.Article
import java.io.IOException
import retrofit2.HttpException

class SearchPagingSource(
    private val apiService: ApiService,
    private val query: String
) : PagingSource<String, Article>() {

    companion object {
        private const val TAG = "SearchPagingSource"
    }

    override suspend fun load(params: LoadParams<String>): LoadResult<String, Article> {
        // Unlike the other sources, a null key is not replaced by an empty string, so the first
        // call hands search a null after value.
        val page = params.key // key is 'after' token
        Log.d(TAG, "Searching: $query, after: $page")

        return try {
            val response = apiService.search(query, page)
            Log.d(TAG, "API response received for query: $query, success: ${response.isSuccess()}")
            if (response.isSuccess() && response.data != null) {
                // Search response contains articles wrapper
                val searchResponse = response.data
                val articlesWrapper = searchResponse.articles
                // A missing articles wrapper gives both a null next key and an empty page, so the
                // list ends after that one empty load.
                val nextPageKey = articlesWrapper?.takeIf { it.hasMore }?.cursor
                val itemsList = articlesWrapper?.items ?: emptyList()
                LoadResult.Page(
                    data = itemsList,
                    prevKey = null,
                    nextKey = nextPageKey
                )
            } else {
                Log.e(TAG, "API error: ${response.message}")
                LoadResult.Error(Exception(response.message))
            }
        } catch (e: IOException) {
            Log.e(TAG, "IO Exception searching: $query", e)
            LoadResult.Error(e)
        } catch (e: HttpException) {
            Log.e(TAG, "HTTP Exception searching: $query", e)
            LoadResult.Error(e)
        } catch (e: Exception) {
            Log.e(TAG, "General Exception searching: $query", e)
            LoadResult.Error(e)
        }
    }

    /**
     * Returning null makes a refresh start again from the first page rather than near the last
     * viewed position.
     */
    override fun getRefreshKey(state: PagingState<String, Article>): String? {
        return null
    }
}
