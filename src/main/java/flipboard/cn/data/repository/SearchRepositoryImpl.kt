/*
 * Builds the paged article search stream. Each call to searchArticles wraps a Pager around a
 * search paging source for the given query, which fetches through the injected API service.
 */
package flipboard.cn.data.repository

import android.util.Log
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import flipboard.cn.data.remote.ApiService
import flipboard.cn.data.remote.paging.SearchPagingSource
import flipboard.cn.model.Article
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class SearchRepositoryImpl @Inject constructor(
    private val apiService: ApiService
) : SearchRepository {
    
    companion object {
        private const val TAG = "SearchRepositoryImpl"
        /**
         * Used for both pageSize and initialLoadSize, so the first load fetches 12 items instead
         * of Paging's default of three pages (36).
         */
        const val DEFAULT_PAGE_SIZE = 12
    }
    
    override fun searchArticles(query: String): Flow<PagingData<Article>> {
        Log.d(TAG, "searchArticles called with query: $query")
        // The factory runs whenever Paging needs a fresh source, such as on refresh. Every source
        // reuses the query captured here, so a new query needs a new call.
        return Pager(
            config = PagingConfig(
                pageSize = DEFAULT_PAGE_SIZE,
                enablePlaceholders = false,
                prefetchDistance = 2,
                initialLoadSize = DEFAULT_PAGE_SIZE
            ),
            pagingSourceFactory = { 
                Log.d(TAG, "Creating new SearchPagingSource for query: $query")
                SearchPagingSource(apiService, query) 
            }
        ).flow
    }
}
